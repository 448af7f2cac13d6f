/*
 * Passes the single PVC byte datas[1] to the receiver and also keeps it in the public field
 * pvcsValue.
 */
package com.brivevia.devices.m8000S.parsedata;

public class PVCs_P {
    private static PVCs_P single;

    public static PVCs_P getInstance() {
        if (single == null) {
            single = new PVCs_P();
        }
        return single;
    }

    public int pvcsValue;

    public void getDatas(int[] datas) {
        // This is a single byte with no merge, so values stay in 0..255 when the input is a byte.
        pvcsValue = datas[1];
        if (receive != null) {
            receive.receivePVCsData(pvcsValue);

        }
    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receivePVCsData(int pvcsValue);
    }
}
