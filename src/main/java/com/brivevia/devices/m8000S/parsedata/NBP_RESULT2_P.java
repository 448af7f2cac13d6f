/*
 * Reads the pulse value from the two bytes after the frame's first entry, high byte first, and
 * forwards it to the receiver.
 */
package com.brivevia.devices.m8000S.parsedata;

public class NBP_RESULT2_P {
    private static NBP_RESULT2_P single;

    public static NBP_RESULT2_P getInstance() {
        if (single == null) {
            single = new NBP_RESULT2_P();
        }
        return single;
    }

    private int pulseValue;

    public void getDatas(int[] datas) {
        // Example: 0 and 72 give 72. There is no short cast, so the value never goes negative for
        // byte inputs.
        pulseValue = getMergeVal(datas[1], datas[2]);
        if (receive != null) {
            receive.receiveNBP_RESULT2Data(pulseValue);
        }

    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveNBP_RESULT2Data(int pulseValue);
    }

    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
