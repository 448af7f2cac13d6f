/*
 * Combines bytes 1 and 2 of each packet into one big-endian value and forwards it to the
 * registered listener.
 */
package com.brivevia.devices.m8000S.parsedata;

public class SPO2_PI_P {
    private static SPO2_PI_P single;
    private Receive receive;


    private int pi;

    public interface Receive {
        void receiveSPO2_PIData(int pi);
    }

    public static SPO2_PI_P getInstance() {
        if (single == null) {
            single = new SPO2_PI_P();
        }
        return single;
    }

    public void getDatas(int[] getOriginal) {

        // No sign cast is applied, so 0x01,0x90 gives 400 and 0xFF,0xFF gives 65535.
        pi = getMergeVal(getOriginal[1],getOriginal[2]);
        if(receive!=null)
            receive.receiveSPO2_PIData(pi);

    }
    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    private int getMergeVal(int intHigh,int intLow){
        return (intHigh<<8)+intLow;
    }
}
