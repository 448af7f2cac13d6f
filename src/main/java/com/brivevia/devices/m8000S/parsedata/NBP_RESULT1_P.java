/*
 * Decodes an NBP result frame of three two-byte pressures, high byte first, and reports them to
 * the receiver as systolic, mean and diastolic.
 */
package com.brivevia.devices.m8000S.parsedata;

public class NBP_RESULT1_P {
    private static NBP_RESULT1_P single;

    public static NBP_RESULT1_P getInstance() {
        if (single == null) {
            single = new NBP_RESULT1_P();
        }
        return single;
    }

    private int NBP_systolic;
    private int NBP_mean;
    private int NBP_diastolic;

    public void getDatas(int[] datas) {
        // The bytes arrive as systolic, diastolic, mean, but the callback takes systolic,
        // mean, diastolic. Keep both orders intact when editing.
        NBP_systolic = getMergeVal(datas[1], datas[2]);
        NBP_diastolic = getMergeVal(datas[3], datas[4]);
        // Example: datas[5]=0 and datas[6]=93 give a mean of 93. A frame needs at least seven
        // entries.
        NBP_mean = getMergeVal(datas[5], datas[6]);
        if (receive != null) {
            receive.receiveNBP_RESULT1Data(NBP_systolic, NBP_mean, NBP_diastolic);
        }

    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveNBP_RESULT1Data(int NBP_systolic, int NBP_mean, int NBP_diastolic);
    }

    /**
     * There is no sign cast: 0x01 and 0x04 give 260.
     */
    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
