/*
 * Receives ASCII text from a BLE device, rebuilds it into "\r\n"-terminated, comma-separated
 * lines, answers two kinds of line and reports seven measurement strings to a callback.
 * parserReceiverData appends each chunk to a shared buffer and starts two worker threads the first
 * time. The filter thread cuts at most one complete line per second from the buffer into a queue.
 * The parser thread polls that queue every 50 ms: an identification line stores four identity
 * fields and sends a reply, and a report line sends a reply and, on its final record, posts the
 * values on the UI thread. release() bumps a generation counter and clears the worker flags so
 * both loops end.
 */
package com.brivevia.devices.fgn;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedDeque;

public class Breath_Home_Device_4 extends BLEDeviceNow {

    // The BLE callback thread appends and the filter thread cuts, and the filter thread adds
    // lines that the parser thread polls, so both are thread-safe types.
    private StringBuffer mStringBuilder = new StringBuffer("");
    private ConcurrentLinkedDeque<String> mStringList = new ConcurrentLinkedDeque<>();
    private boolean mIsFilter = false;
    private boolean mIsParser = false;
    /**
     * Each worker copies this value when it starts and loops only while its copy still matches, so
     * release() incrementing it stops the old workers even if new ones are started before they
     * next check.
     */
    private volatile int mGeneration = 0;

    private Breath_Home_Device_4_CallBack mBreath_Home_Device_4_CallBack;


    public Breath_Home_Device_4(Activity activity, Breath_Home_Device_4_CallBack breath_Home_Device_4_CallBack) {
        super(activity);
        mActivity = activity;
        mBreath_Home_Device_4_CallBack = breath_Home_Device_4_CallBack;
    }

    /**
     * Profile values echoed only in the identification reply, with defaults 0, 23, 175 and 80;
     * they are read when that reply is built, so setParams must run before the identification line
     * is parsed to take effect.
     */
    private int mSex = 0;
    private int mAge = 23;
    private int mHeight = 175;
    private int mWeight = 80;

    public void setParams(int sex, int age, int height, int weight) {
        mSex = sex;
        mAge = age;
        mHeight = height;
        mWeight = weight;
    }

    @Override
    public void disConnected() {
        super.disConnected();
        // Partial text, queued lines and the stored identity are dropped so that the next session
        // starts empty and the identity is set again by the next identification line.
        mStringBuilder.setLength(0);
        mStringList.clear();
        mType = null;
        mIMEI = null;
        mVersion = null;
        mNunber = null;
    }

    @Override
    public void release() {
        super.release();
        // The generation is bumped before the flags are cleared; a worker notices at its next loop
        // check, which for the filter thread can be up to a second later.
        mGeneration++;
        mIsFilter = false;
        mIsParser = false;
        mStringBuilder.setLength(0);
        mStringList.clear();
        mType = null;
        mIMEI = null;
        mVersion = null;
        mNunber = null;
    }


    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);
        // Only state 1 empties the buffer, so leftover partial text is not joined to the next
        // data; every state, 1 included, is passed on to the callback.
        if (1 == state) {

            mStringBuilder.setLength(0);
        }
        mBreath_Home_Device_4_CallBack.allDeviceState(state);
    }


    @Override
    public void parserReceiverData(String value) {
        // Appending comes first so the workers see the chunk; the call after it starts nothing if
        // both workers already run.
        mStringBuilder.append(value);
        startParserData();
    }

    /**
     * 开始解析数据
     */
    private void startParserData() {
        // Each worker is started only once, guarded by its flag. Only release() clears the flags
        // and bumps the generation to end the loops; disConnected() leaves both threads running.
        if (!mIsFilter) {
            mIsFilter = true;
            final int generation = mGeneration;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mIsFilter && generation == mGeneration) {
                        try {
                            BleLog.e(TAG, "mStringBuilder: " + mStringBuilder.toString());
                            int startIndex = 0;
                            // A missing "\r\n" gives indexOf -1, so endIndex is -1 + 2 = 1 and
                            // fails the check below. Any terminated line is cut, always from the
                            // head of the buffer; the parser ignores lines it does not know.
                            int endIndex = mStringBuilder.indexOf("\r\n") + 2;
                            BleLog.e(TAG, "startIndex: " + startIndex);
                            BleLog.e(TAG, "endIndex: " + endIndex);
                            if (endIndex > 1) {
                                // With buffer "A,1\r\nB", indexOf returns 3, endIndex is 5, the
                                // cut line is "A,1\r\n" with its terminator kept, and "B" stays to
                                // be completed by later chunks.
                                String value = mStringBuilder.subSequence(startIndex, endIndex).toString();
                                BleLog.e(TAG, "截取命令: " + value);
                                // delete returns the builder itself, so line holds the text left
                                // in the buffer after the cut, not the removed line.
                                String line = mStringBuilder.delete(startIndex, endIndex).toString();
                                BleLog.e(TAG, "删除命令: " + line);
                                BleLog.e(TAG, "删除之后: " + mStringBuilder.toString());
                                // Lines are added at the tail and polled from the head, so the
                                // parser handles them in arrival order.
                                mStringList.add(value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only one line is moved per second, so lines that arrive faster wait in
                        // the buffer until later passes.
                        SystemClock.sleep(1000);
                    }
                }
            }).start();
        }
        if (!mIsParser) {
            mIsParser = true;
            final int generation = mGeneration;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mIsParser && generation == mGeneration) {
                        try {
                            if (!mStringList.isEmpty()) {
                                String value = mStringList.pollFirst();
                                BleLog.e(TAG, "开始解析：" + value);
                                // A line with too few fields throws ArrayIndexOutOfBoundsException
                                // here or below; the catch at the end logs it and the line is
                                // lost.
                                String[] split = value.split(",");
                                if ("#db_sk_b1_ip".equals(split[0])) {
                                    BleLog.e(TAG, "type: #db_sk_b1_ip");
                                    /**设备类型*/
                                    mType = split[1];
                                    /**设备序列号*/
                                    mIMEI = split[2];
                                    /**设备版本号*/
                                    mVersion = split[3];
                                    /**编号*/
                                    mNunber = split[4];
                                    // The reply is built from the four fields just stored, so it
                                    // must follow these assignments.
                                    sendCommadMessage(1);
                                } else if ("#db_sk_report_info_b1".equals(split[0])) {
                                    BleLog.e(TAG, "type: #db_sk_report_info_b1");
                                    // The reply is sent before any report field is read, so the
                                    // device is answered even when parsing this line later throws.
                                    sendCommadMessage(2);
                                    /**这段数据里面有几条*/
                                    int total = Integer.valueOf(split[6]);
                                    /**第几条是*/
                                    int currunt = Integer.valueOf(split[7]);
                                    /**测量时间*/
                                    String dateStr = split[8];
                                    /**性别*/
                                    String sex = split[9];
                                    /**年龄*/
                                    String age = split[10];
                                    /**身高*/
                                    String height = split[11];
                                    /**体重*/
                                    String weight = split[12];
                                    /**指标1*/
                                    final String PEF = split[13];
                                    /**指标2*/
                                    final String FEV1 = split[14];
                                    /**指标3*/
                                    final String FVC = split[15];
                                    /**指标4*/
                                    final String MEF75 = split[16];
                                    /**指标5*/
                                    final String MEF50 = split[17];
                                    /**指标6*/
                                    final String MEF25 = split[18];
                                    /**指标7*/
                                    final String MMEF = split[19];
                                    BleLog.e(TAG, "total: " + total);
                                    BleLog.e(TAG, "currunt: " + currunt);
                                    BleLog.e(TAG, "dateStr: " + dateStr);
                                    BleLog.e(TAG, "sex: " + sex);
                                    BleLog.e(TAG, "age: " + age);
                                    BleLog.e(TAG, "height: " + height);
                                    BleLog.e(TAG, "weight: " + weight);
                                    BleLog.e(TAG, "PEF: " + PEF);
                                    BleLog.e(TAG, "FEV1: " + FEV1);
                                    BleLog.e(TAG, "FVC: " + FVC);
                                    BleLog.e(TAG, "MEF75: " + MEF75);
                                    BleLog.e(TAG, "MEF50: " + MEF50);
                                    BleLog.e(TAG, "MEF25: " + MEF25);
                                    BleLog.e(TAG, "MMEF: " + MMEF);

                                    // Only the record whose index equals the total is reported;
                                    // with total 3, records 1 and 2 are only logged and record 3
                                    // reaches the callback.
                                    if (total == currunt) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mBreath_Home_Device_4_CallBack != null) {
                                                    mBreath_Home_Device_4_CallBack.value(PEF, FEV1, FVC, MEF75, MEF50, MEF25, MMEF);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sleeping after every pass, empty or not, caps the parser at about twenty
                        // lines per second.
                        SystemClock.sleep(50);
                    }
                }
            }).start();
        }
    }


    /**
     * Identity fields written by the parser thread from the identification line, echoed in both
     * replies, and cleared by release() and disConnected().
     */
    private String mType = null;
    private String mIMEI = null;
    private String mVersion = null;
    private String mNunber = null;

    /**
     * 回复命令
     */
    private void sendCommadMessage(int index) {
        // Any index other than 1 or 2 leaves this empty and an empty string is written.
        String toWrite = "";
        if (1 == index) {
            // ",".trim() is still ",", so mVersion and mNunber stay comma-separated; the reply
            // echoes the identity, fixed numbers, the four profile values and the current time
            // formatted as yyyy-MM-dd HH:mm:ss, ending with "da".
            toWrite = "#db_sk_b1_ip" + "," + mType + "," + mIMEI + "," + mVersion + ",".trim() + mNunber + "," + 20 + ","
                    + 1 + "," + 234 + "," + 1.23 + "," + 1.24 + "," + 0.01 + "," + (-0.01) + "," + 0.01 + ","
                    + mSex + "," + mAge + "," + mHeight + "," + mWeight + "," + 0 + "," + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis())) + ","
                    + 0 + "," + "da";
        }
        if (2 == index) {
            // The report reply echoes the identity followed by fixed numbers and the same "da"
            // ending.
            toWrite = "#db_sk_report_info_b1" + "," + mType + "," + mIMEI + "," + mVersion + ",".trim() + mNunber + "," + 11 + ","
                    + 1 + "," + 0 + "," + 0 + "," + 0 + "," + 0 + "," + "da";
        }
        BleLog.e(TAG, "toWrite: " + toWrite);
        toWrite(toWrite);
    }

    @Override
    public String returnUUID_SERVICE() {
        // Notifications and writes share one characteristic, so the notify and write methods
        // return the same UUID.
        return "0000ffe0-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "0000ffe1-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return "0000ffe1-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public boolean returnParserDataIsAddSpace() {
        return false;
    }

    /**
     * The filter thread searches the appended strings for "\r\n", so received data must reach
     * parserReceiverData as text with the line terminators intact.
     */
    @Override
    public boolean returnIsParserDataWithASCII() {
        return true;
    }


    /**
     * value receives fields 13 to 19 of the final report record in that order; allDeviceState
     * receives every connection state passed to connectDeviceState.
     */
    public interface Breath_Home_Device_4_CallBack {
        void value(String PEF, String FEV1, String FVC, String MEF75, String MEF50, String MEF25, String MMEF);

        void allDeviceState(int code);
    }
}
