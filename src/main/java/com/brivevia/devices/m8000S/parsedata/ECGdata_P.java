/*
 * Decodes a single-lead ECG frame holding three signed 16-bit samples and two status bits, and
 * forwards them to the receiver registered on the shared instance.
 */
package com.brivevia.devices.m8000S.parsedata;

/**
 * 解析单导联数据
 */
public class ECGdata_P {
    private Receive receive;


    private static ECGdata_P single;

    public static ECGdata_P getInstance() {
        if (single == null) {
            single = new ECGdata_P();
        }
        return single;
    }

    private int ECG1;
    private int ECG2;
    private int ECG3;
    private int ECG_State1;
    private int ECG_State2;

    public void getDatas(int[] datas) {
        // Each sample is high byte then low byte. The short cast turns sums of 0x8000 and above
        // into negatives, so 0xFF and 0xFE give -2 rather than 65534.
        ECG1 = (short) getMergeVal(datas[1], datas[2]);
        ECG2 = (short) getMergeVal(datas[3], datas[4]);
        ECG3 = (short) getMergeVal(datas[5], datas[6]);
        // The status bits use the same layout as the twelve-lead frame: bit 1 gives state 1 and
        // bit 0 gives state 2.
        ECG_State1 = datas[7] >> 1 & 0x0001;
        ECG_State2 = datas[7] >> 0 & 0x0001;
        if (receive != null) {
            receive.receiveEcgData(ECG1, ECG2, ECG3, ECG_State1, ECG_State2);
        }
    }

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveEcgData(int ecg1, int ecg2, int ecg3, int ecg_State1, int ecg_State2);
    }

    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
