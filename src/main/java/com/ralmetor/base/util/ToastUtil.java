package com.ralmetor.base.util;

import android.content.Context;
import android.widget.Toast;

import com.ralmetor.base.BaseApplication;

/**
 * Short toasts. A null context (a detached fragment's) falls back to the application.
 */
public class ToastUtil {

    public static void makeToast(Context context, String text) {
        Toast.makeText(context == null ? BaseApplication.getInstance() : context, text,
                Toast.LENGTH_SHORT).show();
    }

    public static void makeNetworkErrorToast(Context context) {
        makeToast(context, "网络错误，请检查网络");
    }
}
