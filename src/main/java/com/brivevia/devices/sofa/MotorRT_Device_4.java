/*
 * Drives a massage sofa over Bluetooth LE. Public byte arrays hold the command for each button,
 * and sendActionCommand writes one; if the last status frame reported the power off, it first
 * writes the power-on command and waits 500 ms. Incoming bytes reach parserReceiverData, which on
 * first use starts two threads: a reader that finds a 0x55 0xAA header, collects a 43-value frame
 * and decodes it in analyseData into callback events, and a keep-alive that writes the idle
 * command every 250 ms. mPowerOn is shared: analyseData sets it, disConnected clears it and
 * sendActionCommand reads it. The SofaType given at construction decides how the time, massage
 * part and calf roller or gasbag fields are read.
 */
package com.brivevia.devices.sofa;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;

public class MotorRT_Device_4 extends BLEDeviceNow {
    private static final String TAG = "";
    //空闲指令
    private byte[] kongxianByteArr = new byte[]{};
    //演示程序
    public byte[] demo = new byte[]{};
    //电源开
    public byte[] dianyuanOn = new byte[]{};
    //电源关
    public byte[] dianyuanOff = new byte[]{};
    //自动程序序1
    public byte[] zidongchengxuXu1 = new byte[]{};
    //自动程序序2
    public byte[] zidongchengxuXu2 = new byte[]{};
    //自动程序序3
    public byte[] zidongchengxuXu3 = new byte[]{};
    //靠背降
    public byte[] kaobeijiang = new byte[]{};
    //靠背升
    public byte[] kaobeisheng = new byte[]{};
    //震动
    public byte[] zhengdong = new byte[]{};
    //力度减
    public byte[] lidujian = new byte[]{};
    //力度加
    public byte[] lidujia = new byte[]{};
    //力度
    public byte[] lidu = new byte[]{};
    //定点
    public byte[] dingdian = new byte[]{};
    //敲击
    public byte[] qiaoji = new byte[]{};
    //揉捏
    public byte[] rouni = new byte[]{};
    //柔敲
    public byte[] rouqiao = new byte[]{};
    //指压
    public byte[] zhiya = new byte[]{};
    public byte[] keji = new byte[]{};
    //搓背
    public byte[] cuobei = new byte[]{};
    //背部极上
    public byte[] beibujixingshang = new byte[]{};
    //全程
    public byte[] quancheng = new byte[]{};
    //局部
    public byte[] jubu = new byte[]{};
    //背部极下
    public byte[] beibujixingxia = new byte[]{};
    //10分钟
    public byte[] time_10 = new byte[]{};
    //20分钟
    public byte[] time_20 = new byte[]{};
    //30分钟
    public byte[] time_30 = new byte[]{};
    //无限
    public byte[] time_no = new byte[]{};
    //气囊开
    public byte[] gasbag_on = new byte[]{};
    //气囊关
    public byte[] gasbag_off = new byte[]{};
    //气囊一档
    public byte[] gasbag_one = new byte[]{};
    //气囊二档
    public byte[] gasbag_two = new byte[]{};
    //气囊三档
    public byte[] gasbag_three = new byte[]{};
    //气囊四档
    public byte[] gasbag_four = new byte[]{};
    //气囊五档
    public byte[] gasbag_five = new byte[]{};
    /**
     * Receives every decoded status value; analyseData calls it on the reader thread started in
     * startParserData, not on the UI thread.
     */
    private MotorRT_Device_4_Callback mMotorRT_Device_4_Callback;
    /**
     * Power state from the latest decoded frame. It is false until the first frame arrives and
     * again after disConnected, so the first command after connecting is preceded by power-on.
     */
    private boolean mPowerOn = false;
    /**
     * Selects the frame layout used by analyseData; the constructor always replaces this default.
     */
    private SofaType mSofaType = SofaType.SofaType_5820;
    /**
     * Used only for its window's decor view, whose postDelayed queues the delayed write on the UI
     * thread.
     */
    private Activity mActivity;

    /**
     * The callback is used without null checks in connectDeviceState and analyseData, so it must
     * not be null.
     */
    public MotorRT_Device_4(Activity activity, SofaType sofaType, MotorRT_Device_4_Callback motorRT_Device_4_Callback) {
        super(activity);
        mActivity = activity;
        mSofaType = sofaType;
        mMotorRT_Device_4_Callback = motorRT_Device_4_Callback;
    }

    @Override
    public void disConnected() {
        super.disConnected();
        // Clearing the power flag makes the first sendActionCommand after a reconnect send
        // power-on again.
        mPowerOn = false;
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

    public interface MotorRT_Device_4_Callback {
        void allDeviceState(int state);

        void onPowerOn(boolean powerOn);

        void onRubdownPloy(int rubdownPloy);

        void onTimeRemaining(int timeRemaining);

        void onRubdownPart(int rubdownPart);

        void onMovementPosition(int movementPosition);

        void onPresetTime(int presetTime);

        void onAutomaticMode(boolean isValid, int automaticMode);

        void onCalfRoller(boolean isOn, int calfMode, int calfSpeed);

        void onGasbagStatus(boolean isOn, int gasbagLevel);
    }

    /**
     * Reflects the last frame received, not the commands sent, so it can lag behind a power
     * command by one frame.
     */
    public boolean getPowerOn() {
        return mPowerOn;
    }

    /**
     * When the power is off this makes two writes: power-on now and actionCmd 500 ms later. The
     * array reference is captured, so the caller must not change its contents in that window.
     */
    public void sendActionCommand(byte[] actionCmd) {
        if (!mPowerOn) {
            toWrite(dianyuanOn);
            // give the device time to power on before sending the command
            mActivity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toWrite(actionCmd);
                }
            }, 500);
        } else {
            toWrite(actionCmd);
        }
    }

    /**
     * Does not clear mPowerOn; it turns false only when a later frame shows bit 6 of byte 9 clear.
     */
    public void powerOff() {
        toWrite(dianyuanOff);
    }


    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);
        mMotorRT_Device_4_Callback.allDeviceState(state);
    }

    @Override
    public void parserReceiverData(byte[] data) {
        super.parserReceiverData(data);
        // Runs for every packet, but startParserData starts threads only while mStop is true, so
        // repeated calls start no extra threads.
        startParserData();
    }

    /**
     * 处理获取数据
     */
    private void startParserData() {
        if (mStop) {
            mStop = false;
            mDataThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The starting value is neither 0x55 nor 0xAA and means no head byte is held
                    // yet, so the first pass reads two values.
                    int head = 1113412;
                    int tail = 1113412;
                    while (true) {
                        if (mStop) {
                            break;
                        } else if (mPause) {
                            SystemClock.sleep(1000);
                        } else {
                            if (head == 1113412) {
                                head = getData();
                            }
                            tail = getData();
                            // Header search slides one value at a time. For example, with the
                            // stream 0x12 0x55 0xAA, the pair (0x12, 0x55) fails, head becomes
                            // 0x55, the next tail 0xAA matches, and 41 further values fill indexes
                            // 2 to 42.
                            if (head == 0x55 && tail == 0xAA) {
                                int[] MsgArr = new int[43];
                                MsgArr[0] = head;
                                MsgArr[1] = tail;
                                for (int i = 2; i < MsgArr.length; i++) {
                                    MsgArr[i] = getData();
                                }
                                // A frame that finishes reading while paused is dropped rather
                                // than decoded.
                                if (mPause) {
                                    continue;
                                }
                                analyseData(MsgArr);
                            } else {
                                head = tail;
                            }
                        }
                    }
                }
            });
            mDataThread.start();
            // Keep-alive loop. Every 250 ms, once mReceivedData is set, it writes the idle
            // command; it checks the same mStop and mPause as the reader, so both threads stop
            // together.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (mStop) {
                            break;
                        } else if (mPause) {
                            SystemClock.sleep(1000);
                        } else {
                            SystemClock.sleep(250);
                            if (!mPause) {
                                if (mReceivedData) {
                                    toWrite(kongxianByteArr);
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }


    /**
     * @info:解析数据
     */
    private void analyseData(int[] msg) {
        //电源开关
        boolean isPowerOn = (((msg[9] >> 6) & 1) == 1);
        // Power is bit 6 of byte 9 and the massage method is bits 3 to 5. For example, 0x48 gives
        // power on and method (0x48 >> 3) & 7 = 1.
        mPowerOn = isPowerOn;
        mMotorRT_Device_4_Callback.onPowerOn(isPowerOn);
        //按摩方式
        int rubdownPloy = ((msg[9] >> 3) & 0x07);
        mMotorRT_Device_4_Callback.onRubdownPloy(rubdownPloy);
        //剩余时间 (the 5820 keeps its massage part in bits 5-6 of byte 13, which are not time)
        int timeRemaining = ((msg[12] & 0x1f & 0xffff) << 8) | (mSofaType == SofaType.SofaType_5820 ? msg[13] & 0x9f : msg[13]);
        // Time takes the low 5 bits of byte 12 as its high byte and byte 13 as its low byte. On
        // the 5820 with byte 12 = 0x01 and byte 13 = 0x3C: (1 << 8) | (0x3C & 0x9f = 0x1C) = 284.
        mMotorRT_Device_4_Callback.onTimeRemaining(timeRemaining);
        // Only these two models report a part. With byte 13 = 0x3C on the 5820, (0x3C >> 5) & 3
        // gives part 1; other types send no part event.
        if (mSofaType == SofaType.SofaType_5820) {
            //按摩部位
            int rubdownPart = (msg[13] >> 5) & 0x03;
            mMotorRT_Device_4_Callback.onRubdownPart(rubdownPart);
        } else if (mSofaType == SofaType.SofaType_6900W) {
            //按摩部位
            int rubdownPart = (msg[12] >> 5) & 0x03;
            mMotorRT_Device_4_Callback.onRubdownPart(rubdownPart);
        }
        //移动上下位置
        int movementPosition = msg[16];
        // Byte 16 is passed through without masking.
        mMotorRT_Device_4_Callback.onMovementPosition(movementPosition);
        //预制按摩时间
        int presetTime = (msg[20]) & 0x03;
        // Only the two low bits are kept, so presetTime is 0 to 3.
        mMotorRT_Device_4_Callback.onPresetTime(presetTime);
        //自动程序
        if (msg[21] == 0xFE) {
            // 0xFE means no automatic program and is reported as invalid with -1; any other value
            // of byte 21 is passed as the program number.
            mMotorRT_Device_4_Callback.onAutomaticMode(false, -1);
        } else {
            mMotorRT_Device_4_Callback.onAutomaticMode(true, msg[21]);
        }
        // The 5820 reads byte 22 as bit 5 on, bits 3 to 4 mode and bits 0 to 2 the third argument;
        // for example, 0x2B gives on, mode 1, 3. The 6900W instead reads byte 11 as bit 6 on and
        // bits 0 to 2 level.
        if (mSofaType == SofaType.SofaType_5820) {
            //小腿滚轮
            boolean calfRollerOn = (((msg[22] >> 5) & 0x01) == 1);
            int calfRollerMode = (msg[22] >> 3) & 0x03;
            int calfRollerPosition = msg[22] & 0x07;
            mMotorRT_Device_4_Callback.onCalfRoller(calfRollerOn, calfRollerMode, calfRollerPosition);
        } else if (mSofaType == SofaType.SofaType_6900W) {
            boolean gasbagOn = (((msg[11] >> 6) & 0x01) == 1);
            int gasbagLevel = msg[11] & 0x07;
            mMotorRT_Device_4_Callback.onGasbagStatus(gasbagOn, gasbagLevel);
        }
    }

    /**
     * Passed to the constructor; analyseData branches on it to choose which bits hold time, part,
     * calf roller and gasbag data.
     */
    public enum SofaType {
        SofaType_5820, SofaType_6900W
    }

}
