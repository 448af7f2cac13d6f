package com.brivevia.devices.bt4;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text of the device library's samples, "yyyy-MM-dd HH:mm:ss".
 */
public class DateTimeUtil {

    public static String DateToStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
