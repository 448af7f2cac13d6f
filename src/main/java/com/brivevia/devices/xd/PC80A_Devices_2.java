/*
 * Receives Bluetooth serial bytes from an ECG device, keeps them as space-separated hex text, cuts
 * out frames that begin with a5 dd, and decodes each frame into waveform samples or a heart-rate
 * result. receiverData appends each chunk to a shared text buffer and calls startParserData. That
 * method starts a framing thread, which moves complete frames into a queue, and a parsing thread,
 * which reads the queue and reports decoded frames to the callback on the UI thread. Both threads
 * poll every 50 ms. stopAndRelease ends them through the generation counter and clears both
 * buffers.
 */
package com.brivevia.devices.xd;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt2.BlueToothClient;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.bt4.HexUtil;
import com.brivevia.devices.xyy.BoWave;
import com.brivevia.devices.xyy.EcgWave;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 心电
 */
@Deprecated
public class PC80A_Devices_2 extends BlueToothClient {
    private static final String TAG = "PC80A_Devices_2";
    private PC80A_Devices_2.IPC80A_Devices_2_Callback mIPC80A_Devices_2_Callback;
    /**
     * Hex text buffer in which each byte occupies three characters, a space and two hex digits;
     * receiverData and the framing thread both lock on this object.
     */
    private StringBuilder mStringBuilder = new StringBuilder("");

    /**
     * FIFO queue of trimmed complete frames, filled by the framing thread and emptied from the
     * head by the parsing thread; access is guarded by its own monitor.
     */
    private ArrayList<String> mStringList = new ArrayList<>();

    /**
     * Set when the framing thread starts, so that later receiverData calls do not start a second
     * one.
     */
    private volatile boolean mIsFilter = false;
    private volatile boolean mIsParser = false;
    /**
     * Each worker thread captures this value at start and exits once it differs.
     */
    private volatile int mGeneration = 0;
    /**
     * Used only to post decoded results onto the UI thread.
     */
    Activity mActivity;


    public PC80A_Devices_2(Activity activity, IPC80A_Devices_2_Callback callback) {
        mActivity = activity;
        mIPC80A_Devices_2_Callback = callback;
    }

    @Override
    public void stopAndRelease() {
        // Advancing the generation and clearing the flags ends both worker loops; the next
        // receiverData call starts new threads.
        mGeneration++;
        mIsFilter = false;
        mIsParser = false;
        synchronized (mStringBuilder) {
            mStringBuilder.setLength(0);
        }
        synchronized (mStringList) {
            mStringList.clear();
        }
        super.stopAndRelease();
    }


    @Override
    protected void receiverData(byte[] receiverBytes, int length) {
        // The leading space makes the text start with " xx", which the framing thread needs: its
        // search for " a5 dd" at index 0 and its fixed character offsets depend on it.
        String builder2 = " " + HexUtil.formatHexString(receiverBytes, length, true);
        synchronized (mStringBuilder) {
            mStringBuilder.append(builder2);
        }
        // Called for every chunk; the two flags keep it from starting more threads while the
        // current ones are running.
        startParserData();
    }

    /**
     * 处理SPP盘公式接收的数据
     */
    private void startParserData() {
        if (!mIsFilter) {
            mIsFilter = true;
            final int generation = mGeneration;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mIsFilter && generation == mGeneration) {
                        synchronized (mStringBuilder) {
                        // Waits for more than 15 characters (five bytes) so the header and length
                        // byte exist before fixed offsets are read.
                        if (mStringBuilder.length() > 15) {
                            //寻找a5 dd
                            int a5ddIndex = mStringBuilder.indexOf(" a5 dd");
                            try {

                                if (a5ddIndex == 0) {
                                    //寻找到 a5 dd
                                    String length = mStringBuilder.substring(7, 9).trim();
                                    BleLog.e(TAG, "length: " + length);
                                    int length1 = Integer.valueOf(length, 16);
                                    int tempEndIndex = -1;
                                    String tempString = "";
                                    try {
                                        // Three header bytes take 9 characters, each payload byte
                                        // takes 3, and one trailing byte takes 3 more. For
                                        // example, length 0c (12) gives 9 + 36 + 3 = 48
                                        // characters, which is 16 bytes.
                                        tempEndIndex = 9 + length1 * 2 + length1 + 3;
                                        tempString = mStringBuilder.substring(0, tempEndIndex);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        // If the frame is still incomplete, substring throws, the
                                        // buffer stays untouched and the loop retries.
                                        continue;
                                    }
                                    synchronized (mStringList) {
                                        mStringList.add(tempString.trim());
                                    }
                                    BleLog.e(TAG, "截取:" + tempString);
                                    // Removing the frame leaves the next header, if any, at index
                                    // 0 for the next pass.
                                    mStringBuilder.delete(0, tempEndIndex);
                                    BleLog.e(TAG, "剩余:" + mStringBuilder.toString());

                                } else if (a5ddIndex > 0) {
                                    // Drops bytes before the header so the next pass finds it at
                                    // index 0.
                                    mStringBuilder.delete(0, a5ddIndex);
                                    BleLog.e(TAG, "a5ddIndex > 0 删除之后:" + mStringBuilder.toString());
                                } else {
                                    // With no header anywhere the buffer is discarded, except a
                                    // trailing a5 that may begin the next header.
                                    BleLog.e(TAG, "不存在' a5 dd, 也就是 a5 33进行删除'");

                                    BleLog.e(TAG, "不存在' a5 dd, 也就是 a5 33进行删除->之前: " + mStringBuilder.toString());

                                    //不存在' a5 dd, 也就是 a5 33进行删除
                                    mStringBuilder.delete(0, mStringBuilder.toString().endsWith(" a5") ? mStringBuilder.length() - 3 : mStringBuilder.length());

                                    BleLog.e(TAG, "不存在' a5 dd, 也就是 a5 33进行删除->之后: " + mStringBuilder.toString());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        }
                        // Sleeps outside the lock so receiverData can append in the meantime.
                        SystemClock.sleep(50);
                    }
                }
            }).start();
        }


        /**
         * 处理字符串
         */
        if (!mIsParser) {
            mIsParser = true;
            final int generation = mGeneration;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mIsParser && generation == mGeneration) {
                        if (!isStringListEmpty()) {
                            //从头部拿去数据
                            String mTempString;
                            String[] tokens;
                            try {
                                synchronized (mStringList) {
                                    mTempString = mStringList.remove(0);
                                }
                                // Trimming leaves tokens[0] as a5, tokens[1] as dd and tokens[2]
                                // as the length, with one byte per token.
                                tokens = mTempString.split(" ");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                continue;
                            }
                            // The descriptor read below needs tokens 7 and 8.
                            if (tokens.length < 9) {
                                BleLog.e(TAG, "parserReceiverData: frame too short: " + mTempString);
                                continue;
                            }
                            int length = Integer.valueOf(tokens[2], 16);
                            BleLog.e(TAG, "parserReceiverData: length: " + length);

                            // Puts token 8 before token 7, so the later byte becomes the
                            // high-order part of the 16-bit descriptor.
                            String ecgDes = tokens[8] + tokens[7];//感应器的描述
                            BleLog.e(TAG, "parserReceiverData: ecgDes: " + ecgDes);

                            String ecgDesBinary = HexUtil.hexStringToBinary(ecgDes);
                            BleLog.e(TAG, "parserReceiverData: ecgDesBinary: " + ecgDesBinary);
                            // The first binary character is the status flag, and characters 5–7
                            // select the payload kind: 000 means no data, 001 means waveform and
                            // 010 means result.
                            final boolean status_flag = String.valueOf(ecgDesBinary.charAt(0)).equals("1");
                            final String ECG_data_structure = ecgDesBinary.substring(5, 8);
                            BleLog.e(TAG, "parserReceiverData: status_flag: " + status_flag + " ECG_data_structure: " + ECG_data_structure);


                            if ("000".equals(ECG_data_structure)) {
                                BleLog.e(TAG, "000: 不包含任何有效数据");

                            } else if ("001".equals(ECG_data_structure)) {
                                BleLog.e(TAG, "001: 心电波形");
                                if (tokens.length < 60) {
                                    BleLog.e(TAG, "parserReceiverData: wave frame too short: " + mTempString);
                                    continue;
                                }
                                //心电波形
                                EcgWave ecgWave = new EcgWave();
                                List<BoWave> list = new ArrayList<>();

                                // Steps through token pairs (9,10) up to (57,58), giving 25
                                // samples per frame.
                                for (int i = 9, j = 10; (i < 59) && (j < 60); i += 2, j += 2) {

                                    String dotString = tokens[j] + tokens[i];
                                    String dotBinary = HexUtil.hexStringToBinary(dotString);
                                    // Keeps the low 12 bits. For example, tokens 34 and 12 give
                                    // "1234", whose bits 0001001000110100 yield 001000110100,
                                    // which is 564.
                                    String sampleBits = dotBinary.substring(4, 16);

                                    int code = Integer.valueOf(sampleBits, 2);
                                    list.add(new BoWave(code, false));
                                }

                                ecgWave.data = list;

                                // Callbacks are delivered on the UI thread, not on this worker.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIPC80A_Devices_2_Callback.onEcgWave(ecgWave, status_flag);
                                    }
                                });

                            } else if ("010".equals(ECG_data_structure)) {
                                //结果
                                BleLog.e(TAG, "010: 心电结果");
                                if (tokens.length < 18) {
                                    BleLog.e(TAG, "parserReceiverData: result frame too short: " + mTempString);
                                    continue;
                                }

                                // Heart rate and result code are single hex bytes; for example, 48
                                // gives 72.
                                final int hr = Integer.valueOf(tokens[16], 16);
                                final int resCode = Integer.valueOf(tokens[17], 16);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIPC80A_Devices_2_Callback.onEcgResult(hr, resCode, null);
                                    }
                                });
                            }

                        }
                        SystemClock.sleep(50);
                    }
                }
            }).start();
        }


    }

    private boolean isStringListEmpty() {
        synchronized (mStringList) {
            return mStringList.isEmpty();
        }
    }

    @Override
    protected void sendDataMessage() {

    }

    @Override
    protected UUID getUuId() {
        // Standard Serial Port Profile UUID used for the RFCOMM connection.
        return UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    @Override
    public void allDeviceState(int state) {
        // Forwarded on the caller's thread, unlike the ECG callbacks, which are posted to the UI
        // thread.
        mIPC80A_Devices_2_Callback.allDeviceState(state);
    }


    /**
     * Receiver of connection state and decoded ECG data; the wave and result methods are invoked
     * on the UI thread.
     */
    public interface IPC80A_Devices_2_Callback {
        //连接状态
        void allDeviceState(int state);

        //结果
        void onEcgResult(int hr, int resCode, String data);

        //心电波形
        void onEcgWave(EcgWave ecgWave, boolean status_flag);

    }
}
