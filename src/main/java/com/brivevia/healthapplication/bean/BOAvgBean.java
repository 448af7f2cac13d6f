/*
 * Plain holder for one row: an id, the spo2, heartall and time values as ints, pi as a double, and
 * the date as separate day, month and year ints. The setters store whatever they are given without
 * checks, and fields never set stay 0.
 */
package com.brivevia.healthapplication.bean;

/**
 * A day's blood-oxygen average, a row of the bloodox_dayavg table.
 */
public class BOAvgBean {
    private int id;
    private int spo2;
    private int heartall;
    private double pi;
    private int time;
    /**
     * Nothing here checks that day, month and year together form a real date.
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
