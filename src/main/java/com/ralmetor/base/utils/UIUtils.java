/*
 * Forwards dp-to-px conversion to DisplayUtil, taking the context first and an int dp.
 */
package com.ralmetor.base.utils;

import android.content.Context;

import com.ralmetor.base.util.DisplayUtil;

/**
 * View measures.
 */
public class UIUtils {

    public static int dip2px(Context context, int dp) {
        return DisplayUtil.dip2px(dp, context);
    }
}
