/*
 * Decodes one frame of two IBP waveform samples, each two bytes with the high byte first, and
 * passes both to the receiver.
 */
package com.brivevia.devices.m8000S.parsedata;

public class IBP_WAVE_P {

    private static IBP_WAVE_P single;

    public static IBP_WAVE_P getInstance() {
        if (single == null) {
            single = new IBP_WAVE_P();
        }
        return single;
    }

    private int wave1;
    private int wave2;

    public void getDatas(int[] datas) {
        // There is no sign cast, so byte inputs give 0..65535: 0x01 and 0x00 give 256.
        wave1 = getMergeVal(datas[1], datas[2]);
        wave2 = getMergeVal(datas[3], datas[4]);
        if (receive != null)
            receive.receiveIBP_WAVEData(wave1, wave2);
    }


    private Receive receive;

    /**
     * All callers share one instance, so a later receiver replaces the earlier one.
     */
    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveIBP_WAVEData(int wave1, int wave2);
    }

    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
