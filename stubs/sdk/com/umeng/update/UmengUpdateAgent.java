// Stand-in for the Umeng update SDK (which can't be had here). There is no update server, so every
// check answers "no update": the listener set at that moment is called on the main thread with
// status 1 (0 would mean an update is available).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static final int NO_UPDATE = 1;
    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** The automatic check, e.g. at start. */
    public static void update(Context context) {
        check();
    }

    /** The check the user asked for. */
    public static void forceUpdate(Context context) {
        check();
    }

    private static void check() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(NO_UPDATE, new UpdateResponse());
                }
            }
        });
    }
}
