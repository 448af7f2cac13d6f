/*
 * Singleton that takes slot 1 of a decoded frame as a warning value, stores it, and passes it
 * unchanged to the registered listener, if there is one.
 */
package com.brivevia.devices.m8000S.parsedata;

public class APNEA_P {

    private       int  warningValue;

    private     static APNEA_P single;

    public static APNEA_P getInstance() {
        if (single == null) {
            single = new APNEA_P();
        }
        return single;
    }

    public void getDatas(int[] data) {

        warningValue = data[1];
        
        if (receive != null) {
            receive.receiveAPNEAData(warningValue);
        }
    }


    /**
     * Only one listener is kept; setting another replaces it, and null turns delivery off.
     */
    private Receive receive;

    public void setReceive(Receive listener) {
        this.receive = listener;
    }

    public interface Receive {
        void receiveAPNEAData( int warningValue);
    }

    private int getMergeVal(int left, int right) {
        return (left << 8) + right;
    }
}
