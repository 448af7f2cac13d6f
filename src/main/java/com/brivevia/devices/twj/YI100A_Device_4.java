/*
 * Reads a value from a Bluetooth LE device whose notifications arrive as ASCII text. Every "C" is
 * removed from the text, and the rest goes unchanged to the callback on the UI thread.
 */
package com.brivevia.devices.twj;

import android.app.Activity;
import android.text.TextUtils;

import com.brivevia.devices.bt4.BLEDeviceNow;

public class YI100A_Device_4 extends BLEDeviceNow{
    private YI100A_Device_4_CallBack mYI100A_Device_4_CallBack;
    public interface  YI100A_Device_4_CallBack{
        void value(String value);
        void allDeviceState(int deviceState);
    }
    public YI100A_Device_4(Activity activity, YI100A_Device_4_CallBack mYI100A_Device_4_CallBack){
        super(activity);
        mActivity = activity;
        this.mYI100A_Device_4_CallBack = mYI100A_Device_4_CallBack;
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "cdeacb81-5235-4c07-8846-93a37ee6b86d";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        // No write characteristic is returned, and nothing in this class writes to the device.
        return null;
    }

    @Override
    public String returnUUID_SERVICE() {
        return "cdeacb80-5235-4c07-8846-93a37ee6b86d";
    }

    @Override
    public void connectDeviceState(int deviceState) {
        super.connectDeviceState(deviceState);
        mYI100A_Device_4_CallBack.allDeviceState(deviceState);
    }

    @Override
    public void parserReceiverData(final String data) {
                // C36.6
        if (!TextUtils.isEmpty(data)){
            // All "C" characters are removed, not just a leading one. Any other text, such as a
            // unit or spaces, is passed on as received.
            final String value = data.replace("C","");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mYI100A_Device_4_CallBack.value(value);
                }
            });

        }
    }

    @Override
    public boolean returnIsParserDataWithASCII() {
        // Data is taken as ASCII text here, unlike the hex notifications the other devices read.
        return true;
    }

    @Override
    public boolean returnParserDataIsAddSpace() {
        return true;
    }
}
