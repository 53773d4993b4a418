// Stand-in for the Easemob chat SDK (which can't be had here): its date helper, turning a time
// into the short text shown next to a message or an article.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** "今天 14:05", "昨天 09:00", "03-18 10:30" this year, else "2015-03-18". */
    public static String getTimestampString(Date date) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        int year = day.get(Calendar.YEAR);
        day.add(Calendar.DAY_OF_MONTH, 1);
        long tomorrow = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, -2);
        long yesterday = day.getTimeInMillis();
        day.setTime(date);
        long t = date.getTime();
        String pattern;
        if (t >= today && t < tomorrow) {
            pattern = "今天 HH:mm";
        } else if (t >= yesterday && t < today) {
            pattern = "昨天 HH:mm";
        } else if (day.get(Calendar.YEAR) == year) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "yyyy-MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
