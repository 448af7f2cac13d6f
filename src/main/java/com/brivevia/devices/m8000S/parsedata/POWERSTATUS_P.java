/*
 * Splits the power status byte datas[1] into three bit fields and reports them to the receiver.
 */
package com.brivevia.devices.m8000S.parsedata;

public class POWERSTATUS_P {
    private static POWERSTATUS_P single;

    public static POWERSTATUS_P getInstance() {
        if (single == null) {
            single = new POWERSTATUS_P();
        }
        return single;
    }

    private int powerType;
    private int powerState;
    private int powerDescript;

    public void getDatas(int[] datas) {
        // Bit 6 gives the type (0 or 1), bits 4 and 5 give the state (0..3), bits 0 to 3 give the
        // description (0..15), and bit 7 is ignored. Example: 0x53, which is 0101 0011, gives type
        // 1, state 1 and description 3.
        powerType = datas[1] >> 6 & 0x0001;
        powerState = datas[1] >> 4 & 0x0003;
        powerDescript = datas[1] & 0x000f;
        if (receive != null) {
            receive.receivePOWERSTATUSData(powerType, powerState, powerDescript);
        }
    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receivePOWERSTATUSData(int powerType, int powerState, int powerDescript);
    }

    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
