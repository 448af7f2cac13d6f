/*
 * Decodes three two-byte values from datas[1..6], high byte first, and forwards them as RR, QRS
 * and R in that order.
 */
package com.brivevia.devices.m8000S.parsedata;

public class QRSInfo_P {
    private static QRSInfo_P single;

    public static QRSInfo_P getInstance() {
        if (single == null) {
            single = new QRSInfo_P();
        }
        return single;
    }

    private int RR_value;
    private int QRS_value;
    private int R_value;

    public void getDatas(int[] datas) {
        // Example: 0x03 and 0x20 give an RR value of 800. A frame needs at least seven entries.
        RR_value = getMergeVal(datas[1], datas[2]);
        QRS_value = getMergeVal(datas[3], datas[4]);
        R_value = getMergeVal(datas[5], datas[6]);
        if (receive != null) {
            receive.receiveQRSInfoData(RR_value, QRS_value, R_value);
        }
    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveQRSInfoData(int RR_value, int QRS_value, int R_value);
    }

    /**
     * There is no sign cast, so byte inputs give 0..65535.
     */
    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
