/*
 * Forwards the single key byte datas[1] to the receiver as it is, with no mapping or range check.
 */
package com.brivevia.devices.m8000S.parsedata;

public class KEYBOARD_KEYS_P {
    private static KEYBOARD_KEYS_P single;

    public static KEYBOARD_KEYS_P getInstance() {
        if (single == null) {
            single = new KEYBOARD_KEYS_P();
        }
        return single;
    }

    private int value;

    public void getDatas(int[] datas) {
        // A frame needs at least two entries, and the last key value also stays in the private
        // field after the call.
        value = datas[1];
        if (receive != null)
            receive.receiveKEYBOARD_KEYSData(value);
    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveKEYBOARD_KEYSData(int value);
    }

    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
