/*
 * Reads glucose records as ASCII text from a BLE meter. parserReceiverData gathers chunks in
 * mStringBuilder, and the first chunk schedules a timer task that keeps trying startParser on the
 * gathered text. startParser finds the record after an "&DZ" token, answers it by writing a fixed
 * 13-byte reply on a separate thread and reports time, device id and glucose. disConnected and
 * connection state 17 cancel the task and empty the buffer, so the next chunk schedules a new one.
 */
package com.brivevia.devices.xty;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 血糖仪：
 * Mission_OGM112
 * 协议类型: BT4.0
 */
public class Mission_OGM112_Devices_4 extends BLEDeviceNow {
    private Mission_OGM112_Devices_4_Callback mMission_OGM112_Devices_4_Callback;

    /**
     * Non-null from the first chunk until disConnected or state 17 clears it; while it is set,
     * chunks are only appended, even after its task has finished.
     */
    Timer mTimerData;
    private StringBuilder mStringBuilder = new StringBuilder("");

    public Mission_OGM112_Devices_4(Activity activity, Mission_OGM112_Devices_4_Callback mission_OGM112_Devices_4_Callback) {
        super(activity);
        mActivity = activity;
        mMission_OGM112_Devices_4_Callback = mission_OGM112_Devices_4_Callback;
    }

    @Override
    public boolean returnHexData() {
        return true;
    }

    @Override
    public String returnUUID_SERVICE() {
        return "11223344-5566-7788-99aa-bbccddeeff00";
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "00004a5b-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return "00004a5b-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public boolean returnIsParserDataWithASCII() {
        return true;
    }

    @Override
    public void disConnected() {
        super.disConnected();
        if (mTimerData != null) {
            mTimerData.cancel();
            mTimerData = null;
        }
        mStringBuilder.setLength(0);
    }

    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);
        // State 17 resets the buffer and the pending task as disConnected does, so the next chunk
        // schedules a fresh parse.
        if (17 == state) {
            if (mTimerData != null) {
                mTimerData.cancel();
                mTimerData = null;
            }
            mStringBuilder.setLength(0);
        }
        mMission_OGM112_Devices_4_Callback.allDeviceState(state);
    }

    @Override
    public void parserReceiverData(String value) {
        BleLog.e(TAG, "receiving: " + value);

        // The first chunk starts one task that waits 1 s. It then re-parses the whole accumulated
        // text every 500 ms until a record parses or mPause is set. It then drops the parsed text,
        // or the whole buffer if mPause ended the loop.
        if (mTimerData == null) {
            // Emptying the buffer here makes each parse cycle begin with the chunk that started
            // it.
            mStringBuilder.setLength(0);
            mTimerData = new Timer();
            mTimerData.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Stays -1 when no record parses, i.e. when mPause ends the loop first.
                    int parsedLength = -1;
                    while (true && !mPause) {
                        SystemClock.sleep(500);
                        String text;
                        synchronized (mStringBuilder) {
                            text = mStringBuilder.toString();
                        }
                        if (startParser(text)) {
                            parsedLength = text.length();
                            break;
                        }
                    }
                    synchronized (mStringBuilder) {
                        if (parsedLength >= 0) {
                            mStringBuilder.delete(0, parsedLength);
                        } else {
                            mStringBuilder.setLength(0);
                        }
                    }
                }
            }, 1000);
        }
        synchronized (mStringBuilder) {
            mStringBuilder.append(value);
        }
    }

    /**
     * Returns true only when a token containing "&DZ" is followed by at least four more tokens; a
     * marker at index 0 needs five or more tokens. The first three tokens after the marker are
     * device id, time and glucose.
     */
    private boolean startParser(String string) {
        BleLog.e(TAG, "parser Data: " + string);
        String[] DZ = string.split(" ");
        int startIndex = -1;
        for (int i = 0; i < DZ.length; i++) {
            if (DZ[i].contains("&DZ")) {
                startIndex = i;
                break;
            }
        }
        if (startIndex != -1) {
            if ((startIndex + 4) <= (DZ.length - 1)) {
                // The reply is written on its own thread, alongside decoding the record on the
                // timer thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] array = new byte[]{
                                0x26, 0x44, 0x31, 0x20, 0x31, 0x20, 0x06, 0x32, 0x37, 0x38, 0x38, 0x34, 0x0d
                        };
                        toWrite(array);
                    }
                }).start();

                String deviceID = DZ[startIndex + 1];
                String time = DZ[startIndex + 2];
                // The time token's first character is skipped; characters 1-10 are two digits each
                // of month, day, year, hour and minute, so the token needs at least 11 characters.
                String month = time.substring(1, 3);
                String day = time.substring(3, 5);
                String year = time.substring(5, 7);
                String hour = time.substring(7, 9);
                String min = time.substring(9, 11);
                String timeStr = "20" + year + "-" + month + "-" + day + " " + hour + ":" + min; //yyyy-MM-dd HH:mm
                // The reading is divided by 18: "108" gives 6.0, then 6.05 before formatting with
                // one digit.
                double GLUValueD = Float.parseFloat(DZ[startIndex + 3]) / 18.0;
                //四舍五入 保留第一位小数这个属于数学问题,换个方式先加0.05在四舍五入
                GLUValueD = GLUValueD + 0.05;
                String GLUValueStr = stringDoubleValueWithModeAndDigit(GLUValueD, false, 1);
                mMission_OGM112_Devices_4_Callback.GLUValue(timeStr, deviceID, GLUValueStr);
                return true;

            }
        }

        return false;
    }

    /**
     * GLUValue is called on the timer's thread, so UI work must be posted to the main thread.
     */
    public interface Mission_OGM112_Devices_4_Callback {

        //血糖结果回调
        void GLUValue(String timeStr, String deviceID, String value);

        void allDeviceState(int state);

    }
}
