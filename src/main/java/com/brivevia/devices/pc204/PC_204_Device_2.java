/*
 * Client for a device that sends binary frames over Bluetooth. The first received data starts two
 * background loops. One reads bytes through getData, finds the AA 55 header, reads a type byte, a
 * length byte and the body, then hands the frame to analyseToken. The other sends a device-info
 * query every 3 seconds. analyseToken decodes ECG, blood pressure, SpO2, temperature, glucose and
 * device-info frames into callback calls, and both loops follow the inherited mStop and mPause
 * flags.
 */
package com.brivevia.devices.pc204;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt2.BlueToothClient;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PC_204_Device_2 extends BlueToothClient {
    private static final String TAG = "PC_204_Device_2";
    Activity mContext;
    private PC_204_Device_2_CallBack mPC_204_Device_2_CallBack;

    public PC_204_Device_2(Activity context, PC_204_Device_2_CallBack mPC_204_Device_2_CallBack) {
        this.mContext = context;
        this.mPC_204_Device_2_CallBack = mPC_204_Device_2_CallBack;
    }

    @Override
    protected void receiverData(byte[] data, int length) {
        // The base class handles the bytes first; the parser never uses this array and reads its
        // input through getData.
        super.receiverData(data, length);
        startParserData();
    }


    private void startParserData() {
        int startFlag = 0xAA;
        int startFlag2 = 0x55;

        // The loops start only while mStop is true, and clearing it right away makes later calls
        // skip this block until mStop is set again.
        if (mStop) {
            //开两个线程 接收数据 和 周期发送
            {
                mStop = false;
                mDataThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 0x6f marks start1 as not yet read; start2, type and dataLenght are
                        // overwritten before use.
                        int start1 = 0x6f;
                        int start2 = 0x6f;
                        int type = 0x6f;
                        int dataLenght = 0x6f;
                        int[] datas;
                        while (!mStop) {
                            if (mPause) {
                                SystemClock.sleep(1000);
                                continue;
                            }

                            // After the first read, start1 holds the previous byte, giving a
                            // two-byte sliding window: for bytes 12 AA 55, the pair (12, AA)
                            // fails, start1 becomes AA, and (AA, 55) matches.
                            if (start1 == 0x6f) {
                                start1 = getData();
                            }
                            start2 = getData();
                            //连续两字节是AA 55 则为数据头
                            if (start1 == startFlag && start2 == startFlag2) {
                                type = getData();
                                dataLenght = getData();
                                // The array holds the four header values plus dataLenght body
                                // bytes: for a length of 6 it has 10 entries, and entries 4 to 9
                                // are read from the stream.
                                datas = new int[dataLenght + 4];
                                datas[0] = start1;
                                datas[1] = start2;
                                datas[2] = type;
                                datas[3] = dataLenght;
                                for (int i = 4; i < datas.length; i++) {
                                    datas[i] = getData();
                                }
                                //解析数据
                                analyseToken(type, datas);
                                // Skips the start1 shift at the bottom of the loop, so the next
                                // iteration reads a new start2 straight away.
                                continue;
                            }
                            start1 = start2;
                        }
                    }
                });
                mDataThread.start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //循环发送 查询设备信息 每3秒发一次
                        while (!mStop) {
                            if (mPause) {
                                SystemClock.sleep(1000);
                                continue;
                            }
                            searchDeviceInfo();
                            // A paused loop checks again every second, while an active one sends a
                            // query every 3 seconds.
                            SystemClock.sleep(3000);
                        }
                    }
                }).start();
            }
        }
    }



    private void analyseToken(int dataToken, int[] datas) {
        switch (dataToken) {
            case 0x32:
                ArrayList<Integer> mEcgDatas = new ArrayList<>();
                // The sample count is (datas[3] - 5) / 2, and each sample is a big-endian pair
                // from index 6 on. With datas[3] = 9 the pairs are (6,7) and (8,9); samples of
                // 1000 or more are dropped.
                for (int i = 0; i < (datas[3] - 5) * 0.5; i++) {
                    int ecg = 0;
                    ecg = ((datas[2 * i + 6] << 8) | ((datas[2 * i + 7])));
                    if (ecg < 1000)
                        mEcgDatas.add(ecg);
                }
                {
                    boolean endFlag = false;

                    // A non-zero second-to-last byte marks the end of the ECG stream.
                    if (datas[datas.length - 2] != 0) {
                        endFlag = true;
                    }

                    mPC_204_Device_2_CallBack.OnGetECGRealTime(mEcgDatas, endFlag);
                }
                break;
            case 0x33:
                if (datas.length < 8) {
                    break;
                }
                {
                    // Byte 5 becomes the first argument and byte 7 the second; bytes 4 and 6 are
                    // not used.
                    mPC_204_Device_2_CallBack.OnGetECGResult(datas[5], datas[7]);
                }
                break;

            case 0x42:
                if (datas.length < 7) {
                    break;
                }
                {
                    boolean isComponent = false;
                    // Bit 4 of byte 5 is the flag, and its low nibble is the high part of a 12-bit
                    // pressure: datas[5] = 0x11 and datas[6] = 0x20 give true and 0x120 = 288.
                    if (((datas[5] & 0x10) >> 4) == 1) {
                        isComponent = true;
                    }
                    int bp = ((datas[5] & 0x0f) << 8) | datas[6];

                    mPC_204_Device_2_CallBack.OnGetNIBPRealTime(isComponent, bp);
                }
                break;
            case 0x43:
                if (datas.length < 10) {
                    // A short frame still reports, with all four values zero, and returns.
                    mPC_204_Device_2_CallBack.OnGetNIBPResult(0, 0, 0, 0);
                    return;
                }
                {
                    int data1 = (datas[5] << 8) | (datas[6]);
                    int data2 = datas[7];
                    int data3 = datas[8];
                    int data4 = datas[9];
                    // The arguments are not in byte order: byte 8 goes to the second (dbp)
                    // parameter and byte 7 to the third (pulse).
                    mPC_204_Device_2_CallBack.OnGetNIBPResult(data1, data3, data2, data4);
                }

                break;
            case 0x51:
                if (datas.length < 8) {
                    break;
                }
                {
                    // Each nibble of bytes 5 to 7 is a separate digit passed to the date and time
                    // formats.
                    int date1 = (datas[5] & 0xf0) >> 4;
                    int date2 = datas[5] & 0x0f;
                    int date3 = (datas[6] & 0xf0) >> 4;
                    int date4 = datas[6] & 0x0f;
                    String date = String.format("", date1, date2, date3, date4);
                    int time1 = (datas[7] & 0xf0) >> 4;
                    int time2 = datas[7] & 0x0f;

                    String time = String.format("", time1, time2);

                    String BPUnit = "00";
                    int BPState = 0;
                    // A frame of exactly 8 entries has no index 8; the exception is swallowed, so
                    // no device info is reported.
                    try{
                         BPState = datas[8];
                        // Bits 4 and 5 pick the unit code, written as two binary digits, and bits
                        // 0 to 2 plus one give a battery level from 1 to 8. For example, 0x23
                        // gives "10" and level 4.
                        int bpUnitBits = (BPState & 0x30);

                        if (bpUnitBits == 0x00) {
                            BPUnit = "00";
                        } else if (bpUnitBits == 0x10) {
                            BPUnit = "01";
                        } else if (bpUnitBits == 0x20) {
                            BPUnit = "10";
                        }else{
                            BPUnit = "11";
                        }
                        //电量
                        int bpBatery = (BPState & 0x07) + 1;

                        mPC_204_Device_2_CallBack.OnDeviceInfo(date, time, BPUnit, bpBatery);
                    }catch (Exception e){
                    }
                }
                break;
            case 0x52:
                // 每字节低7位为波形值 最高位为标志
                {
                    // There are datas[3] - 2 wave bytes from index 5; each gives a 7-bit value
                    // and, from its top bit, a flag.
                    for (int j = 0; j < datas[3] - 2; j++) {
                        mPC_204_Device_2_CallBack.OnGetSpO2Wave(
                                datas[5 + j] & 0x7f
                                , ((datas[5 + j] & 0x80) >> 7) == 1 ? true : false);
                    }
                }
                break;
            case 0x53:
                if (datas.length < 10) {
                    break;
                }
                {
                    // SpO2 is byte 5, pulse rate is little-endian (byte 7 high, byte 6 low), PI is
                    // byte 8 / 10 (25 gives "2.5"), and the flag is bit 1 of byte 9.
                    mPC_204_Device_2_CallBack.OnGetSpO2Param(
                            String.valueOf(datas[5]), String.valueOf(datas[7] << 8 | datas[6]), String.valueOf((float) datas[8] / 10), (datas[9] & 0b10) != 0);
                }
                break;

            case 0x72:
                if (datas.length < 8) {
                    break;
                }
                {
                    // Bytes 6 and 7 form a big-endian offset: 0x02BC = 700 gives (700 + 3000) /
                    // 100 = 37.0, which is then floored to one decimal.
                    double tmp = (((datas[6] << 8) | datas[7]) + 3000) / 100.0;
                    String mTmpValue = stringDoubleValueWithModeAndDigit(tmp, RoundingMode.FLOOR, 1);
                    mPC_204_Device_2_CallBack.OnGetTmp(mTmpValue);
                }
                break;
            case 0x73:
                if (datas.length < 8) {
                    break;
                }
                {
                    // The four nibbles of bytes 6 and 7 are formatted as text, then parsed as a
                    // Float and turned back into a string.
                    String values = String.format("",
                            (datas[6] >> 4) & 0x0f, (datas[6]) & 0x0f, (datas[7] >> 4) & 0x0f, (datas[7]) & 0x0f);
                    mPC_204_Device_2_CallBack.OnGetGlu(String.valueOf(Float.valueOf(values)));
                }
                break;
        }
    }

    /**
     * /////////////////////////////////////////////////////→发送命令区
     */

    public void setGLUType(int glutype) {
        // Only glutype 1 selects the first command; any other value sends the second.
        if (glutype == 1) {
            sendDataMessage(new byte[]{});
        } else {
            sendDataMessage(new byte[]{});
        }
    }

    public void searchDeviceInfo() {
        // Sent every 3 seconds by the query loop while it is running and not paused.
        sendDataMessage(new byte[]{});
    }


    @Override
    protected UUID getUuId() {
        return UUID.fromString("");
    }

    // 每隔4秒依次发送四条指令
    @Override
    protected void sendDataMessage() {
        // Four commands go out 4 seconds apart on their own thread, so the last one is sent about
        // 16 seconds after the call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(4000);
                sendDataMessage(new byte[]{});
                SystemClock.sleep(4000);
                sendDataMessage(new byte[]{});
                SystemClock.sleep(4000);
                sendDataMessage(new byte[]{});
                SystemClock.sleep(4000);
                sendDataMessage(new byte[]{});
            }
        }).start();
    }


    @Override
    public void allDeviceState(int state) {
        // The base class sees the state change before the callback is told.
        super.allDeviceState(state);
        mPC_204_Device_2_CallBack.allDeviceState(state);
    }


    public interface PC_204_Device_2_CallBack {
        void OnGetECGRealTime(List<Integer> ecgDatas, boolean end);

        void OnGetECGResult(int hr, int st);

        void OnGetNIBPRealTime(boolean isDontEstimated, int bp);

        void OnGetNIBPResult(int sbp, int dbp, int pulse, int mean);

        void OnDeviceInfo(String date, String time, String BPUnit, int BPState);

        void OnGetSpO2Wave(int value, boolean hasSignal);

        void OnGetSpO2Param(String spo2, String pr, String pi, boolean isSearch);

        void OnGetTmp(String tmp);

        void OnGetGlu(String GLU);

        void allDeviceState(int state);

        void OnGetUA(String ua);

        void OnGetCHOL(String chol);
    }
}
