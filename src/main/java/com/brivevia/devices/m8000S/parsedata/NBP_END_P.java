/*
 * Reports the end of an NBP measurement by passing the single measurement-type byte datas[1] to
 * the receiver.
 */
package com.brivevia.devices.m8000S.parsedata;

public class NBP_END_P {
    private static NBP_END_P single;

    public static NBP_END_P getInstance() {
        if (single == null) {
            single = new NBP_END_P();
        }
        return single;
    }

    private int mearsureType;

    public void getDatas(int[] datas) {
        // Only datas[1] is read, so a two-entry frame is enough, and the value is passed on
        // unchanged.
        mearsureType = datas[1];
        if (receive != null)
            receive.receiveNBP_ENDData(mearsureType);

    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveNBP_ENDData(int mearsureType);
    }

    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }

}
