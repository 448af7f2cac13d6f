/*
 * Serializable value holding one fetal heart rate reading and whether fetal movement was flagged
 * with it, with getters, setters and a readable toString.
 */
package com.brivevia.devices.tx.fetalheart;

import java.io.Serializable;

public class FHRData implements Serializable {

    /**
     * No range is checked; any int is stored as given.
     */
    private int fhr;  // 胎心值
    private boolean quickening; //是否胎动

    public FHRData(int fhr, boolean quickening) {
        this.fhr = fhr;
        this.quickening = quickening;
    }

    public int getFhr() {
        return fhr;
    }

    public void setFhr(int fhr) {
        this.fhr = fhr;
    }

    public boolean isQuickening() {
        return quickening;
    }

    public void setQuickening(boolean quickening) {
        this.quickening = quickening;
    }

    @Override
    public String toString() {
        return "FHRData{" +
                "fhr=" + fhr +
                ", quickening=" + quickening +
                '}';
    }
}
