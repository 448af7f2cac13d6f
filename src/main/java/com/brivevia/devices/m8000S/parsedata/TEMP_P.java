/*
 * Shared decoder for a frame holding two status flags and two signed 16-bit channel readings,
 * forwarded to the registered receiver when one is set.
 */
package com.brivevia.devices.m8000S.parsedata;

public class TEMP_P {
    private static TEMP_P single;

    public static TEMP_P getInstance() {
        if (single == null) {
            single = new TEMP_P();
        }
        return single;
    }

    private int STATUS1;
    private int channelValue1;
    private int STATUS2;
    private int channelValue2;

    public void getDatas(int[] temp) {
        STATUS1 = (temp[1] >> 0) & (0x01);
        STATUS2 = (temp[1] >> 1) & (0x01);
        // Bytes are joined high-first and cast to short for the sign; e.g. 0xFF, 0xF6 gives 65526,
        // which becomes -10. Each element must be 0..255.
        channelValue1 = (short) getMergeVal(temp[2], temp[3]);
        channelValue2 = (short) getMergeVal(temp[4], temp[5]);

        if (receive != null) {
            receive.receiveTEMPData(STATUS1, channelValue1, STATUS2, channelValue2);
        }
    }

    private int getMergeVal(int val1, int val2) {    //补码合并
        return (val1 << 8) + val2;
    }

    public interface Receive {
        void receiveTEMPData(int STATUS1, int channelValue1, int STATUS2, int channelValue2);
    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }
}
