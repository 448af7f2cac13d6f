/*
 * Decodes a body-fat scale's notifications, which arrive as space-separated hex byte strings, and
 * reports eight body metrics on the UI thread. parserReceiverData logs each string and first
 * passes it to startParserRecData, which reports only 20-byte frames. It then keeps 59- and
 * 56-character strings in fields and decodes weight, BMI and other metrics from them; these fields
 * are logged but not passed to the callback. toWrite sends bytes to a chosen characteristic of the
 * 0xFFF0 service.
 */
package com.brivevia.devices.tzc;

import android.app.Activity;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;
import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;

public class SDIC_Devices_4 extends BLEDeviceNow {

    /**
     * This callback is dereferenced without a null check, so a null callback fails on the first
     * state change.
     */
    private SDIC_Devices_4_Callback mSDIC_Devices_4_Callback;
    float weightRec;//体重 公斤
    float bmi;//BMI
    float zhifangRate;//脂肪率
    int neizanglevel;//内脏等级
    float jirouRate;//肌肉量
    int bmr;//基础代谢
    int gugeRate;//骨量
    float waterRate;//水分
    int physicalAge;//身体年龄
    float dbzRate;//蛋白质

    private int mSex = 0;
    private int mAge = 25;
    private int mHeight = 175;
    private int mWaistline = 80;
    private int mHip = 90;

    public interface SDIC_Devices_4_Callback {

        //返回脂肪值
        void value(String weightKg,
                   String fat,
                   String moisture,
                   String muscle,
                   String bone,
                   String actMetabolism,
                   String visceralFat,
                   String physicalAge
        );

        //allDeviceState
        void allDeviceState(int state);
    }

    public SDIC_Devices_4(Activity mActivity, SDIC_Devices_4_Callback SDIC_Devices_4_Callback) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mSDIC_Devices_4_Callback = SDIC_Devices_4_Callback;
    }


    @Override
    public void connect(String mac) {
        super.connect(mac);
    }

    public void setParams(int sex, int age, int height, int waistline, int hip) {
        mSex = sex;
        mAge = age;
        mHeight = height;
        mWaistline = waistline;
        mHip = hip;
    }

    @Override
    public void disConnected() {
        super.disConnected();
    }


    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);
        mSDIC_Devices_4_Callback.allDeviceState(state);
    }

    /**
     * These hold the last notification of each recognised length. At three characters per byte
     * minus the final space, 59 characters is 20 bytes and 56 is 19 bytes.
     */
    private String mStr_Packet1;
    private String mStr_Packet2;

    @Override
    public void parserReceiverData(String data) {
        BleLog.e(TAG, "data: " + data);
        startParserRecData(data);
        int length = data.length();
        // A 59-character string also splits into 20 tokens, so startParserRecData has already
        // reported this frame. This branch only refreshes weightRec and bmi.
        if (length == 59) {
            mStr_Packet1 = data;
            // Byte i starts at character 3*i, so substring(39, 44) is bytes 13 and 14 as "XX YY".
            // Removing the space leaves a big-endian hex pair: "17 70" becomes 0x1770 = 6000, or
            // 60.0 kg.
            weightRec = Integer.valueOf(mStr_Packet1.substring(39, 44).replace(" ", ""), 16) / 100.0f;
            bmi = Integer.valueOf(mStr_Packet1.substring(45, 50).replace(" ", ""), 16) / 10.0f;
        } else if (length == 56) {
            mStr_Packet2 = data;
            // This line reads only byte 2 (characters 6 and 7) as a single byte; the fields below
            // are the byte pairs 5-6 through 17-18. Integer.valueOf throws NumberFormatException
            // if a slice is not hex.
            zhifangRate = Integer.valueOf(mStr_Packet2.substring(6, 8).replace(" ", ""), 16) / 10.0f;
            neizanglevel = Integer.valueOf(mStr_Packet2.substring(15, 20).replace(" ", ""), 16);
            jirouRate = Integer.valueOf(mStr_Packet2.substring(21, 26).replace(" ", ""), 16) / 10.0f;
            bmr = Integer.valueOf(mStr_Packet2.substring(27, 32).replace(" ", ""), 16);
            gugeRate = Integer.valueOf(mStr_Packet2.substring(33, 38).replace(" ", ""), 16);
            waterRate = Integer.valueOf(mStr_Packet2.substring(39, 44).replace(" ", ""), 16) / 10.0f;
            physicalAge = Integer.valueOf(mStr_Packet2.substring(45, 50).replace(" ", ""), 16);
            dbzRate = Integer.valueOf(mStr_Packet2.substring(51, 56).replace(" ", ""), 16) / 10.0f;

            BleLog.e(TAG, "weightRec: " + weightRec);
            BleLog.e(TAG, "bmi: " + bmi);
            BleLog.e(TAG, "zhifangRate: " + zhifangRate);
            BleLog.e(TAG, "neizanglevel: " + neizanglevel);
            BleLog.e(TAG, "jirouRate: " + jirouRate);
            BleLog.e(TAG, "bmr: " + bmr);
            BleLog.e(TAG, "gugeRate: " + gugeRate);
            BleLog.e(TAG, "waterRate: " + waterRate);
            BleLog.e(TAG, "physicalAge: " + physicalAge);
            BleLog.e(TAG, "dbzRate: " + dbzRate);
        }
    }

    private void startParserRecData(final String mData) {

        // Only 20-token strings are decoded. The 19-byte frame, and any other length, returns here
        // without a report.
        String[] s = mData.split(" ");
        if (s.length != 20) {
            return;
        }
        // Two-byte values are big-endian, with s[2] high and s[3] low: "17 70" gives 6000 / 100 =
        // 60.0 kg. Bytes 6 and 7 are skipped, and metabolism and physical age are reported
        // unscaled.
        final String weightKg = String.valueOf(Integer.parseInt(s[2] + s[3], 16) / 100f);
        final String fat = String.valueOf(Integer.parseInt(s[4] + s[5], 16) / 10f);
        final String moisture = String.valueOf(Integer.parseInt(s[8] + s[9], 16) / 10f);
        final String muscle = String.valueOf(Integer.parseInt(s[10] + s[11], 16) / 10f);
        final String bone = String.valueOf(Integer.parseInt(s[12] + s[13], 16) / 10f);
        final String actMetabolism = String.valueOf(Integer.parseInt(s[14] + s[15], 16));
        final String visceralFat = String.valueOf(Integer.parseInt(s[16], 16) / 10f);
        final String physicalAge = String.valueOf(Integer.parseInt(s[17], 16));


        // Values are computed on the calling thread, and only the callback is posted to the UI
        // thread. That is why the results are captured as final locals.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDIC_Devices_4_Callback.value(
                        weightKg,
                        fat,
                        moisture,
                        muscle,
                        bone,
                        actMetabolism,
                        visceralFat,
                        physicalAge
                );
            }
        });
    }

    @Override
    public String returnUUID_SERVICE() {
        return "0000fff0-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return "0000fff1-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "0000fff4-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public boolean returnParserDataIsAddSpace() {
        return true;
    }

    @Override
    public boolean returnIsParserDataWithASCII() {
        return false;
    }


    private BleWriteCallback mBleWriteCallback2 = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            BleLog.e(TAG, "onWriteSuccess");
        }

        @Override
        public void onWriteFailure(BleException exception) {
            BleLog.e(TAG, "onWriteFailure： " + exception.getDescription());
        }
    };

    /**
     * Writes to mBleDevice under the service UUID, using the caller's characteristic. The result
     * is only logged, through mBleWriteCallback2.
     */
    public void toWrite(byte[] hex, String uuid_write) {
        BleManager.getInstance().write(
                mBleDevice,
                returnUUID_SERVICE(),
                uuid_write,
                hex,
                mBleWriteCallback2);
    }
}
