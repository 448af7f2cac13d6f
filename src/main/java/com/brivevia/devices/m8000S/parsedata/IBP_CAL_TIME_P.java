/*
 * Turns a calibration date frame into year-month-day text and passes it to the receiver. The frame
 * holds a day byte, a month byte and a year byte counted from 2000.
 */
package com.brivevia.devices.m8000S.parsedata;

public class IBP_CAL_TIME_P {
    private static IBP_CAL_TIME_P single;
    private Receive receive;
    private int channel;
    private int dayTime;
    private int monthTime;
    private int yearTime;

    public static IBP_CAL_TIME_P getInstance() {
        if (single == null) {
            single = new IBP_CAL_TIME_P();
        }
        return single;
    }

    public void getDatas(int[] datas) {
        dayTime = datas[1];
        monthTime = datas[2];
        // The year byte is added to 2000, so a byte of 0 gives 2000 and each step adds one year.
        yearTime = 2000+datas[3];
        // The parts are joined without zero padding, so a one-digit day or month stays one digit
        // and the text length varies.
        String time = String.valueOf(yearTime)+"-"+String.valueOf(monthTime)+"-"+String.valueOf(dayTime);
        if (receive != null)
            receive.receiveIBP_CAL_TIMEData(time);

    }

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveIBP_CAL_TIMEData(String dateText);
    }

    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
