/*
 * Decodes one pulse-oximetry status packet into two flags, a strength, a signed one-byte value and
 * a signed 16-bit value, then hands all five to the registered listener. Callers take the shared
 * instance, call setReceive, and feed each packet to getDatas.
 */
package com.brivevia.devices.m8000S.parsedata;

public class SPO2PR_P {
    private static SPO2PR_P single;
    private Receive receive;


    private int oxygen;
    private int searchTimeOut;
    private int signalStren;
    private int oxygenVaue;
    private int pulseVaue;


    public interface Receive {
        void receiveSPO2PRData(int oxygen, int searchTimeOut, int signalStren, int oxygenVaue, int pulseVaue);
    }

    public static SPO2PR_P getInstance() {
        if (single == null) {
            single = new SPO2PR_P();
        }
        return single;
    }

    public void getDatas(int[] getOriginal) {


        // Byte 1 packs two single-bit flags and a 4-bit strength, so 0x35 gives oxygen 1,
        // searchTimeOut 1 and signalStren 5.
        oxygen = (getOriginal[1] >> 5) & 0x0001;
        searchTimeOut = (getOriginal[1] >> 4) & 0x01;
        signalStren = getOriginal[1] & 0x0F;
        // The byte cast reads the value as signed, so 200 becomes -56.
        oxygenVaue = (byte)getOriginal[4];
        // The short cast turns high byte 0x01 and low byte 0x2C into 300, but 0xFF,0xFF into -1.
        pulseVaue =(short)getMergeVal(getOriginal[2],getOriginal[3]);
        if(receive!=null)
            receive.receiveSPO2PRData(oxygen,searchTimeOut,signalStren,oxygenVaue,pulseVaue);

    }

    public void setReceive(Receive receive) {
        this.receive = receive;
    }
    private int getMergeVal(int intHigh,int intLow)
    {
        return (intHigh<<8)+intLow;
    }
}
