/*
 * Drives a pulse oximeter over BLE: it picks the service and characteristic UUIDs for the selected
 * model, sends periodic writes after connecting, and decodes frames that start with 0xAA 0x55 into
 * callbacks. When state 2 arrives, connectDeviceState copies one of three UUID sets into the
 * fields the getters return; on state 9 it starts a writer thread. Received data feeds the
 * inherited buffer, and startParserData starts one reader thread that finds frames byte by byte
 * and hands each to analyseToken, which dispatches on its command and subcommand bytes. The
 * inherited mStop and mPause flags are shared by the reader and the periodic writer.
 */
package com.brivevia.devices.xyy;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDevice;

public class PC60B5_Device_4 extends BLEDevice {

    private PC60B5_Device_4_CallBack mPC60B5_Device_4_CallBack;

    /**
     * Selects which UUID set connectDeviceState installs; the first constant is the default.
     */
    public enum PC60B5_Device_4_Type {
        PC60B5_Device_4_Type_60B5_60NW1_100H,//默认值 60B5 60NW1 100H
        PC60B5_Device_4_Type_100NW,      //100NW
        PC60B5_Device_4_Type_66B_60NW         //66B 60NW
    }

    /**
     * These are the active UUIDs returned by the getters; they are overwritten from one of the
     * three sets below only when state 2 is reported.
     */
    private String UUID_SERVICE = "";
    private String UUID_NOTIFY_CCHARACTERISTIC = "";
    private String UUID_WRITE_CHARACTERISTIC = "";

    private String UUID_SERVICE_100NW = "";
    private String UUID_NOTIFY_CCHARACTERISTIC_100NW = "";
    private String UUID_WRITE_CHARACTERISTIC_100NW = "";

    private String UUID_SERVICE_66B = "";
    private String UUID_NOTIFY_CCHARACTERISTIC_66B = "";
    private String UUID_WRITE_CHARACTERISTIC_66B = "";

    private String UUID_SERVICE_COMMON = "";
    private String UUID_NOTIFY_CCHARACTERISTIC_COMMON = "";
    private String UUID_WRITE_CHARACTERISTIC_COMMON = "";

    private PC60B5_Device_4_Type mDeviceType = PC60B5_Device_4_Type.PC60B5_Device_4_Type_60B5_60NW1_100H;

    public PC60B5_Device_4(Activity mActivity, PC60B5_Device_4_CallBack mPC60B5_Device_4_CallBack) {
        super(mActivity);
        this.mPC60B5_Device_4_CallBack = mPC60B5_Device_4_CallBack;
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
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return UUID_NOTIFY_CCHARACTERISTIC;
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return UUID_WRITE_CHARACTERISTIC;
    }

    @Override
    public void connectDeviceState(int connectState) {
        super.connectDeviceState(connectState);
        // The UUID set is chosen at state 2, so setDeviceType has to be called before that state
        // is reported, or the previously selected type's UUIDs stay in use.
        if (connectState == 2) {
            if (mDeviceType == PC60B5_Device_4_Type.PC60B5_Device_4_Type_100NW) {
                UUID_SERVICE = UUID_SERVICE_100NW;
                UUID_NOTIFY_CCHARACTERISTIC = UUID_NOTIFY_CCHARACTERISTIC_100NW;
                UUID_WRITE_CHARACTERISTIC = UUID_WRITE_CHARACTERISTIC_100NW;
            } else if (mDeviceType == PC60B5_Device_4_Type.PC60B5_Device_4_Type_66B_60NW) {
                UUID_SERVICE = UUID_SERVICE_66B;
                UUID_NOTIFY_CCHARACTERISTIC = UUID_NOTIFY_CCHARACTERISTIC_66B;
                UUID_WRITE_CHARACTERISTIC = UUID_WRITE_CHARACTERISTIC_66B;
            } else if (mDeviceType == PC60B5_Device_4_Type.PC60B5_Device_4_Type_60B5_60NW1_100H) {
                UUID_SERVICE = UUID_SERVICE_COMMON;
                UUID_NOTIFY_CCHARACTERISTIC = UUID_NOTIFY_CCHARACTERISTIC_COMMON;
                UUID_WRITE_CHARACTERISTIC = UUID_WRITE_CHARACTERISTIC_COMMON;
            }
        } else if (connectState == 9) {
            // The writes run on their own thread so the sleeps don't block the caller: four writes
            // two seconds apart, then a loop that writes every three seconds.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(2000);
                    toWrite(new byte[]{});
                    SystemClock.sleep(2000);
                    toWrite(new byte[]{});
                    SystemClock.sleep(2000);
                    toWrite(new byte[]{});
                    SystemClock.sleep(2000);
                    toWrite(new byte[]{});
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This loop runs only while mStop is false, so if mStop is true when
                            // it is first reached, it exits without writing. While paused it keeps
                            // waking but skips the write.
                            while (!mStop) {
                                SystemClock.sleep(3000);
                                if (mPause) {
                                    continue;
                                }
                                toWrite(new byte[]{});
                            }
                        }
                    }).start();
                }
            }).start();
        }
        // Every state, including 2 and 9, reaches the callback after the handling above, so the
        // UUIDs are already switched when the callback sees state 2.
        mPC60B5_Device_4_CallBack.allDeviceState(connectState);
    }

    /**
     * The new type takes effect only at the next state-2 report.
     */
    public void setDeviceType(PC60B5_Device_4_Type mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    @Override
    public void parserReceiverData(byte[] data) {
        super.parserReceiverData(data);
        startParserData();
    }

    /**
     * synchronized makes the check-and-clear of mStop atomic across concurrent calls on this
     * object, so this method starts a single reader thread.
     */
    private synchronized void startParserData() {
        if (mStop) {
            mStop = false;
            mDataThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 111111111 marks val_1 as empty because no byte can have that value; it is
                    // read fresh only on the first pass and afterwards holds the previous byte.
                    int val_1 = 111111111;
                    int val_2;
                    while (!mStop) {
                        if (mPause) {
                            SystemClock.sleep(1000);
                            continue;
                        }

                        if (val_1 == 111111111) {
                            val_1 = getData();
                        }
                        val_2 = getData();

                        // val_1 and val_2 form a two-byte sliding window; e.g. the stream 0x12
                        // 0xAA 0x55 first compares (0x12, 0xAA), shifts, then matches (0xAA,
                        // 0x55).
                        if (val_1 == 0xaa && val_2 == 0x55) {
                            int cmd = getData();
                            int len = getData();
                            // The frame array holds the header, cmd and len followed by len
                            // further bytes, so len 6 gives a 10-element array. val_1 stays 0xAA
                            // afterwards, which still lets a header that follows directly match on
                            // its second comparison.
                            int[] data = new int[len + 4];
                            data[0] = 0xaa;
                            data[1] = 0x55;
                            data[2] = cmd;
                            data[3] = len;
                            for (int i = 4; i < data.length; i++) {
                                data[i] = getData();
                            }
                            // A frame completed while paused is read off the stream but not
                            // decoded.
                            if (mPause) {
                                continue;
                            }
                            analyseToken(data);
                            continue;
                        }
                        val_1 = val_2;
                    }
                }
            });
            mDataThread.start();
        }
    }

    /**
     * data[2] is the command and data[4] the subcommand; each branch checks the array length
     * before indexing, and any unknown command or subcommand is ignored.
     */
    private void analyseToken(int[] data) {
        switch (data[2]) {
            case 0x0f: {
                if (data.length < 5) {
                    break;
                }
                int sub_cmd = data[4];
                switch (sub_cmd) {
                    case 1: {
                        if (data.length < 11) {
                            break;
                        }
                        String spo2 = String.format("", data[5]);//血氧值
                        // The pulse rate is little-endian over data[6] and data[7]: 0x48 and 0x00
                        // give 72.
                        String pulse = String.format("", ((data[7] << 8) | data[6]));//脉率
                        // PI is sent multiplied by ten, so 25 becomes 2.5.
                        String pi = String.format("", (float) (data[8] * 0.1));//PI*10
                        int flag = (data[9] & 0x2) >> 1;
                        boolean Pulseflag = (flag == 1);//脉率搜索标志 1：在搜索 0：稳定
                        // The top two bits of data[10] plus one give a status from 1 to 4; e.g.
                        // 0x40 gives 2.
                        String pStatus = String.format("", ((data[10] >> 6) & 0x3) + 1);//探头状态 //1：正常工作 2：探头未插入 3：PPG信号太小 4：SpO2信号太小
                        // The probe status is passed as the fifth argument.
                        mPC60B5_Device_4_CallBack.OnGetSpO2Param(spo2, pulse, pi, Pulseflag, pStatus);
                        break;
                    }
                    case 2:
                        // Each byte from index 5 up to, but not including, the frame's last byte
                        // is one wave sample. For example, 0x9A yields finger 1, value 26 and
                        // value2 3, passed in the order value, finger, value2.
                        for (int i = 5; i < data.length - 1; i++) {
                            int finger = (data[i] & 0x80) >> 7;
                            int value = (data[i] & 0x7F);
                            int value2 = value / 8;
                            mPC60B5_Device_4_CallBack.OnGetSpO2Wave(value, finger, value2);
                        }
                        break;
                    case 3: {
                        if (data.length < 8) {
                            break;
                        }
                        // Each version is split into the high and low nibble of one byte. The
                        // product ID is built from the code points between index 7 and the last
                        // byte, giving an empty string for an 8-element frame.
                        String hard_Version = String.format("", (data[5] & 0xf0) >> 4, (data[5] & 0x0f));
                        String soft_Version = String.format("", (data[6] & 0xf0) >> 4, (data[6] & 0x0f));
                        String product_id = new String(data, 7, data.length - 1 - 7);
                        mPC60B5_Device_4_CallBack.OnGetDeviceVer(hard_Version, soft_Version, product_id);
                        break;
                    }
                    case 0x21: {
                        if (data.length < 6) {
                            break;
                        }
                        int WorkingStatus = data[5];
                        if (WorkingStatus == 1) {
                            if (data.length < 10) {
                                break;
                            }
                            int SignalScale = data[6];
                            int AlarmInfo = data[7];
                            int SpO2 = data[8];
                            int PR = data[9];

                            // Rows are indexed by AlarmInfo, with the Chinese text in column 0 and
                            // the English text in column 1.
                            String[][] resultSC = {{"脉搏节律未见异常", "No irregularity found"},// 0
                                    {"", "Suspected a little fast pulse"}, {"疑似脉率过快", "Suspected fast pulse"}, {"疑似阵发性脉率过快", "Suspected short run of fast pulse"},// 3
                                    {"", "Suspected a little slow pulse"}, {"疑似脉率过缓", "Suspected slow pulse"}, {"", "Suspected occasional short pulse interval"},// 6
                                    {"", "Suspected irregular pulse interval"},// 7
                                    {"疑似脉率稍快伴有偶发脉搏间期缩短", "Suspected fast pulse with short pulse interval"},// 8
                                    {"疑似脉率稍缓伴有偶发脉搏间期缩短", "Suspected slow pulse with short pulse interval"},// 9
                                    {"疑似脉率稍缓伴有脉搏间期不规则", "Suspected slow pulse with irregular pulse interval"},// 10
                                    {"", "Poor signal. Measure again"},};// 11

                            String strs[] = null;
                            String strsC = null;
                            String strsE = null;
                            // Text is looked up only for signal scale 4; for any other scale both
                            // strings stay null. An AlarmInfo of 0xFF is mapped to 11, the last
                            // row, and any value outside 0 to 11 also leaves both strings null.
                            // The callback receives the remapped AlarmInfo.
                            if (SignalScale == 4) {// 无效测量
                                if (AlarmInfo == 0xFF) {
                                    AlarmInfo = 11;
                                }
                                if (AlarmInfo >= 0 && AlarmInfo < resultSC.length) {
                                    strs = resultSC[AlarmInfo];
                                    strsC = strs[0];
                                    strsE = strs[1];
                                }
                            }
                            mPC60B5_Device_4_CallBack.OnWorkingStatus(WorkingStatus, SignalScale, AlarmInfo, SpO2, PR, strsC, strsE);
                        } else {
                            // Any working status other than 1 reports zeros and null texts,
                            // whatever else the frame holds.
                            mPC60B5_Device_4_CallBack.OnWorkingStatus(WorkingStatus, 0, 0, 0, 0, null, null);
                        }
                    }
                    break;

                    default:
                        break;
                }
                break;
            }
            // Subcommand 1 of command 0xF0 carries a two-byte hardware version split into four
            // nibbles, a one-byte software version, and the product ID from index 8 up to the last
            // byte.
            case 0xf0: {
                if (data.length < 5) {
                    break;
                }
                int sub_cmd = data[4];
                switch (sub_cmd) {
                    case 1: {
                        if (data.length < 9) {
                            break;
                        }
                        String hard_Version = String.format("", (data[5] & 0xf0) >> 4, (data[5] & 0x0f),
                                (data[6] & 0xf0) >> 4, (data[6] & 0x0f));
                        String soft_Version = String.format("", (data[7] & 0xf0) >> 4, (data[7] & 0x0f));
                        String product_id = new String(data, 8, data.length - 1 - 8);
                        mPC60B5_Device_4_CallBack.OnGetDeviceVer(hard_Version, soft_Version, product_id);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * allDeviceState is called on the thread reporting the connection state, and the decoding
     * methods on the reader thread.
     */
    public interface PC60B5_Device_4_CallBack {
        void allDeviceState(int connectState);

        void OnGetSpO2Param(String SpO2, String PulseRate, String PerfusionIndex, boolean PulseSearch, String
                PlethysSize);

        void OnGetSpO2Wave(int Pulse, int barValue, int pStatus);

        void OnGetDeviceVer(String hardware, String software, String productID);

        void OnWorkingStatus(int WorkingStatus, int SignalScale, int AlarmInfo, int SpO2, int PR, String chinese, String english);
    }
}
