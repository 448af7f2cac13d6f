/*
 * Singleton that forwards slot 1 of a decoded frame unchanged to the listener as a warning value,
 * and keeps the last value in a field.
 */
package com.brivevia.devices.m8000S.parsedata;

public class CVAWarning_P {

    private       int  cvaValue;
    private      static CVAWarning_P single;

    public static CVAWarning_P getInstance() {
        if (single == null) {
            single = new CVAWarning_P();
        }
        return single;
    }

    public void getDatas(int[] data) {
        cvaValue = data[1];
        if (receive != null) {
            receive.receiveWarningData(cvaValue);
        }
    }


    /**
     * Setting a new listener replaces the old one; null stops delivery.
     */
    private Receive receive;

    public void setReceive(Receive listener) {
        this.receive = listener;
    }

    public interface Receive {
        void receiveWarningData( int cvaValue);
    }

    private int getMergeVal(int left, int right) {
        return (left << 8) + right;
    }
}
