package com.ralmetor.base;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import timber.log.Timber;

/**
 * Application base: keeps the instance, the debug-mode flag (default preferences, "KEY_DEBUG") and
 * the Timber setup.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initTimber();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public boolean isDebug() {
        return preferences().getBoolean("KEY_DEBUG", false);
    }

    /**
     * Stores the flag (kept across restarts) and sets the logging up again.
     */
    public void setDebug(boolean debug) {
        preferences().edit().putBoolean("KEY_DEBUG", debug).apply();
        initTimber();
    }

    /**
     * Logs through a DebugTree only while the "KEY_SHOW_DEBUG_LOG" preference or debug mode is on.
     */
    public void initTimber() {
        Timber.uprootAll();
        if (preferences().getBoolean("KEY_SHOW_DEBUG_LOG", false) || isDebug()) {
            Timber.plant(new Timber.DebugTree());
        }
    }
}
