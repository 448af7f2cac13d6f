/*
 * Reads lead connection bits from slot 1 and overload bits from slot 2 of a decoded frame and
 * keeps all of them in the singleton. It sends the four connection flags to the listener as a
 * name-to-value map.
 */
package com.brivevia.devices.m8000S.parsedata;

import java.util.HashMap;

public class ECGInfo_P {

    private       int  ECG_Conn_V;
    private       int  ECG_Conn_AR;
    private       int  ECG_Conn_LR;
    private       int  ECG_Conn_LL;
    private       int  ECG_overload1;
    private       int  ECG_overload2;
    private       int  ECG_overload3;

    private      static ECGInfo_P single;

    public static ECGInfo_P getInstance() {
        if (single == null) {
            single = new ECGInfo_P();
        }
        return single;
    }

    public void getDatas(int[] data) {

        // Bits 3, 2, 1 and 0 of slot 1 map to V, AR, LR and LL. For example, 0x05 sets LL and AR
        // to 1 and the others to 0.
        ECG_Conn_V = (data[1] >> 3) & 0x01 ;
        ECG_Conn_AR = (data[1] >> 2) & 0x01 ;
        ECG_Conn_LR = (data[1] >> 1) & 0x01 ;
        ECG_Conn_LL = (data[1] >> 0) & 0x01 ;
        // Bits 0 to 2 of slot 2, each stored as 0 or 1.
        ECG_overload1 = (data[2] >> 0) & 0x01 ;
        ECG_overload2 = (data[2] >> 1) & 0x01 ;
        ECG_overload3 = (data[2] >> 2) & 0x01 ;

        if (receive != null) {
            // A new map is built for each frame, keyed by the same names as the fields.
            HashMap<String,Integer> info = new HashMap<>();
            info.put("ECG_Conn_V",ECG_Conn_V);
            info.put("ECG_Conn_AR",ECG_Conn_AR);
            info.put("ECG_Conn_LR",ECG_Conn_LR);
            info.put("ECG_Conn_LL",ECG_Conn_LL);
            receive.receiveECGInfoData(info);
        }
    }


    private Receive receive;

    public void setReceive(Receive listener) {
        this.receive = listener;
    }

    public interface Receive {
        void receiveECGInfoData(HashMap<String,Integer> info);
    }
}
