/*
 * Converts nine signed bytes into values scaled by 0.2 and stores all nine in public fields, but
 * passes only the first three to the listener. The other six can be read from the fields after
 * getDatas returns.
 */
package com.brivevia.devices.m8000S.parsedata;

public class ST_12_P {
    private static ST_12_P single;
    private Receive receive;


    public float ST1;
    public float ST2;
    public float ST3;
    public float V1_ST;
    public float V2_ST;
    public float V3_ST;
    public float V4_ST;
    public float V5_ST;
    public float V6_ST;


    public interface Receive {
        void receiveST12Data(float st1, float st2, float st3);
    }

    public static ST_12_P getInstance() {
        if (single == null) {
            single = new ST_12_P();
        }
        return single;
    }

    public void getDatas(int[] getOriginal) {


        // Each byte is read as signed before scaling, so 0xFB gives -5 * 0.2 = -1.0 and 10 gives
        // 2.0.
        V1_ST= (byte)getOriginal[4] *0.2f;
        V2_ST=(byte)getOriginal[5] *0.2f;
        V3_ST=(byte)getOriginal[6] *0.2f;
        V4_ST=(byte)getOriginal[7] *0.2f;
        V5_ST=(byte)getOriginal[8] *0.2f;
        V6_ST=(byte)getOriginal[9] *0.2f;
        ST1=(byte)getOriginal[1] *0.2f;
        ST2=(byte)getOriginal[2] *0.2f;
        ST3=(byte)getOriginal[3] *0.2f;

        // Runs after all nine fields are set, so a listener that reads the V fields sees this
        // packet's values.
        if(receive!=null)
            receive.receiveST12Data(ST1,ST2,ST3);

    }
    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    private int getMergeVal(int intHigh,int intLow){
        return (intHigh<<8)+intLow;
    }
}
