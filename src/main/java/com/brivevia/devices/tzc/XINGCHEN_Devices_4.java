/*
 * Sends a user-profile command to a body-fat scale on connection state 9 and turns its 20-byte
 * notifications into eight metrics delivered on the UI thread. connectDeviceState forwards every
 * state, then builds the command from the values set by setParams. setParams must therefore be
 * called before the connection reaches that state for the profile to be sent. parserReceiverData
 * drops a string equal to the previous one, and disConnected clears that memory.
 */
package com.brivevia.devices.tzc;

import android.app.Activity;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;

public class XINGCHEN_Devices_4 extends BLEDeviceNow {

    private IXINGCHEN_Devices_4_Callback mIXINGCHEN_Devices_4_Callback;

    private int mSex = 0;
    private int mAge = 25;
    private int mHeight = 175;
    private int mWaistline = 80;
    private int mHip = 90;

    /**
     * The last parsed notification, used to skip repeats. Both fields are reset to null on
     * disconnect, so the first frame of a new session is always parsed.
     */
    private String mPre_Rec_Data = null;
    private String mCur_Rec_Data = null;

    public interface IXINGCHEN_Devices_4_Callback {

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

    public XINGCHEN_Devices_4(Activity mActivity, IXINGCHEN_Devices_4_Callback IXINGCHEN_Devices_4_Callback) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mIXINGCHEN_Devices_4_Callback = IXINGCHEN_Devices_4_Callback;

    }


    @Override
    public void connect(String mac) {
        super.connect(mac);
    }

    /**
     * Each value is sent as a single byte, so it must be 0-255 to arrive unchanged; a larger value
     * keeps only its low 8 bits.
     */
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
        mPre_Rec_Data = null;
        mCur_Rec_Data = null;
    }


    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);
        mIXINGCHEN_Devices_4_Callback.allDeviceState(state);
        if (9 == state) {
            byte[] order = new byte[7];

            order[0] = (byte) 0xa5;
            order[1] = (byte) mSex;
            order[2] = (byte) mAge;
            order[3] = (byte) mHeight;
            order[4] = (byte) mWaistline;
            order[5] = (byte) mHip;
            // The checksum is the XOR of the first six bytes. With the defaults (sex 0, age 25,
            // height 175, waist 80, hip 90), the command is A5 00 19 AF 50 5A 19.
            order[6] = (byte) (order[0] ^ order[1] ^ order[2] ^ order[3] ^ order[4] ^ order[5]);

            toWrite(order);
        }
    }

    @Override
    public void parserReceiverData(String data) {
        BleLog.e(TAG, "onCharacteristicChanged: " + data);
        mCur_Rec_Data = data;
        // Calling equals on the new string copes with the null mPre_Rec_Data of the first call.
        if (mCur_Rec_Data.equals(mPre_Rec_Data)) {
            return;
        }
        mPre_Rec_Data = mCur_Rec_Data;
        BleLog.e(TAG, "start parser rec data : " + mCur_Rec_Data);
        startParserRecData(mCur_Rec_Data);
    }

    private void startParserRecData(final String rec_Data) {


        // The frame layout matches SDIC_Devices_4: exactly 20 tokens, big-endian byte pairs, bytes
        // 6-7 skipped and visceral fat in tenths. Strings of any other length are ignored without
        // a report.
        String[] s = rec_Data.split(" ");
        if (s.length != 20) {
            return;
        }
        final String weightKg = String.valueOf(Integer.parseInt(s[2] + s[3], 16) / 100f);
        final String fat = String.valueOf(Integer.parseInt(s[4] + s[5], 16) / 10f);
        final String moisture = String.valueOf(Integer.parseInt(s[8] + s[9], 16) / 10f);
        final String muscle = String.valueOf(Integer.parseInt(s[10] + s[11], 16) / 10f);
        final String bone = String.valueOf(Integer.parseInt(s[12] + s[13], 16) / 10f);
        final String actMetabolism = String.valueOf(Integer.parseInt(s[14] + s[15], 16));
        final String visceralFat = String.valueOf(Integer.parseInt(s[16], 16) / 10f);
        final String physicalAge = String.valueOf(Integer.parseInt(s[17], 16));


        // Decoding happens on the notification thread, and only the callback call is posted to the
        // UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIXINGCHEN_Devices_4_Callback.value(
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
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return "0000fff1-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_SERVICE() {
        return "0000fff0-0000-1000-8000-00805f9b34fb";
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

}
