/*
 * Static helpers that turn a "、"-separated selection string into per-option flags and format
 * epoch-millisecond strings as dates in the default time zone.
 */
package com.brivevia.healthapplication.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

    /**
     * Returns one flag per entry of mSelectedPositions, true when that exact text is one of the
     * "、"-separated parts of mStr; for "a、c" and options [a, b, c] the result is [true, false,
     * true].
     */
    public static boolean[] getBooleanArray(String mStr, String[] mSelectedPositions) {
        String[] strings = mStr.split("、");
        boolean[] mSelectedPositionsBoolean = new boolean[mSelectedPositions.length];
        for (int i = 0; i < mSelectedPositions.length; i++) {
            for (String string : strings) {
                if (mSelectedPositions[i].equals(string)) {
                    mSelectedPositionsBoolean[i] = true;
                    break;
                } else {
                    mSelectedPositionsBoolean[i] = false;
                }
            }
        }
        return mSelectedPositionsBoolean;
    }


    public static String getGroupTime(String time) {
        // time must be a decimal epoch-millisecond string; any other text makes parseLong throw
        // NumberFormatException.
        long yourmilliseconds = Long.parseLong(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date resultDate = new Date(yourmilliseconds);
        return sdf.format(resultDate);
    }

    public static String getChildTime(String time) {
        // Drops everything from the last '.', so "1500.0" parses as 1500; a string with no '.'
        // gives lastIndexOf -1, and substring then throws.
        long yourmilliseconds = Long.parseLong(time.substring(0, time.lastIndexOf(".")));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date resultDate = new Date(yourmilliseconds);
        return sdf.format(resultDate);
    }
}
