/*
 * Splits the status byte datas[1] into two one-bit flags, bit 0 for IBP1 and bit 1 for IBP2, and
 * reports both to the receiver.
 */
package com.brivevia.devices.m8000S.parsedata;

public class IBP_State_P {
    private static IBP_State_P single;

    public static IBP_State_P getInstance() {
        if (single == null) {
            single = new IBP_State_P();
        }
        return single;
    }

    private int IBP1;
    private int IBP2;

    public void getDatas(int[] datas) {
        // Example: datas[1]=2 gives IBP1=0 and IBP2=1, and bits above bit 1 are ignored. This bit
        // order is the reverse of the ECG state bits.
        IBP1 = datas[1] >> 0 & 0x0001;
        IBP2 = datas[1] >> 1 & 0x0001;
        if (receive != null) {
            receive.receiveIBP_StateData(IBP1, IBP2);
        }
    }

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveIBP_StateData(int IBP1, int IBP2);
    }

    private Receive receive;

    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }

}
