/*
 * Passes the three single-byte fields of an IBP calibration reply to the receiver unchanged, in
 * frame order: channel, calibration result, zero result. No field is combined or scaled.
 */
package com.brivevia.devices.m8000S.parsedata;

public class IBP_CAL_P {

    private static IBP_CAL_P single;

    public static IBP_CAL_P getInstance() {
        if (single == null) {
            single = new IBP_CAL_P();
        }
        return single;
    }

    private int channel;
    private int calibrationResult;
    private int zeroResult;

    /**
     * Reads datas[1..3] and skips datas[0], so a frame needs at least four entries. The fields
     * keep the last frame's values, but only the callback exposes them.
     */
    public void getDatas(int[] datas) {
        channel = datas[1];
        calibrationResult = datas[2];
        zeroResult = datas[3];
        if (receive != null)
            receive.receiveIBP_CALData(channel, calibrationResult, zeroResult);
    }

    private Receive receive;

    /**
     * All callers share one instance, so registering a new receiver replaces the previous one.
     */
    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveIBP_CALData(int channel, int calibrationResult, int zeroResult);
    }

    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
