/*
 * Decodes three signed 16-bit big-endian values from bytes 1 to 6, keeps them as raw integers in
 * public fields, and passes them to the listener scaled by 0.01.
 */
package com.brivevia.devices.m8000S.parsedata;

public class ST_P {
    private static ST_P single;
    private Receive receive;


    public int ST1;
    public int ST2;
    public int ST3;

    public interface Receive {
        void receiveSTData(float st1, float st2, float st3);
    }



    public static ST_P getInstance() {
        if (single == null) {
            single = new ST_P();
        }
        return single;
    }



    public void getDatas(int[] getOriginal) {

        // The high byte is sign-extended and the low byte masked, so 0xFF,0x38 gives -256 + 56 =
        // -200, delivered as about -2.0.
        ST1 =(short) (((byte) getOriginal[1] << 8) + (getOriginal[2] & 0xff));
        ST2=(short) (((byte) getOriginal[3] << 8) + (getOriginal[4] & 0xff));
        ST3=(short) (((byte) getOriginal[5] << 8) + (getOriginal[6] & 0xff));

        if(receive!=null)
            receive.receiveSTData(ST1*0.01f,ST2*0.01f,ST3*0.01f);

    }
    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    private int getMergeVal(int intHigh,int intLow){
        return (intHigh<<8)+intLow;
    }
}
