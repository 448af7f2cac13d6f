/*
 * Holds one sleep session: start, end and duration as text, a happened_time count, the SpO2
 * baseline, average and minimum, the average heart rate, three odi values and the day, month and
 * year.
 */
package com.brivevia.healthapplication.bean;

/**
 * One sleep session, a row of the sleep table.
 */
public class SleepBean {
    private int id;
    /**
     * SleepActivity fills a row in two steps: starttime and the baseline when the first valid
     * reading arrives, the end, duration, count and averages at Stop, so a row can exist with only
     * its start fields.
     */
    private String starttime;
    private String endtime;
    /**
     * lasttime is the duration as text in SleepActivity's format, e.g. 3725 seconds gives
     * 01小时02分钟05秒.
     */
    private String lasttime;
    /**
     * In SleepActivity this counts the probe-off or zero readings of the session.
     */
    private int happened_time;
    /**
     * The baseline is the first valid SpO2 of the session, stored as a float although it arrives
     * as an int.
     */
    private float spo2_baseline;
    /**
     * spo2_avg and hr_avg are a sum divided by the reading count in float, so 290 over 3 readings
     * gives about 96.67 rather than 96.
     */
    private float spo2_avg;
    private float hr_avg;
    /**
     * spo2_min stays an int because it is one of the readings, not a computed mean.
     */
    private int spo2_min;
    private float odi_2;
    private float odi_3;
    private float odi_4;
    private int day;
    private int month;
    private int year;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public int getHappened_time() {
        return happened_time;
    }

    public void setHappened_time(int happened_time) {
        this.happened_time = happened_time;
    }

    public float getSpo2_baseline() {
        return spo2_baseline;
    }

    public void setSpo2_baseline(float spo2_baseline) {
        this.spo2_baseline = spo2_baseline;
    }

    public float getSpo2_avg() {
        return spo2_avg;
    }

    public void setSpo2_avg(float spo2_avg) {
        this.spo2_avg = spo2_avg;
    }

    public float getHr_avg() {
        return hr_avg;
    }

    public void setHr_avg(float hr_avg) {
        this.hr_avg = hr_avg;
    }

    public int getSpo2_min() {
        return spo2_min;
    }

    public void setSpo2_min(int spo2_min) {
        this.spo2_min = spo2_min;
    }

    public float getOdi_2() {
        return odi_2;
    }

    public void setOdi_2(float odi_2) {
        this.odi_2 = odi_2;
    }

    public float getOdi_3() {
        return odi_3;
    }

    public void setOdi_3(float odi_3) {
        this.odi_3 = odi_3;
    }

    public float getOdi_4() {
        return odi_4;
    }

    public void setOdi_4(float odi_4) {
        this.odi_4 = odi_4;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
