/*
 * Singleton that joins slots 1 and 2 of a decoded frame into one value and passes it to the
 * listener.
 */
package com.brivevia.devices.m8000S.parsedata;

public class Breathing_P {

    private        int  RR_value;
    private      static Breathing_P single;

    public static Breathing_P getInstance() {
        if (single == null) {
            single = new Breathing_P();
        }
        return single;
    }

    public void getDatas(int[] data) {
        
        // The short cast makes the joined value signed 16-bit: 0xFF and 0xFF give -1, while 0x01
        // and 0x2C give 300.
        RR_value = (short) getMergeVal(data[1], data[2]);
        
        if (receive != null) {
            receive.receiveBreathingData(RR_value);
        }
    }


    private Receive receive;

    public void setReceive(Receive listener) {
        this.receive = listener;
    }

    public interface Receive {
        void receiveBreathingData(int breathing);
    }

    private int getMergeVal(int left, int right) {
        return (left << 8) + right;
    }
}
