/*
 * Same decoding as ECGWAVE1_P for the next three wave samples: slot pairs 1-2, 3-4 and 5-6 become
 * samples 4, 5 and 6, sent to the listener in that order.
 */
package com.brivevia.devices.m8000S.parsedata;

public class ECGWAVE2_P {

    private       int  waveValue4;
    private       int  waveValue5;
    private       int  waveValue6;

    private      static ECGWAVE2_P single;

    public static ECGWAVE2_P getInstance() {
        if (single == null) {
            single = new ECGWAVE2_P();
        }
        return single;
    }

    public void getDatas(int[] data) {

        // The first slot of each pair is shifted up 8 bits and the second is added; for example
        // 0x01 and 0x00 give 256.
        waveValue4 = getMergeVal(data[1], data[2]);
        waveValue5 = getMergeVal(data[3], data[4]);
        waveValue6 = getMergeVal(data[5], data[6]);

        if (receive != null) {
            receive.receiveECGWAVE2Data(waveValue4, waveValue5, waveValue6);
        }
    }


    private Receive receive;

    public void setReceive(Receive listener) {
        this.receive = listener;
    }

    public interface Receive {
        void receiveECGWAVE2Data(int wave4, int wave5, int wave6);
    }

    private int getMergeVal(int left, int right) {
        return (left << 8) + right;
    }
}
