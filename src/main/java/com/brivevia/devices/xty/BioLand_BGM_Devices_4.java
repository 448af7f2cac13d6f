/*
 * Decodes fixed-length notification packets from a BLE meter into one value delivered on the UI
 * thread. On one connection state it also writes two timestamped command packets, each built by
 * getSystemdate with a checksum byte.
 */
package com.brivevia.devices.xty;

import android.app.Activity;
import android.os.SystemClock;
import android.text.format.Time;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;

public class BioLand_BGM_Devices_4 extends BLEDeviceNow {

    private BIOLAND_BGM_Devices_4_Callback mBIOLAND_BGM_Devices_4_Callback;

    public BioLand_BGM_Devices_4(Activity mActivity, BIOLAND_BGM_Devices_4_Callback mBIOLAND_BGM_Devices_4_Callback) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mBIOLAND_BGM_Devices_4_Callback = mBIOLAND_BGM_Devices_4_Callback;
    }

    @Override
    public void disConnected() {
        super.disConnected();
    }

    @Override
    public void connectDeviceState(final int deviceState) {
        super.connectDeviceState(deviceState);
        // Only state 9 starts the writes. They run on a new thread, so the 500 ms and 1500 ms
        // sleeps never block the caller, and the callback below fires without waiting for them.
        if (deviceState == 9) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(500);
                    // 依次发送命令 0x00 和 0x03，均带当前时间
                    toWrite(getSystemdate((byte) 0x5A, (byte) 0x0A, (byte) 0X00));
                    SystemClock.sleep(1500);
                    toWrite(getSystemdate((byte) 0x5A, (byte) 0x0A, (byte) 0X03));
                }
            }).start();
        }
        mBIOLAND_BGM_Devices_4_Callback.allDeviceState(deviceState);
    }

    @Override
    public void parserReceiverData(String strFrom) {
        BleLog.e(TAG, "onCharacteristicChanged: " + strFrom);
        // 35 characters is exactly twelve two-digit bytes joined by single spaces; packets of any
        // other length are only logged.
        if (strFrom.length() == 35) {
            String[] values = strFrom.split(" ");
            // 第 9、10 字节为小端序的血糖值
            final String valueHex = values[10] + values[9];
            // The division is done in float before formatting. Bytes 9 and 10 of "5a" and "00"
            // give 0x005a = 90, and 90 / 18 = 5.0.
            final String result = stringDoubleValueWithModeAndDigit(
                    ((float) Integer.valueOf(valueHex, 16) / 18), true, 1);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBIOLAND_BGM_Devices_4_Callback.GLUValue(result);
                }
            });
        }
    }

    @Override
    public String returnUUID_SERVICE() {
        return "00001000-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "00001002-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return "00001001-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public boolean returnParserDataIsAddSpace() {
        return true;
    }

    @Override
    public boolean returnIsParserDataWithASCII() {
        return false;
    }

    // 生成带当前时间的命令包，第 9 字节为校验和
    public static byte[] getSystemdate(byte head, byte len, byte cmd) {
        Time time = new Time();
        time.setToNow();
        // len sets both the array size and byte 1. A len below 10 would make the write to index 9
        // fail.
        byte[] temp1 = new byte[len];
        byte sum = 0;
        int i = 0;
        temp1[0] = head;
        temp1[1] = len;
        temp1[2] = cmd;
        // Time.month is zero-based, hence the +1.
        temp1[3] = (byte) (time.year - 2000);
        temp1[4] = (byte) (time.month + 1);
        temp1[5] = (byte) time.monthDay;
        temp1[6] = (byte) time.hour;
        temp1[7] = (byte) time.minute;
        temp1[8] = (byte) time.second;
        // Index 9 is still zero here, so the sum covers bytes 0–8. The byte sum wraps, so bytes
        // totalling 300 give 44 and a checksum of 46.
        while (i < temp1.length) {
            sum += temp1[i];
            i++;
        }
        temp1[9] = (byte) (sum + 2);
        return temp1;
    }

    public interface BIOLAND_BGM_Devices_4_Callback {
        void allDeviceState(final int deviceState);

        void GLUValue(final String glu);
    }

}
