package com.dalrerio.android.driver.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String getCurrentTime(String pattern) {
        return formatTime(System.currentTimeMillis(), pattern);
    }

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * Local time in milliseconds, or 0 when the text does not match the pattern.
     */
    public static long parseTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Whether a "yyyy-MM-dd HH:mm:ss" time falls on today's local date.
     */
    public static boolean isToday(String time) {
        return time != null && time.startsWith(getCurrentTime("yyyy-MM-dd"));
    }
}
