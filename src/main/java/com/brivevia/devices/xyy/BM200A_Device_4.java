/*
 * Decodes a five-byte pulse-oximeter stream received over BLE and reports each reading and each
 * connection state to a caller-supplied callback. Each received chunk goes to the inherited
 * parserReceiverData. After that, startParserData starts one background thread, but only while the
 * inherited mStop flag is true. That thread pulls bytes one at a time through getData until mStop
 * is set again. The inherited mPause flag makes it sleep in one-second steps and drops any frame
 * finished while paused.
 */
package com.brivevia.devices.xyy;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDevice;

public class BM200A_Device_4 extends BLEDevice {

    private BM200A_Device_4_CallBack mBM200A_Device_4_CallBack;

    public BM200A_Device_4(Activity mActivity, BM200A_Device_4_CallBack mBM200A_Device_4_CallBack) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mBM200A_Device_4_CallBack = mBM200A_Device_4_CallBack;
    }

    @Override
    public boolean returnHexData() {
        return false;
    }

    @Override
    public String returnUUID_SERVICE() {
        return "";
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return "";
    }

    @Override
    public void connectDeviceState(int connectState) {
        super.connectDeviceState(connectState);
        // Every state is forwarded unchanged to the callback once the base class has handled it.
        mBM200A_Device_4_CallBack.allDeviceState(connectState);
    }

    @Override
    public void parserReceiverData(byte[] data) {
        super.parserReceiverData(data);
        startParserData();
    }

    private void startParserData() {
        // mStop doubles as the no-parser-running flag: clearing it here makes later calls skip
        // thread creation, so a single reader consumes the byte stream.
        if (mStop) {
            mStop = false;
            mDataThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!mStop) {
                        if (mPause) {
                            SystemClock.sleep(1000);
                            continue;
                        }
                        int spo2_1 = getData();
                        // A byte with bit 7 set marks the start of a frame; any other byte is
                        // discarded until one appears.
                        if ((spo2_1 & 0x80) == 0x80) {
                            int[] spo2_data = new int[5];
                            spo2_data[0] = spo2_1;
                            // following bytes of a frame have the high bit cleared
                            for (int i = 1; i < spo2_data.length; i++) {
                                int temp = getData();
                                // A byte with bit 7 set in this position is still consumed, but
                                // its slot stays 0, so the frame keeps its five-slot shape without
                                // resynchronising.
                                if ((temp & 0x80) == 0) {
                                    spo2_data[i] = temp;
                                }
                            }
                            if (mPause) {
                                continue;
                            }
                            int PR = spo2_data[4];
                            int SpO2 = spo2_data[3];
                            // Bit 6 of byte 2 becomes bit 7 of SpO2; e.g. byte 2 = 0x45 and byte 3
                            // = 0x10 give 0x10 | 0x80 = 144.
                            SpO2 |= (spo2_data[2] & 0x40) << 1;
                            float PI = (spo2_data[0] & 0x0f);
                            boolean IPR = (spo2_data[0] & 0x40) == 0x40;
                            boolean search = (spo2_data[0] & 0x20) == 0x20;
                            // Byte 2 carries the probe-off flag in bit 4 and the bar value in its
                            // low nibble, while PI is the low nibble of the first byte.
                            boolean probeoff = (spo2_data[2] >> 4 & 0x01) == 1;
                            int pulse = spo2_data[1];
                            int barvalue = spo2_data[2] & 0x0f;
                            // This runs on the parser thread, so any UI work in the callback needs
                            // its own hand-off.
                            mBM200A_Device_4_CallBack.OnGetSpO2ParamAndWave(String.valueOf(PR), String.valueOf(SpO2),
                                    String.valueOf(PI), probeoff, pulse, barvalue);
                        }
                    }
                }
            });
            mDataThread.start();
        }
    }

    /**
     * allDeviceState is called on the thread that reports the state, while OnGetSpO2ParamAndWave
     * is always called on the parser thread.
     */
    public interface BM200A_Device_4_CallBack {
        void allDeviceState(int connectState);

        void OnGetSpO2ParamAndWave(String PR, String SpO2, String PI, boolean probeoff, int pulse, int barvalue);
    }
}
