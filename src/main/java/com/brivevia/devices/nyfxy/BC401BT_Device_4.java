/*
 * Bluetooth LE counterpart built on BLEDeviceNow: it relays connection states to its callback,
 * writes a payload on a background thread when state 9 is reported, and only logs received data;
 * the value callback is not invoked here.
 */
package com.brivevia.devices.nyfxy;

import android.app.Activity;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;

public class BC401BT_Device_4 extends BLEDeviceNow{

    private BC401BT_Device_4_CallBack mBC401BT_Device_4_CallBack;


    public BC401BT_Device_4(Activity mActivity, BC401BT_Device_4_CallBack mBC401BT_Device_4_CallBack) {
        super(mActivity);
        // mActivity is a base-class field, assigned again after super.
        this.mActivity = mActivity;
        this.mBC401BT_Device_4_CallBack = mBC401BT_Device_4_CallBack;
    }

    @Override
    public boolean returnParserDataIsAddSpace() {
        return true;
    }

    @Override
    public boolean returnIsParserDataWithASCII() {
        return false;
    }

    @Override
    public String returnUUID_SERVICE() {
        return "";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return "";
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "";
    }

    @Override
    public void parserReceiverData(String data) {
        BleLog.e(TAG, "onCharacteristicChanged: " + data);
    }


    @Override
    public void connectDeviceState(int deviceState) {
        // The base class handles the state before the callback sees it.
        super.connectDeviceState(deviceState);

        mBC401BT_Device_4_CallBack.allDeviceState(deviceState);

        if (9 == deviceState) {
            // The write runs on a new thread so connectDeviceState returns without waiting on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] write = new byte[]{};
                    toWrite(write);
                }
            }).start();
        }
    }

    public interface BC401BT_Device_4_CallBack {

        void allDeviceState(int state);

        void value(String URO, String PRO, String GLU, String KET, String BIL, String BLD
                , String VC, String SG, String LEU, String NIT, String PH);

    }
}
