/*
 * Sends a fixed 8-byte command to a body-fat scale once the connection reaches state 9, then
 * decodes its 17-byte notifications into weight and body metrics. connectDeviceState sends the
 * command on a new thread and forwards every state to the callback. parserReceiverData skips a
 * string identical to the previous one and decodes only 50-character strings, reporting them
 * directly on the calling thread. BMI is derived from weight and the height given to setParams.
 */
package com.brivevia.devices.tzc;

import android.app.Activity;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;
import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;

public class SDIC_Devices_Electronic_4 extends BLEDeviceNow {

    private SDIC_Devices_Electronic_4_Callback mSDIC_Devices_Electronic_4_Callback;
    float weightRec;//体重 公斤
    float bmi;//BMI
    float zhifangRate;//脂肪率
    int neizanglevel;//内脏等级
    float jirouRate;//肌肉量
    int bmr;//基础代谢
    float gugeRate;//骨量
    float waterRate;//水分
    int physicalAge;//身体年龄
    float dbzRate;//蛋白质

    private int mSex = 0;
    private int mAge = 25;
    private int mHeight = 170;
    private int mWaistline = 80;
    private int mHip = 90;

    public interface SDIC_Devices_Electronic_4_Callback {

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

    public SDIC_Devices_Electronic_4(Activity mActivity, SDIC_Devices_Electronic_4_Callback SDIC_Devices_Electronic_4_Callback) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mSDIC_Devices_Electronic_4_Callback = SDIC_Devices_Electronic_4_Callback;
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

        // The command is sent off the calling thread through the inherited one-argument toWrite.
        // Clearing mStr_Packet1 first lets the first frame after the reconnect through, even if it
        // matches the last frame before it.
        if (state == 9) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mStr_Packet1 = "";
                    toWrite(return_WRITE_COMMAND());
                }
            }).start();
        }
        mSDIC_Devices_Electronic_4_Callback.allDeviceState(state);
    }

    private String mStr_Packet1 = "";

    @Override
    public void parserReceiverData(String data) {
        BleLog.e(TAG, "data: " + data + " length: " + data.length());

        // Consecutive identical strings are reported once. The field starts as "" so the first
        // comparison needs no null check.
        if (mStr_Packet1.equals(data)) {
            return;
        } else {
            mStr_Packet1 = data;
        }
        // At three characters per byte minus the last space, 50 characters is 17 bytes, indices 0
        // to 16.
        if (mStr_Packet1.length() == 50) {
            String[] parts = data.split(" ");
            // byte 3 is parsed but its value is not used
            Integer.valueOf(parts[3], 16);
            // Two-byte fields are big-endian, in tenths: "02 58" is 0x258 = 600, and times 0.1
            // that gives 60.0 kg.
            weightRec = Integer.valueOf(parts[4] + parts[5], 16) * 0.1f;
            // BMI takes mHeight in centimetres. With the default 170, 60.0 / (1.70 * 1.70) is
            // about 20.76. It is stored but not sent to the callback.
            bmi = weightRec / ((mHeight * 0.01f) * (mHeight * 0.01f));
            zhifangRate = Integer.valueOf(parts[6] + parts[7], 16) * 0.1f;
            gugeRate = Integer.valueOf(parts[8], 16) * 0.1f;
            jirouRate = Integer.valueOf(parts[9] + parts[10], 16) * 0.1f;
            neizanglevel = Integer.valueOf(parts[11], 16);
            waterRate = Integer.valueOf(parts[12] + parts[13], 16) * 0.1f;
            // These three are not decoded from the frame and are set to zero, so the callback's
            // physicalAge is always "0".
            bmr = 0;
            physicalAge = 0;
            dbzRate = 0;

            // This runs on whichever thread delivered the notification; nothing posts it to the UI
            // thread. The actMetabolism slot gets bytes 14-15 read straight from parts, not bmr.
            mSDIC_Devices_Electronic_4_Callback.value(
                    String.valueOf(weightRec),
                    String.valueOf(zhifangRate),
                    stringDoubleValueWithModeAndDigit(waterRate, false, 2),
                    stringDoubleValueWithModeAndDigit(jirouRate, false, 2),
                    String.valueOf(gugeRate),
                    String.valueOf(Integer.valueOf(parts[14] + parts[15], 16)),
                    String.valueOf(neizanglevel),
                    String.valueOf(physicalAge)
            );
        }
    }

    /**
     * Returns a new array on each call, so a caller may change it without affecting later
     * commands.
     */
    public byte[] return_WRITE_COMMAND() {
        //FE 03 01 00 AA 19 01 B0 写入数据
        return new byte[]{
                (byte) 0xFE, (byte) 0x03, (byte) 0x01, (byte) 0x00,
                (byte) 0xAA, (byte) 0x19, (byte) 0x01, (byte) 0xB0};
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
     * Writes to a characteristic the caller chooses. connectDeviceState instead uses the inherited
     * one-argument toWrite.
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
