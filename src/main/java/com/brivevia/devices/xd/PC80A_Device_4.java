/*
 * Each notification goes to super.parserReceiverData, and then startParserData makes sure a
 * reading thread is running. That thread pulls bytes with getData, hunts for the a5 dd header,
 * reads one whole frame and, unless paused, decodes it in analyseFrame. Decoded samples and
 * results reach the callback on the UI thread through runOnUiThread. Connection state changes go
 * straight to the callback.
 */
package com.brivevia.devices.xd;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;

/**
 * 心电 PC80A/PC80B over BLE. Frames are read as PC80A_Devices_2 reads them: a5 dd, a length byte,
 * that many payload bytes and one trailing byte. Bytes 7-8 describe the frame: the top bit is the
 * status flag and bits 5-7 (from the top) the type, 001 for 25 wave samples (bytes 9-58, low byte
 * first, 12 bits each) and 010 for a result (heart rate in byte 16, result code in byte 17).
 */
public class PC80A_Device_4 extends BLEDeviceNow {

    private String UUID_SERVICE = "";
    private String UUID_NOTIFY_CCHARACTERISTIC = "";
    private String UUID_WRITE_CHARACTERISTIC = "";

    private PC80A_Device_4_CallBack mCallBack;

    public interface PC80A_Device_4_CallBack {
        //连接状态
        void allDeviceState(int state);

        //心电波形, one sample
        void onEcgWave(int wave, boolean statusFlag);

        //结果; the frame carries no text, so the strings are null
        void onEcgResult(int hr, int resCode, String s, String s1, String s2, String s3, String s4, String s5, String s6);

        void OnGetDeviceVer(String hardVer, String softVer);
    }

    public PC80A_Device_4(Activity activity, PC80A_Device_4_CallBack callBack) {
        super(activity);
        mCallBack = callBack;
    }

    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);
        mCallBack.allDeviceState(state);
    }

    @Override
    public void parserReceiverData(byte[] value) {
        super.parserReceiverData(value);
        startParserData();
    }

    private synchronized void startParserData() {
        // mStop also means no thread is running: a thread starts only while it is true and loops
        // until it is set again. The method is synchronized so that two quick notifications cannot
        // start two threads.
        if (mStop) {
            mStop = false;
            mDataThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // head survives across iterations. On a mismatch the second byte becomes the
                    // next candidate first byte, so in 00 a5 dd the pair 00 a5 fails, a5 moves to
                    // head, and a5 dd then matches.
                    int head = -1;
                    while (!mStop) {
                        if (mPause) {
                            SystemClock.sleep(1000);
                            continue;
                        }
                        if (head == -1) head = getData();
                        int head2 = getData();
                        if (head == 0xA5 && head2 == 0xDD) {
                            int length = getData();
                            // Three header bytes, then length payload bytes, then one trailing
                            // byte; a length of 4 gives 8 entries.
                            int[] frame = new int[3 + length + 1];
                            frame[0] = head;
                            frame[1] = head2;
                            frame[2] = length;
                            for (int i = 3; i < frame.length; i++)
                                frame[i] = getData();
                            head = -1;
                            if (!mPause) analyseFrame(frame);
                        } else {
                            head = head2;
                        }
                    }
                }
            });
            mDataThread.start();
        }
    }

    private void analyseFrame(int[] frame) {
        if (frame.length < 9) {
            BleLog.e(TAG, "analyseFrame: frame too short: " + frame.length);
            return;
        }
        // Byte 8 is the high byte. For frame[7] = 00 and frame[8] = 81, des is 0x8100, the status
        // flag is set, and the structure is 0x81 & 7 = 1.
        int des = frame[8] << 8 | frame[7];
        final boolean statusFlag = (des & 0x8000) != 0;
        int structure = des >> 8 & 0x07;
        if (structure == 1) {
            if (frame.length < 60) return;
            for (int i = 9; i < 59; i += 2) {
                // Low byte first, masked to 12 bits: bytes 34 12 give 0x1234 & 0x0FFF = 0x234 =
                // 564.
                final int wave = (frame[i + 1] << 8 | frame[i]) & 0x0FFF;
                // Each sample gets its own runnable, so the UI thread receives 25 callbacks per
                // wave frame, in order.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallBack.onEcgWave(wave, statusFlag);
                    }
                });
            }
        } else if (structure == 2) {
            if (frame.length < 18) return;
            final int hr = frame[16];
            final int resCode = frame[17];
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onEcgResult(hr, resCode, null, null, null, null, null, null, null);
                }
            });
        }
    }

    @Override
    public boolean returnHexData() {
        return false;
    }

    @Override
    public String returnUUID_SERVICE() {
        return UUID_SERVICE;
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return UUID_WRITE_CHARACTERISTIC;
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return UUID_NOTIFY_CCHARACTERISTIC;
    }
}
