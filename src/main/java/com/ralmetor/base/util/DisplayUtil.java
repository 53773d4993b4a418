/*
 * Pixel helpers that read the context's current display metrics: dp-to-px conversion and screen
 * width.
 */
package com.ralmetor.base.util;

import android.content.Context;

/**
 * Screen measures in pixels.
 */
public class DisplayUtil {

    public static int dip2px(float dp, Context context) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
