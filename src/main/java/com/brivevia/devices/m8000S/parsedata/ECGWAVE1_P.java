/*
 * Singleton that joins three pairs of slots from a decoded frame (1-2, 3-4 and 5-6) into three
 * wave samples and passes them to the listener in that order.
 */
package com.brivevia.devices.m8000S.parsedata;

public class ECGWAVE1_P {

    private       int  waveValue1;
    private       int  waveValue2;
    private       int  waveValue3;

    private      static ECGWAVE1_P single;

    public static ECGWAVE1_P getInstance() {
        if (single == null) {
            single = new ECGWAVE1_P();
        }
        return single;
    }

    public void getDatas(int[] data) {

        // High byte first with no sign cast, so 0x02 and 0x10 give 528, and slot values of 0 to
        // 255 give results of 0 to 65535.
        waveValue1 = getMergeVal(data[1], data[2]);
        waveValue2 = getMergeVal(data[3], data[4]);
        waveValue3 = getMergeVal(data[5], data[6]);

        if (receive != null) {
            receive.receiveECGWAVE1Data(waveValue1, waveValue2, waveValue3);
        }
    }


    private Receive receive;

    public void setReceive(Receive listener) {
        this.receive = listener;
    }

    public interface Receive {
        void receiveECGWAVE1Data(int wave1, int wave2, int wave3);
    }

    private int getMergeVal(int left, int right) {
        return (left << 8) + right;
    }
}
