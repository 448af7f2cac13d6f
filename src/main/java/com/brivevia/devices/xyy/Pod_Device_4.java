/*
 * Decodes the notification stream of a Bluetooth LE device that reports SpO2, pulse rate,
 * waveform, temperature and version data, and hands the results to a Pod_Device_4_CallBack. When
 * the connection state reaches 2, connectDeviceState picks the active service, notify and write
 * UUIDs from mDeviceType. On state 9 it starts timed writes, and it disconnects if no data has
 * arrived. Each parserReceiverData call passes data to the parent class and starts one parser
 * thread if none is running. That thread finds the 0xAA 0x55 header, builds an int frame and
 * passes it to analyseToken, which branches on the frame id and subtype. The mStop, mPause,
 * mReceivedData and mDataThread members belong to the parent class and are shared between the
 * threads here.
 */
package com.brivevia.devices.xyy;

import android.app.Activity;
import android.os.SystemClock;

import com.clj.fastble.BleManager;
import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;

public class Pod_Device_4 extends BLEDeviceNow {
    /**
     * These three fields are the active UUID set returned by the returnUUID_* getters.
     * connectDeviceState overwrites them with one of the per-type sets below when the state value
     * is 2.
     */
    private String UUID_SERVICE = "";
    private String UUID_NOTIFY_CCHARACTERISTIC = "";
    private String UUID_WRITE_CHARACTERISTIC = "";

     private String UUID_SERVICE_60F = "";
     private String UUID_NOTIFY_CCHARACTERISTIC_60F = "";
     private String UUID_WRITE_CHARACTERISTIC_60F = "";

     private String UUID_SERVICE_66B = "";
     private String UUID_NOTIFY_CCHARACTERISTIC_66B = "";
     private String UUID_WRITE_CHARACTERISTIC_66B = "";

     private String UUID_SERVICE_POD = "";
     private String UUID_NOTIFY_CCHARACTERISTIC_POD = "";
     private String UUID_WRITE_CHARACTERISTIC_POD = "";

    /**
     * With this default, state 2 loads the _POD UUID set unless setDeviceType has been called
     * earlier.
     */
    private Pod_Device_4_Type mDeviceType = Pod_Device_4_Type.Pod_Device_4_Type_P0D_68B_60NW1_AP20;
    /**
     * Row index is the result code from a 0x21 working-status frame; column 0 is read as
     * resultSC_Zh and column 1 as resultSC_En. Row 11 is also used when the device sends 0xFF.
     */
    private String[][] resultSC = new String[][]{
            {"脉搏节律未见异常", "No irregularity found"},
            {"", "Suspected a little fast pulse"},
            {"疑似脉率过快", "Suspected fast pulse"},
            {"疑似阵发性脉率过快", "Suspected short run of fast pulse"},
            {"", "Suspected a little slow pulse"},
            {"疑似脉率过缓", "Suspected slow pulse"},
            {"", "Suspected occasional short pulse interval"},
            {"", "Suspected irregular pulse interval"},
            {"疑似脉率稍快伴有偶发脉搏间期缩短", "Suspected fast pulse with short pulse interval"},
            {"疑似脉率稍缓伴有偶发脉搏间期缩短", "Suspected slow pulse with short pulse interval"},
            {"疑似脉率稍缓伴有脉搏间期不规则", "Suspected slow pulse with irregular pulse interval"},
            {"", "Poor signal. Measure again"}
    };

    /**
     * 构造函数
     */
    public Pod_Device_4(Activity activity, Pod_Device_4_CallBack Pod_Device_4_CallBack) {
        super(activity);
        // The stored callback is called without a null check in connectDeviceState and
        // analyseToken, so it must not be null.
        this.mPC60B5_Device_4_CallBack = Pod_Device_4_CallBack;
    }

    public interface Pod_Device_4_CallBack {
        void allDeviceState(int stateValue);

        void OnGetSpO2Param(String SpO2, String PR, String PI, boolean probeOff, String signalQuality);

        void OnGetSpO2Wave(int wave, int noProbe, int SignalStrength);

        void OnGetDeviceVer(String hardVer, String softVer, String sn);

        void OnWorkingStatus(
                int workingStatus,
                int detectStatus,
                int resultSC,
                int mHR,
                int mPVC,
                String resultSC_Zh,
                String resultSC_En);

        void onSP20TempValue(int channel, String temp);

        void onAP20Wave(int ecg, int resp);

        void onAP20Params(int resp);

    }

    /**
     * 设备类型枚举
     */
    public enum Pod_Device_4_Type {
        Pod_Device_4_Type_P0D_68B_60NW1_AP20,///AP20
        Pod_Device_4_Type_60F,
        Pod_Device_4_Type_66B_60NW_SP20///SP20
    }

    /**
     * 回调接口
     */
    private Pod_Device_4_CallBack mPC60B5_Device_4_CallBack;

    @Override
    public String returnUUID_SERVICE() {
        return UUID_SERVICE;
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return UUID_NOTIFY_CCHARACTERISTIC;
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return UUID_WRITE_CHARACTERISTIC;
    }

    @Override
    public void connectDeviceState(int stateValue) {
        super.connectDeviceState(stateValue);
        // Only the three known device types change the UUIDs; for any other state the previously
        // chosen set stays in place.
        if (stateValue == 2) {
            if (this.mDeviceType == Pod_Device_4_Type.Pod_Device_4_Type_60F) {
                UUID_SERVICE = UUID_SERVICE_60F;
                UUID_NOTIFY_CCHARACTERISTIC = UUID_NOTIFY_CCHARACTERISTIC_60F;
                UUID_WRITE_CHARACTERISTIC = UUID_WRITE_CHARACTERISTIC_60F;
            }  else  if (this.mDeviceType == Pod_Device_4_Type.Pod_Device_4_Type_66B_60NW_SP20) {
                UUID_SERVICE = UUID_SERVICE_66B;
                UUID_NOTIFY_CCHARACTERISTIC = UUID_NOTIFY_CCHARACTERISTIC_66B;
                UUID_WRITE_CHARACTERISTIC = UUID_WRITE_CHARACTERISTIC_66B;
            }else  if (this.mDeviceType == Pod_Device_4_Type.Pod_Device_4_Type_P0D_68B_60NW1_AP20) {
                 UUID_SERVICE = UUID_SERVICE_POD;
                 UUID_NOTIFY_CCHARACTERISTIC = UUID_NOTIFY_CCHARACTERISTIC_POD;
                 UUID_WRITE_CHARACTERISTIC = UUID_WRITE_CHARACTERISTIC_POD;
            }
        } else if (stateValue == 9) {
            // The outer thread returns without waiting for the inner one. The inner thread keeps
            // writing every 2000 ms until mPause becomes true, while the outer one writes at about
            // 1 s, 3 s, 5 s and 7 s and then checks for data.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    while (!mPause) {
                                        SystemClock.sleep(2000);
                                        toWrite(new byte[]{});
                                    }
                                }
                            }
                    ).start();
                    SystemClock.sleep(1000);
                    toWrite(new byte[]{});

                    SystemClock.sleep(2000);
                    toWrite(new byte[]{});
                    SystemClock.sleep(2000);
                    toWrite(new byte[]{});
                    SystemClock.sleep(2000);
                    toWrite(new byte[]{});

                    // The check runs about 7000 ms after state 9 (1000 + 3 × 2000). If nothing has
                    // arrived by then and the device is not paused, notifications on the active
                    // UUIDs are stopped and the device is disconnected.
                    if (!mReceivedData && !mPause) {
                        BleLog.e(TAG, String.format(""));

                        if (mBleDevice != null || mBtAddress != null) {
                            BleManager.getInstance().stopNotify(mBleDevice, returnUUID_SERVICE(), returnUUID_NOTIFY_CCHARACTERISTIC());
                            BleManager.getInstance().mx_disconnect(mBleDevice);
                        }
                    }
                }
            }).start();
        }
        // This is reported for every state, after the UUID switch for state 2. For state 9 it
        // fires before the background writes have finished.
        mPC60B5_Device_4_CallBack.allDeviceState(stateValue);
    }

    /**
     * Has effect only if called before the state-2 event, because that is when the UUID set is
     * copied.
     */
    public void setDeviceType(Pod_Device_4_Type mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    /**
     * 实现父类方法，继承处理父类接收返回的数据流
     */
    @Override
    public void parserReceiverData(byte[] value) {
        super.parserReceiverData(value);
        // Runs on every incoming packet, but startParserData only creates a thread while mStop is
        // true.
        startParserData();
    }

    private synchronized void startParserData() {
        // The method is synchronized and clears mStop before starting the thread, so concurrent
        // packets cannot start a second parser.
        if (mStop) {
            mStop = false;
            mDataThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 111111111：尚未读取数据头
                    int mLastHeaderToken = 111111111;
                    while (!mStop) {
                        if (mPause) {
                            SystemClock.sleep(1000);
                            continue;
                        }
                        /*获取到数据头*/
                        if (mLastHeaderToken == 111111111)
                            mLastHeaderToken = getData();
                        int mHeaderToken2 = getData();
                        // A frame has the form 0xAA, 0x55, id, payload length, then that many
                        // payload values, each taken by one getData() call.
                        if (mLastHeaderToken == 0xAA && mHeaderToken2 == 0x55) {
                            int mIdToken = getData();
                            int mDataLength = getData();
                            /* 4：mLastHeaderToken+mHeaderToken2+mIdToken+mDataLength*/
                            int[] lArray = new int[4 + mDataLength];
                            lArray[0] = mLastHeaderToken;
                            lArray[1] = mHeaderToken2;
                            lArray[2] = mIdToken;
                            lArray[3] = mDataLength;
                            for (int i = 4; i < lArray.length; i++)
                                lArray[i] = getData();
                            // During a pause the frame is still read from the stream but dropped,
                            // so the parser stays aligned to frame boundaries.
                            if (!mPause) analyseToken(lArray);
                        } else {
                            // Slides the window by one value. For the input 0x12 0xAA 0x55, the
                            // pair (0x12, 0xAA) fails, 0xAA becomes the first token, and the next
                            // 0x55 completes the header.
                            mLastHeaderToken = mHeaderToken2;
                        }
                    }
                }
            });
            mDataThread.start();
        }
    }

    /**
     * 一帧帧数据的解析，外面为原始帧首命令分析的内容。此处反馈的为原始字节
     */
    private void analyseToken(int[] value) {
        // Index 4 is the subtype read by every branch, so a frame with an empty payload is
        // ignored.
        if (value.length < 5) return;
        switch (value[2]) {
            case 0x0F: {//////////////////////////////////////////////////////////////////运行状态信息0x0F
                switch (value[4]) {
                    case 0x01: {////////////////////////////血氧参数////////
                        if (value.length < 11) break;
                        String spo2 = String.format("", value[5]);
                        // The pulse rate is little-endian: value[6] = 0x48 and value[7] = 0x00
                        // give 72.
                        String pr = String.format("", value[7] << 8 | value[6]);
                        // The perfusion index is in tenths, so 25 gives 2.5.
                        String pi = String.format("", (float) (value[8] * 0.1));
                        // Bit 1 of value[9] marks a probe-off state; 0x02 gives true.
                        boolean probeOff = (value[9] & 0x02) >> 1 == 1;
                        // Takes the top two bits of value[10] and adds 1, giving 1 to 4; 0xC0
                        // gives 4.
                        String signalQuality = String.format("", (value[10] >> 6 & 0x03) + 1);
                        mPC60B5_Device_4_CallBack.OnGetSpO2Param(spo2, pr, pi, probeOff, signalQuality);
                    }
                    break;
                    case 0x02: {////////////////////////////血氧波形////////
                        // 最后一个字节不是波形数据
                        for (int i = 5; i < value.length - 1; i++) {
                            // Bit 7 flags a missing probe and the low seven bits are the sample.
                            // For 0x85, noProbe = 1 and wave = 5. The strength is wave / 8, so 127
                            // gives 15.
                            int noProbe = (value[i] & 0x80) >> 7;
                            int wave = value[i] & 0x7F;
                            int signalStrength = wave / 8;
                            mPC60B5_Device_4_CallBack.OnGetSpO2Wave(wave, noProbe, signalStrength);
                        }
                    }
                    break;
                    case 0x03: {////////////////////////////设备信息////////
                        if (value.length < 8) break;
                        String hardware_version = String.format(
                                "",
                                (value[5] & 0xF0) >> 4, value[5] & 0x0F
                        );
                        String software_version = String.format(
                                "",
                                (value[6] & 0xF0) >> 4, value[6] & 0x0F
                        );
                        // Uses the String(int[] codePoints, offset, count) constructor, taking
                        // every element from index 7 up to, but not including, the last one as
                        // code points.
                        String sn_number = new String(value, 7, value.length - 1 - 7);
                        mPC60B5_Device_4_CallBack.OnGetDeviceVer(hardware_version, software_version, sn_number);
                    }
                    break;
                    case 0x21: {////////////////////////////工作状态及结果////////
                        if (value.length < 6) break;
                        int workingStatus = value[5];
                        if (workingStatus == 0x01) {
                            // Indices 6 to 9 are read only when workingStatus is 0x01; any other
                            // status is reported with zeros and null texts.
                            if (value.length < 10) break;
                            int detectStatus = value[6];
                            int resultSC = value[7];
                            String resultSC_Zh = null;
                            String resultSC_En = null;
                            if (detectStatus == 0x04) {//////已完成测量////////
                                // An invalid result, 0xFF, is mapped to row 11 of the table. Codes
                                // outside 0 to 11 keep their raw value and leave both texts null.
                                if (resultSC == 0xFF) {/////结果无效////////
                                    resultSC = 11;
                                }
                                if (resultSC >= 0 && resultSC < this.resultSC.length) {
                                    resultSC_Zh = this.resultSC[resultSC][0];
                                    resultSC_En = this.resultSC[resultSC][1];
                                }
                            }
                            int mHR = value[8];
                            int mPVC = value[9];
                            mPC60B5_Device_4_CallBack.OnWorkingStatus(workingStatus, detectStatus, resultSC, mHR, mPVC, resultSC_Zh, resultSC_En);
                        } else {
                            mPC60B5_Device_4_CallBack.OnWorkingStatus(workingStatus, 0, 0, 0, 0, null, null);
                        }
                    }
                    break;
                }
            }
            break;
            case 0x2D: {//////////////////////////////////////////////////////////////////AP20
                switch (value[4]) {
                    case 0x01:
                        if (value.length < 9) break;
                        // Each value is the sum of two payload values added together, not a byte
                        // combined by shifting.
                        int oxy = value[5] + value[6];
                        int ob1 = value[7] + value[8];
                        mPC60B5_Device_4_CallBack.onAP20Wave( oxy,  ob1);
                        break;
                    case 0x02:
                        if (value.length < 6) break;
                        int din = value[5];
                        mPC60B5_Device_4_CallBack.onAP20Params( din);
                        break;
                }
                break;
            }
            case 0x3C: {//////////////////////////////////////////////////////////////////测温
                if (0x01 ==  value[4] && value.length >= 8) {
                    int channel = value[5] ;
                    // Big-endian hundredths: 0x0E and 0x2A give 14 × 256 + 42 = 3626, which is
                    // 36.26.
                    float temp = ((value[6] << 8) + value[7]) / 100.0f;
                    // channel & 0x01 keeps only the low bit, so the reported channel is always 0
                    // or 1.
                    mPC60B5_Device_4_CallBack.onSP20TempValue(channel&0x01, stringDoubleValueWithModeAndDigit( temp,false,1));
                }
            }
            break;

            case 0xF0: {//////////////////////////////////////////////////////////////////获取版本
                // This layout differs from the 0x0F/0x03 frame: the hardware version takes two
                // bytes (four nibbles) and the serial starts at index 8, again leaving out the
                // last element.
                if (0x01 == value[4] && value.length >= 9) {
                    String hardware_version = String.format(
                            "",
                            (value[5] & 0xF0) >> 4, value[5] & 0x0F,
                            (value[6] & 0xF0) >> 4, value[6] & 0x0F
                    );
                    String software_version = String.format(
                            "",
                            (value[7] & 0xF0) >> 4, value[7] & 0x0F
                    );
                    String sn_number = new String(value, 8, value.length - 1 - 8);
                    mPC60B5_Device_4_CallBack.OnGetDeviceVer(hardware_version, software_version, sn_number);
                }
            }
            break;
        }
    }

    /**
     * Always answers false to the parent class's query, whatever device type is set.
     */
    @Override
    public boolean returnHexData() {
        return false;
    }
}
