/*
 * Builds a version text from datas[1] and datas[2], joined by a dot, and passes it to the
 * receiver.
 */
package com.brivevia.devices.m8000S.parsedata;

public class SELFTEST_P {
    private static SELFTEST_P single;

    public static SELFTEST_P getInstance() {
        if (single == null) {
            single = new SELFTEST_P();
        }
        return single;
    }

    private String version;

    public void getDatas(int[] datas) {

        // The numbers are not padded or scaled, so 1 and 5 give "1.5" while 1 and 10 give "1.10".
        version = String.valueOf(datas[1]) + "." + String.valueOf(datas[2]);
        if (receive != null) {
            receive.receiveSELFTESTData(version);
        }


    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveSELFTESTData(String version);
    }

    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
