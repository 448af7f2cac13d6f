/*
 * Decodes glucose, uric acid and cholesterol readings from a BLE meter, using BLEDeviceNow for the
 * connection and buffering. Notifications from characteristic ff02 reach parserReceiverData, which
 * passes them to the base class and then makes sure a decoding thread runs. That thread pulls
 * values with getData, decodes only the middle 13 of every 39 and reports through
 * GUC_1_Devices_4_Callback.
 */
package com.brivevia.devices.xty;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.bt4.HexUtil;

/**
 * 血糖尿酸血脂仪：
 * GUC-1
 * BT4协议
 */

public class GUC_1_Devices_4 extends BLEDeviceNow {
    private GUC_1_Devices_4_Callback mIGUC_1_Devices_4_Callback;

    public GUC_1_Devices_4(Activity activity, GUC_1_Devices_4_Callback callback) {
        super(activity);
        mActivity = activity;
        mIGUC_1_Devices_4_Callback = callback;
    }

    @Override
    public String returnUUID_SERVICE() {
        return "0000ff12-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "0000ff02-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        // No write characteristic; the meter is only listened to.
        return null;
    }

    @Override
    public boolean returnHexData() {
        return false;
    }

    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);
        mIGUC_1_Devices_4_Callback.allDeviceState(state);
    }

    @Override
    public void parserReceiverData(byte[] value) {
        super.parserReceiverData(value);
        // Starts the decoding thread on the first chunk; later calls see mStop false and return.
        startParserData();
    }

    private void startParserData() {
        if (mStop) {
            mStop = false;
            mDataThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] command = new byte[13];
                    // Each pass consumes 39 values: 13 skipped, 13 decoded, then 13 more skipped
                    // after decoding.
                    while (!mStop) {
                        // While paused, the thread checks again every second without consuming
                        // data.
                        if (mPause) {
                            SystemClock.sleep(1000);
                            continue;
                        }
                        for (int i = 0; i < 13; i++) {
                            getData();
                        }
                        for (int i = 0; i < 13; i++) {
                            command[i] = (byte) getData();
                        }
                        // A pause that began during the reads discards the 13 collected values
                        // instead of reporting them.
                        if (mPause) {
                            continue;
                        }
                        analyseToken(command);
                        for (int i = 0; i < 13; i++) {  //命令解析完成，数据全部读掉
                            getData();
                        }
                    }
                }
            });
            mDataThread.start();
        }
    }

    /**
     * First byte 0x5a or 0xa5 reports an out-of-range low or high result. Otherwise the top two
     * bits of byte 1 pick the kind, and its low six bits with byte 2 form a 14-bit value: bytes
     * 0x40 and 0x5a give kind 1 and value 90, reported as glucose 9.0.
     */
    private void analyseToken(byte[] receiverDataByte) {
        BleLog.e(TAG, String.format("command: %s", HexUtil.formatHexString(receiverDataByte, true)));
        if (receiverDataByte[0] == (byte) 0x5a) {
            mIGUC_1_Devices_4_Callback.onLowValue("Lo");       //超低value
        } else if (receiverDataByte[0] == (byte) 0xa5) {
            mIGUC_1_Devices_4_Callback.onHighValue("Hi");      //超高value
        } else {
            byte type = (byte) ((receiverDataByte[1] >> 6) & 0x03);
            // The hex round trip reads byte 2 as unsigned, 0 to 255, so 0xff adds 255 rather than
            // -1.
            String hex = String.format("%02x", receiverDataByte[2]);
            int low = Integer.valueOf(hex, 16);
            float rawValue = ((receiverDataByte[1] & 0x3F) << 8) + low;
            if (type == 0x01) {     //血糖
                mIGUC_1_Devices_4_Callback.onGLUValue(String.valueOf(rawValue / 10f));
            } else if (type == 0x02) {   //尿酸
                mIGUC_1_Devices_4_Callback.onUAValue(String.valueOf(rawValue));
            } else {    //胆固醇
                mIGUC_1_Devices_4_Callback.onCHOLValue(String.valueOf(rawValue / 100f));
            }
        }
    }

    public interface GUC_1_Devices_4_Callback {
        void allDeviceState(int state);

        void onGLUValue(String GLUStr);          //血糖检测结果

        void onUAValue(String UAStr);

        void onCHOLValue(String CHOLStr);

        void onLowValue(String LowValueStr);

        void onHighValue(String HighValueStr);
    }

}
