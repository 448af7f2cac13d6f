/*
 * Holds one blood-oxygen reading: the SpO2 value, heartall, pi, tw, the hour as text and the day,
 * week, weekday, month and year it falls in.
 */
package com.brivevia.healthapplication.bean;

/**
 * One blood-oxygen reading, a row of the bloodox table.
 */
public class BloodOxBean extends InternetBean {
    private int id;
    /**
     * spo2 and heartall are whole numbers, while pi below is a double and keeps its fraction.
     */
    public int spo2;
    public int heartall;
    public double pi;
    public String tw;
    /**
     * hour is text, unlike the int day, month and year fields that follow.
     */
    public String hour;
    public int day;
    /**
     * week and weekday, like id, have no public field, so only their accessors read or change
     * them.
     */
    private int week;
    private int weekday;
    /**
     * The public fields can be read and written directly as well as through the getters and
     * setters, and both routes reach the same value.
     */
    public int month;
    public int year;
    /** createTime as yyyyMMddHHmmss, the sort key of the history lists. */
    public String sortedDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSpo2() {
        return spo2;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public int getHeartall() {
        return heartall;
    }

    public void setHeartall(int heartall) {
        this.heartall = heartall;
    }

    public double getPi() {
        return pi;
    }

    public void setPi(double pi) {
        this.pi = pi;
    }

    public String getTw() {
        return tw;
    }

    public void setTw(String tw) {
        this.tw = tw;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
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
