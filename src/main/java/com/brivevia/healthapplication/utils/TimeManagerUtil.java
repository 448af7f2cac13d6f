/*
 * Static time helpers that split a timestamp into the bounds of its day, render a millisecond
 * duration as a clock string, and convert between epoch milliseconds and date text. All
 * conversions use Calendar or SimpleDateFormat with the device's default time zone and locale.
 */
package com.brivevia.healthapplication.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeManagerUtil {

    /**
     * 获取7天
     *
     * @param lastTime
     * @return
     */
    public static long getLongSevenDayValue(long lastTime) {
        Long last = 0L;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastTime);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return last;
    }

    /**
     * 根据参数时间获取该天的开始结束时间
     *
     * @param timeInMills
     */
    public static long[] getStartEndTimeMills(long timeInMills) {
        // Index 0 receives local midnight of the day containing timeInMills and index 1 the last
        // whole second of that day, 23:59:59.000, so the pair spans one calendar day minus one
        // second.
        long[] longs = new long[2];
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMills);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        longs[0] = cal.getTimeInMillis();
        // Adding one calendar day and then taking off one second, rather than adding a fixed count
        // of milliseconds, keeps the end correct on days made shorter or longer by daylight
        // saving.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.SECOND, -1);
        longs[1] = cal.getTimeInMillis();
        // Both bounds are also printed to standard output.
        System.out.println(longs[0]);
        System.out.println(longs[1]);
        return longs;
    }

    /**
     * 计算测量持续时间
     *
     * @param time
     * @return
     */
    public static String getLastedTime(long time) {
        StringBuilder builder = new StringBuilder();
        // Splits a millisecond duration into whole days, hours, minutes and seconds and drops the
        // leftover milliseconds; 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second, and the
        // result "1d 01:01:01".
        int days = (int) (time / (1000 * 60 * 60 * 24));
        long subDay = time % (1000 * 60 * 60 * 24);
        int hours = (int) (subDay / (1000 * 60 * 60));
        long subHour = subDay % (1000 * 60 * 60);
        int minutes = (int) (subHour / (1000 * 60));
        long subMinute = subHour % (1000 * 60);
        int second = (int) (subMinute / (1000));
        // The day prefix appears only for durations of at least one day, so 3,723,000 ms yields
        // "01:02:03".
        if (days > 0) {
            builder.append(days + "d ");
        }

        // For a non-negative duration these tests always hold, so hours, minutes and seconds are
        // always written, each padded to two digits.
        if (hours >= 0) {
            String hourStr = String.valueOf(hours);
            if (hours < 10)
                hourStr = "0" + hourStr;
            builder.append(hourStr + ":");
        }

        if (minutes >= 0) {
            String minuteStr = String.valueOf(minutes);
            if (minutes<10)
                minuteStr = "0" +minuteStr;
            builder.append(minuteStr + ":");
        }

        if (second >= 0) {
            String secondStr = String.valueOf(second);
            if (second<10)
                secondStr = "0" +secondStr;
            builder.append(secondStr);
        }
        return builder.toString();
    }

    public static String stringToDate(String time) {
        long lt = 0;
        // A null or empty string falls back to 0, so the result is the epoch instant in local
        // time; non-numeric text makes parseLong throw.
        if (!TextUtils.isEmpty(time)) {
            lt = Long.parseLong(time);
        }
        Date date = new Date(lt);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 字符串时间转成时间戳
     *
     * @param time
     * @return
     * @throws ParseException
     */
    public static long stringToLong(String time) throws ParseException {
        // Parses text in the slash-separated pattern below; text that does not match throws
        // ParseException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = sdf.parse(time);
        return date.getTime();
    }

    public static String stringToShortDate(String time) {
        long lt = 0;
        if (!TextUtils.isEmpty(time)) {
            lt = Long.parseLong(time);
        }
        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(lt);
        // Builds yyyy-MM-dd by hand, adding 1 to the zero-based Calendar month and padding any
        // month or day below 10 with a leading zero.
        String times = calender.get(Calendar.YEAR) + "-";
        if ((calender.get(Calendar.MONTH) + 1) < 10) {
            times = times + "0" + (calender.get(Calendar.MONTH) + 1) + "-";
        } else {
            times = times + (calender.get(Calendar.MONTH) + 1) + "-";
        }
        if (calender.get(Calendar.DATE) < 10) {
            times = times + "0" + calender.get(Calendar.DATE);
        } else {
            times = times + calender.get(Calendar.DATE);
        }
        return times;
    }

    public static String longToDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static String longToStringTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        try {
            // When parsing fails the exception is only logged and cal keeps the current time, so
            // the method returns today's date instead of failing.
            cal.setTime(format.parse(time));
        } catch (ParseException e) {
            Log.i("tag", e.toString());
        }
        SimpleDateFormat myfmt2 = new SimpleDateFormat("yyyy-MM-dd");
        return myfmt2.format(cal.getTime());
    }

    public static String getCurrentTimeMills() {
        // Current epoch milliseconds as a decimal string, the form that stringToDate and
        // stringToShortDate parse.
        return System.currentTimeMillis() + "";
    }
}
