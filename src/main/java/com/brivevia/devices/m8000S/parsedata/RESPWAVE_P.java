/*
 * Forwards one respiration wave sample, the single byte datas[1], to the receiver for each frame.
 */
package com.brivevia.devices.m8000S.parsedata;

public class RESPWAVE_P {
    private static RESPWAVE_P single;

    public static RESPWAVE_P getInstance() {
        if (single == null) {
            single = new RESPWAVE_P();
        }
        return single;
    }

    private int waveValue;

    public void getDatas(int[] datas) {
        // Each sample is one byte with no merge, unlike the two-byte IBP wave samples.
        waveValue = datas[1];
        if (receive != null) {
            receive.receiveRESPWAVEData(waveValue);
        }
    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveRESPWAVEData(int respWaveVlue);
    }

    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
