/*
 * Plain holder for one row: an id, seven String values, one per slot, and the date as separate
 * day, month and year ints. The getters and setters read and write the fields directly, with no
 * checks or conversion.
 */
package com.brivevia.healthapplication.bean;

/**
 * A day's glucose values, one per meal slot, a row of the bgm table.
 */
public class BgmBean {
    private int id;
    /**
     * Each slot value is kept as text, not a number. A slot whose setter was never called stays
     * null, and callers must parse the text before comparing or averaging values.
     */
    private String bg_data_br_null;
    private String bg_data_br_full;
    private String bg_data_lu_before;
    private String bg_data_lu_after;
    private String bg_data_di_before;
    private String bg_data_di_after;
    private String bg_data_sleep_before;
    /**
     * The date is three separate ints that default to 0. Nothing here checks that they form a real
     * date, so sorting or matching rows by day means comparing all three.
     */
    private int day;
    private int month;
    private int year;

    /**
     * id defaults to 0 until setId is called, so a bean built in code cannot be told apart from
     * one read with id 0.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBg_data_br_null() {
        return bg_data_br_null;
    }

    public void setBg_data_br_null(String bg_data_br_null) {
        this.bg_data_br_null = bg_data_br_null;
    }

    public String getBg_data_br_full() {
        return bg_data_br_full;
    }

    public void setBg_data_br_full(String bg_data_br_full) {
        this.bg_data_br_full = bg_data_br_full;
    }

    public String getBg_data_lu_before() {
        return bg_data_lu_before;
    }

    public void setBg_data_lu_before(String bg_data_lu_before) {
        this.bg_data_lu_before = bg_data_lu_before;
    }

    public String getBg_data_lu_after() {
        return bg_data_lu_after;
    }

    public void setBg_data_lu_after(String bg_data_lu_after) {
        this.bg_data_lu_after = bg_data_lu_after;
    }

    public String getBg_data_di_before() {
        return bg_data_di_before;
    }

    public void setBg_data_di_before(String bg_data_di_before) {
        this.bg_data_di_before = bg_data_di_before;
    }

    public String getBg_data_di_after() {
        return bg_data_di_after;
    }

    public void setBg_data_di_after(String bg_data_di_after) {
        this.bg_data_di_after = bg_data_di_after;
    }

    public String getBg_data_sleep_before() {
        return bg_data_sleep_before;
    }

    public void setBg_data_sleep_before(String bg_data_sleep_before) {
        this.bg_data_sleep_before = bg_data_sleep_before;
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
