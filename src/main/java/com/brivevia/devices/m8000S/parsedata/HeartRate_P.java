/*
 * Reads a heart-rate value from the two bytes after the frame's first entry and passes it to the
 * receiver. It also leaves the value in the public field heatValue.
 */
package com.brivevia.devices.m8000S.parsedata;

/**
 * 解析心率数据
 */
public class HeartRate_P {
    private static HeartRate_P single;

    public static HeartRate_P getInstance(){
        if (single == null){
            single = new HeartRate_P();
        }
        return single;
    }

    public int heatValue;
    public Receive receive;

    public void getDatas(int[] datas) {
        // Read as signed 16 bits: 0x00 and 0x48 give 72, while 0xFF and 0xFF give -1.
        heatValue = (short) getMergeVal(datas[1],datas[2]);
        if (receive != null) {
            receive.receiveHeartRateData(heatValue);
        }
    }

    /**
     * There is only one instance and one receiver slot, so a later setReceive replaces the earlier
     * listener.
     */
    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveHeartRateData(int heatValue);
    }

    private int getMergeVal(int val1,int val2){
        return (val1<<8)+val2;
    }
}
