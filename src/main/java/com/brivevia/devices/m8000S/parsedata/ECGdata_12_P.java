/*
 * Decodes one twelve-lead ECG frame into eight 12-bit samples and two status flags, and passes
 * them straight to the receiver. Samples come in pairs that share one byte holding both high
 * nibbles. getMergeVal1 takes the low nibble for the first sample of a pair, and getMergeVal2
 * takes the high nibble for the second. Each sample's own low byte follows.
 */
package com.brivevia.devices.m8000S.parsedata;

/**
 * 解析十二导联数据
 */
public class ECGdata_12_P {
    private static final String TAG = "ECGdata_12_P";
    private static ECGdata_12_P single;
    private Receive receive;

    public static ECGdata_12_P getInstance() {
        if (single == null) {
            single = new ECGdata_12_P();
        }
        return single;
    }

    private int ECG1;
    private int ECG2;
    private int V1;
    private int V2;
    private int V3;
    private int V4;
    private int V5;
    private int V6;
    private int ECG_State1;
    private int ECG_State2;

    public void getDatas(int[] datas) {
        // Example: datas[1]=0x21, datas[2]=0x10 and datas[3]=0x05 give ECG1 = 0x110 = 272 and ECG2
        // = 0x205 = 517. With byte inputs, each result lies in 0..4095.
        ECG1 = (short) getMergeVal1(datas[1], datas[2]);
        ECG2 = (short) getMergeVal2(datas[1], datas[3]);
        V1 = (short) getMergeVal1(datas[4], datas[5]);
        V2 = (short) getMergeVal2(datas[4], datas[6]);
        V3 = (short) getMergeVal1(datas[7], datas[8]);
        V4 = (short) getMergeVal2(datas[7], datas[9]);
        V5 = (short) getMergeVal1(datas[10], datas[11]);
        V6 = (short) getMergeVal2(datas[10], datas[12]);
        // Bit 1 of datas[13] becomes ECG_State1 and bit 0 becomes ECG_State2, each 0 or 1. A frame
        // needs at least fourteen entries.
        ECG_State1 = datas[13] >> 1 & 0x0001;
        ECG_State2 = datas[13] >> 0 & 0x0001;

        if (receive != null) {
            receive.receiveEcgData(ECG1, ECG2, V1, V2, V3, V4, V5, V6, ECG_State1, ECG_State2);
        }

    }

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveEcgData(int ecg1, int ecg2, int v1, int v2, int v3, int v4, int v5, int v6, int ecg_State1, int ecg_State2);
    }

    // Low nibble of the shared byte is the high part
    private int getMergeVal1(int val1, int val2) {
        // Example: 0x21 keeps nibble 0x1, which moves to 0x100, and adding a low byte of 0x10
        // gives 0x110.
        return ((val1 & 0x0f) << 8) + val2;
    }

    // High nibble of the shared byte is the high part
    private int getMergeVal2(int val1, int val2) {
        // Masking with 0xf0 and shifting 4 places moves the upper nibble into bits 8 to 11, so
        // 0x21 becomes 0x200.
        return ((val1 & 0xf0) << 4) + val2;
    }
}
