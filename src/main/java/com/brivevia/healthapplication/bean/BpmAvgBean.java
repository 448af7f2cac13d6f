package com.brivevia.healthapplication.bean;

/**
 * A day's blood-pressure average, a row of the bpm_dayavg table.
 */
public class BpmAvgBean {
    private int id;
    private int high;
    private int low;
    private int heart;
    /**
     * time is an int here, not a text hour as in BpmBean.
     */
    private int time;
    /**
     * The date is split into three ints, and nothing checks that they form a real day.
     */
    private int day;
    private int month;
    private int year;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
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
