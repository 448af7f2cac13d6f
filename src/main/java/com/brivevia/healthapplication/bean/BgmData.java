/*
 * Mutable holder of six string fields with accessors, a lazily created shared instance and a
 * labelled toString.
 */
package com.brivevia.healthapplication.bean;

public class BgmData {
    private String date;
    private String rate;
    private String unitType;
    private String cs;
    /**
     * timeSave is public as well as having accessors, so it can change without setTimeSave.
     */
    public String timeSave;
    private String timeToTest;

    /**
     * getInstance creates this object on its first call and returns the same one after that. The
     * field is public, so setting it to null makes the next call create a fresh, empty instance.
     */
    public static BgmData data;

    public static BgmData getInstance() {
        if (data == null) {
            data = new BgmData();
        }
        return data;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getCs() {
        return cs;
    }

    public void setCs(String cs) {
        this.cs = cs;
    }

    public String getTimeSave() {
        return timeSave;
    }

    public void setTimeSave(String timeSave) {
        this.timeSave = timeSave;
    }

    public String getTimeToTest() {
        return timeToTest;
    }

    public void setTimeToTest(String timeToTest) {
        this.timeToTest = timeToTest;
    }

    @Override
    public String toString() {
        // Fields that were never set print as "null".
        return "Bgm 数据：date=" + getDate() + " ,rate=" + getRate() + " ,unit=" + unitType + " ,cs=" + cs + " ,timeSave=" + timeSave
                + " ,TimeToTest=" + timeToTest;
    }
}
