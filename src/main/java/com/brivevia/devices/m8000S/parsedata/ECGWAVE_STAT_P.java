/*
 * Singleton that pulls six 0-or-1 status flags out of a decoded frame, five from slot 1 and one
 * from slot 2, and passes them to the listener.
 */
package com.brivevia.devices.m8000S.parsedata;

public class ECGWAVE_STAT_P {

    private       int  info_v6;
    private       int  info_v5;
    private       int  info_v4;
    private       int  info_v3;
    private       int  info_v2;
    private       int  warning;

    private      static ECGWAVE_STAT_P single;

    public static ECGWAVE_STAT_P getInstance() {
        if (single == null) {
            single = new ECGWAVE_STAT_P();
        }
        return single;
    }

    public void getDatas(int[] data) {

        // Bits 4 down to 0 of slot 1 map to v6 down to v2; for example 0x12 sets v6 and v3.
        info_v6 =  ((data[1] >> 4) & 0x01);
        info_v5 =  ((data[1] >> 3) & 0x01);
        info_v4 =  ((data[1] >> 2) & 0x01);
        info_v3 =  ((data[1] >> 1) & 0x01);
        info_v2 =  ((data[1] >> 0) & 0x01);
        // Only bit 4 of slot 2 is read; its other bits are ignored.
        warning = ((data[2] >> 4) & 0x01);

        if (receive != null) {
            // The arguments run from v2 to v6, the reverse of the extraction order above.
            receive.receiveECGWAVE_STATData(info_v2, info_v3, info_v4, info_v5, info_v6, warning);
        }
    }


    private Receive receive;

    public void setReceive(Receive listener) {
        this.receive = listener;
    }

    public interface Receive {
        void receiveECGWAVE_STATData(int info_v2, int info_v3, int info_v4, int info_v5, int info_v6, int warning);
    }

    private int getMergeVal(int left, int right) {
        return (left << 8) + right;
    }
}
