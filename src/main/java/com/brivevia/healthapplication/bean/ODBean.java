/*
 * Plain holder for one record of times and averaged readings, with private fields behind matching
 * getters and setters. It has no Gson annotations and does not implement IBean. Every setter
 * stores its argument unchanged, with no range check.
 */
package com.brivevia.healthapplication.bean;

public class ODBean {

    private int id;
    private int valueid;
    private String starttime;
    private String lasttime;
    /**
     * The averages are float but spo2_min is int, so the minimum can only hold whole values.
     */
    private float spo2_avg;
    private float hr_avg;
    private int spo2_min;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getValueid() {
        return valueid;
    }

    public void setValueid(int valueid) {
        this.valueid = valueid;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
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
}
