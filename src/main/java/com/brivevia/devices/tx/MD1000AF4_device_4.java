/*
 * Driver for a BLE fetal heart device built on BLEDeviceNow: it forwards connection states to its
 * callback and, whenever data arrives, makes sure a parsing thread is running. That thread takes
 * bytes from the inherited getData, searches for a two-byte start marker, reads a fixed 58-byte
 * frame, drops frames whose last byte is not 85, and decodes the rest with AudioCompress into 100
 * samples for fhrValueAndAudio. mStop, mPause and mDataThread are inherited state shared with the
 * base class.
 */
package com.brivevia.devices.tx;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;

public class MD1000AF4_device_4 extends BLEDeviceNow {

    private MD1000AF4_device_4_CallBack mMD1000AF4_device_CallBack;

    private AudioCompress mAudioCompress;

    public MD1000AF4_device_4(Activity activity, MD1000AF4_device_4_CallBack mMD1000AF4_device_CallBack) {
        super(activity);
        this.mActivity = activity;
        this.mMD1000AF4_device_CallBack = mMD1000AF4_device_CallBack;
        this.mAudioCompress = new AudioCompress();
    }

    @Override
    public void release() {
        super.release();
        mAudioCompress = null;

    }

    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);

        mMD1000AF4_device_CallBack.allDeviceState(state);
    }

    @Override
    public void parserReceiverData(byte[] data) {
        // This override reads nothing from data itself; bytes reach the parser later through
        // getData.
        super.parserReceiverData(data);
        startParserData();
    }

    /**
     * 压缩方案
     */
    private void startParserData() {
        // mStop doubles as a not-running flag: a thread starts only while it is true, and it is
        // cleared before the start, so later calls skip this block while the thread runs.
        if (mStop) {
            mStop = false;
            mDataThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] frame = new byte[58];
                    // -128 means no candidate first marker byte is held; the next pass loads one.
                    byte data = -128;
                    while (!mStop) {
                        if (mPause) {
                            SystemClock.sleep(1000);
                        } else {
                            if (data == -128) {
                                data = (byte) getData();
                            }

                            byte temp = (byte) getData();
                            // A frame starts with -1 followed by -86; on a mismatch the second
                            // byte becomes the new candidate, so a run such as -1, -1, -86 still
                            // matches on its last two bytes.
                            if ((data == (byte) (-1)) && (temp == (byte) (-86))) {
                                frame[0] = data;
                                frame[1] = temp;

                                for (int i = 2; i < 58; i++) {
                                    temp = (byte) getData();
                                    frame[i] = temp;
                                }
                                // Reset so the next search loads a fresh first byte after this
                                // frame.
                                data = -128;
                                if (!mPause) {
                                    // A frame whose last byte is not 85 is dropped, and the marker
                                    // search resumes with the next byte.
                                    if (frame[57] != (byte) 85) {
                                        continue;
                                    }
                                    short[] sounddata = new short[100];
                                    int end = frame.length;

                                    // The size decode_frame returns is passed on together with the
                                    // whole 100-element array.
                                    int totalsize = mAudioCompress.decode_frame(frame, sounddata, end);

                                    mMD1000AF4_device_CallBack.fhrValueAndAudio(totalsize, sounddata);
                                }
                            } else {
                                data = temp;
                            }
                        }
                    }
                }
            });

            mDataThread.start();
        }

    }


    @Override
    public boolean returnHexData() {
        return false;
    }

    @Override
    public String returnUUID_SERVICE() {
        return "00005500-D102-11E1-9B23-00025B00A5A5";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return "00005502-D102-11E1-9B23-00025B00A5A5";
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "00005501-D102-11E1-9B23-00025B00A5A5";
    }

    public interface MD1000AF4_device_4_CallBack {
        /**
         * 回调所有设备状态
         */
        void allDeviceState(int type);

        /**
         * Called on the parsing thread, once for each frame that passes the end-byte check.
         */
        void fhrValueAndAudio(int totalSize, short[] data);
    }
}
