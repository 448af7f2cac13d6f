/*
 * Reads a signed 16-bit value from bytes 1 and 2, stores it in a public field, and forwards it to
 * the listener.
 */
package com.brivevia.devices.m8000S.parsedata;

public class SYNC_P {
    private static SYNC_P single;
    private Receive receive;


    public int syncValuel;


    public interface Receive {
        void receiveSYNCData(int sync);
    }

    public static SYNC_P getInstance() {
        if (single == null) {
            single = new SYNC_P();
        }
        return single;
    }

    public void getDatas(int[] getOriginal) {
        // The short cast makes values above 32767 negative, so 0x01,0x02 gives 258 but 0x80,0x00
        // gives -32768.
        syncValuel=(short) getMergeVal(getOriginal[1], getOriginal[2]);
        if(receive!=null){

            receive.receiveSYNCData(syncValuel);
        }

    }

    public void setReceive(Receive receive) {
        this.receive = receive;
    }
    private int getMergeVal(int intHigh,int intLow){
        return (intHigh<<8)+intLow;
    }
}
