/*
 * Decodes a cuff-pressure frame and forwards all three values to the receiver. It holds a two-byte
 * pressure in datas[1..2], high byte first, then a cuff type byte and a measurement type byte.
 */
package com.brivevia.devices.m8000S.parsedata;

public class NBP_CUFPRE_P {
    private static NBP_CUFPRE_P single;

    public static NBP_CUFPRE_P getInstance() {
        if (single == null) {
            single = new NBP_CUFPRE_P();
        }
        return single;
    }

    private int cuffPressure;
    private int cuffType;
    private int mearsureType;

    public void getDatas(int[] datas) {
        // Example: 0x00 and 0xB4 give 180, and 0x01 and 0x00 give 256. A frame needs at least five
        // entries.
        cuffPressure = getMergeVal(datas[1], datas[2]);
        cuffType = datas[3];
        mearsureType = datas[4];
        if (receive != null)
            receive.receiveNBP_CUFPREData(cuffPressure, cuffType, mearsureType);
    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveNBP_CUFPREData(int cuffPressure, int cuffType, int mearsureType);
    }

    /**
     * There is no sign cast, so results stay in 0..65535 for byte inputs.
     */
    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
