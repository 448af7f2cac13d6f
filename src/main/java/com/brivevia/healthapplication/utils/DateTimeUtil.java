package com.brivevia.healthapplication.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time strings: readings are stamped "yyyy-MM-dd HH:mm:ss", serial numbers take the
 * compact "yyyyMMddHHmmss".
 */
public class DateTimeUtil {

    public static String getCurrentTime2() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getCurrentTime4() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** Parses a "yyyy-MM-dd HH:mm:ss" stamp; null when it does not parse. */
    public static Date strToDateHHMMSS(String str) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Formats a duration in milliseconds with the pattern, e.g. 3723000 with "HH:mm:ss" gives 01:02:03. */
    public static String formatDateTime(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
