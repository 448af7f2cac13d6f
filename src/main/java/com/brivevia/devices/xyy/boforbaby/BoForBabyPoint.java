/*
 * Groups one x coordinate with three y values, named for SpO2, pulse rate and perfusion index, and
 * a warning flag; all fields are public and mutable, and toString prints each of them.
 */
package com.brivevia.devices.xyy.boforbaby;

public class BoForBabyPoint {
    public float x;
    public float ySpo2;
    public float yPr;
    public float yPi;
    public boolean warning;

    public BoForBabyPoint(float x, float ySpo2, float yPr, float yPi, boolean warning) {
        this.x = x;
        this.ySpo2 = ySpo2;
        this.yPr = yPr;
        this.yPi = yPi;
        this.warning = warning;
    }

    @Override
    public String toString() {
        return "BoForBabyPoint{" +
                "x=" + x +
                ", ySpo2=" + ySpo2 +
                ", yPr=" + yPr +
                ", yPi=" + yPi +
                ", warning=" + warning +
                '}';
    }
}
