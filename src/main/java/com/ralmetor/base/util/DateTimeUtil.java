package com.ralmetor.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateTimeUtil {

    /**
     * Formats epoch milliseconds with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd".
     */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
