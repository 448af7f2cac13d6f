/*
 * Splits each pulse-oximetry waveform packet into the raw sample in byte 1 and five state fields
 * from byte 2, then hands them to the registered listener. No state carries over from one packet
 * to the next.
 */
package com.brivevia.devices.m8000S.parsedata;

public class SPO2WAVE_P {
    private static SPO2WAVE_P single;
    private Receive receive;

    public interface Receive {
        void receiveSPO2WAVEData(int spo2Wave,int measureState1, int measureState2, int measureState3, int measureState4, int measureState5);
    }

    private int spo2Wave;
    private int measureState1;
    private int measureState2;
    private int measureState3;
    private int measureState4;
    private int measureState5;


    public static SPO2WAVE_P getInstance() {

        if (single == null) {
            single = new SPO2WAVE_P();
        }
        return single;

    }

    public void getDatas(int[] getOriginal) {


        // The sample is passed on as received, with no masking or sign conversion.
        spo2Wave = getOriginal[1];
        // Bits 7 to 4 of byte 2 give one flag each and the low nibble gives a 4-bit value, so 0xA3
        // yields 1, 0, 1, 0 and 3.
        measureState1 = (getOriginal[2]>>7)&0x01;
        measureState2 = (getOriginal[2]>>6)&0x01;
        measureState3 = (getOriginal[2]>>5)&0x01;
        measureState4 = (getOriginal[2]>>4)&0x01;
        measureState5 = getOriginal[2]&0x0F;

        if(receive!=null){
            receive.receiveSPO2WAVEData(spo2Wave,measureState1, measureState2, measureState3, measureState4, measureState5);
        }
    }

    private int getMergeVal(int intHigh,int intLow)
    {
        return (intHigh<<8)+intLow;
    }

    public void setReceive(Receive receive) {
        this.receive = receive;
    }
}
