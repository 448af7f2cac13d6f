/*
 * Decodes one IBP measurement frame, a channel byte followed by three two-byte pressures with the
 * high byte first. It forwards all four values in frame order: channel, shrinkage, average,
 * diastolic.
 */
package com.brivevia.devices.m8000S.parsedata;

public class IBP_DATA_P {
    private static IBP_DATA_P single;
    private Receive receive;

    public static IBP_DATA_P getInstance() {
        if (single == null) {
            single = new IBP_DATA_P();
        }
        return single;
    }

    private int channel;
    private int IBP_shrinkage;
    private int IBP_average;
    private int IBP_diastolic;

    public void getDatas(int[] datas) {
        channel = datas[1];
        // Unlike the ECG samples there is no short cast, so values stay non-negative: 0xFF and
        // 0xFF give 65535.
        IBP_shrinkage = getMergeVal(datas[2], datas[3]);
        IBP_average = getMergeVal(datas[4], datas[5]);
        IBP_diastolic = getMergeVal(datas[6], datas[7]);
        if (receive != null) {
            receive.receiveIBP_DATAData(channel, IBP_shrinkage, IBP_average, IBP_diastolic);
        }
    }

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveIBP_DATAData(int channel, int IBP_shrinkage, int IBP_average, int IBP_diastolic);
    }

    /**
     * Example: 0 and 120 give 120, and 1 and 0 give 256.
     */
    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
