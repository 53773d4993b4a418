/*
 * Keeps one lazily created instance whose version name and channel are read through PackageManager
 * when it is constructed, using the application that BaseApplication stores.
 */
package com.ralmetor.base.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralmetor.base.BaseApplication;

/**
 * The installed app's version name and its distribution channel (manifest meta-data
 * "UMENG_CHANNEL"), read once from the application.
 */
public class DeviceInfo {
    /**
     * Guarded by the synchronized getInstance, so concurrent first calls build only one instance.
     */
    private static DeviceInfo instance;

    public final String versionName;
    public final String channel;

    private DeviceInfo(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            versionName = manager.getPackageInfo(context.getPackageName(), 0).versionName;
            Bundle metaData = manager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // The channel is null when the application declares no meta-data at all.
            channel = metaData == null ? null : metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            // Turns the checked exception into an unchecked one, so getInstance declares nothing.
            throw new IllegalStateException(e);
        }
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            // BaseApplication.onCreate must already have stored the application instance before
            // this first call.
            instance = new DeviceInfo(BaseApplication.getInstance());
        }
        return instance;
    }
}
