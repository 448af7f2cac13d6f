/*
 * Drives a massage chair over Bluetooth LE. Public byte arrays hold the command for each function,
 * setter methods check a level against a range before writing, and sendDataIsValid writes a
 * confirm command. Incoming packets are logged in hex by parserReceiverData, which also starts,
 * once, a reader thread. The thread finds an 0xAA 0x55 header, reads a length value and that many
 * more values, and passes the frame to analyseData. analyseData switches on the command value at
 * index 3 and only logs the fields of 0xF1 and 0xF2 frames; it raises no callbacks, so the
 * callback interface carries only connection state.
 */
package com.brivevia.devices.sofa;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.bt4.HexUtil;

public class Z200_Device_4 extends BLEDeviceNow {

    //电源开
    public byte[] dianyuanOn = new byte[]{};
    //电源关
    public byte[] dianyuanOff = new byte[]{};
    //肩位置上调
    public byte[] jianweizhishangtiao = new byte[]{};
    //肩位置下调
    public byte[] jianweizhixiatiao = new byte[]{};
    //暂停运行
    public byte[] zantingyunxing = new byte[]{};
    //时间调整
    public byte[] shijiantiaozheng = new byte[]{};
    //10分钟
    public byte[] shifenzhong = new byte[]{};
    //20分钟
    public byte[] ershifenzhong = new byte[]{};
    //30分钟
    public byte[] sanshifenzhong = new byte[]{};
    //无自动
    public byte[] wuzidong = new byte[]{};
    public byte[] zuimengmoshi = new byte[]{};
    //健康充电
    public byte[] jiankangchongdian = new byte[]{};
    //护肌保健
    public byte[] hujibaojian = new byte[]{};
    //摇篮舒缓
    public byte[] yaolanshuhuan = new byte[]{};
    //全身拉伸
    public byte[] quanshenlashen = new byte[]{};
    public byte[] jinjianfangsong = new byte[]{};
    //腰部呵护
    public byte[] yaobuhehu = new byte[]{};
    //贵妃模式
    public byte[] guifumoshi = new byte[]{};
    //上班族模式
    public byte[] shangbanzumoshi = new byte[]{};
    //电脑族模式
    public byte[] diannaozumoshi = new byte[]{};
    //定点
    public byte[] dingdian = new byte[]{};
    //上背部
    public byte[] shangbeibu = new byte[]{};
    //下背部
    public byte[] xiabeibu = new byte[]{};
    //局部
    public byte[] jubu = new byte[]{};
    //全背
    public byte[] quanbei = new byte[]{};
    //定点上
    public byte[] dingdianshang = new byte[]{};
    //定点下
    public byte[] dingdingxia = new byte[]{};
    //定点释放
    public byte[] dingdianshifang = new byte[]{};
    //手法关闭
    public byte[] shoufaguanbi = new byte[]{};
    //揉捏
    public byte[] rouni = new byte[]{};
    //拍打
    public byte[] paida = new byte[]{};
    //揉拍
    public byte[] roupai = new byte[]{};
    //敲击
    public byte[] qiaoji = new byte[]{};
    //指压
    public byte[] zhiya = new byte[]{};
    //肩部提抓
    public byte[] jianbutizhua = new byte[]{};
    //手法67.3D
    public byte[] shoufa67_3D = new byte[]{};
    //手法6a.3D
    public byte[] shoufa6a_3D = new byte[]{};
    //气压关闭
    public byte[] qiyaguanbi = new byte[]{};
    //全身气压
    public byte[] quanshenqiya = new byte[]{};
    //上身气压
    public byte[] shangshenqita = new byte[]{};
    //下身气压
    public byte[] xiashenqita = new byte[]{};
    //小腿拉伸开关
    public byte[] xiaotuilashenkaiguan = new byte[]{};
    //蓝牙
    public byte[] lanya = new byte[]{};
    //小腿揉搓
    public byte[] ciaotuiroucuo = new byte[]{};
    //足底滚轮
    public byte[] zudigunlun = new byte[]{};
    //LED灯开关
    public byte[] leddengkaiguan = new byte[]{};
    //全身热疗
    public byte[] quanshenreliao = new byte[]{};
    //上身热疗
    public byte[] shangshenreliao = new byte[]{};
    //下身热疗
    public byte[] xiashenreliao = new byte[]{};
    //热疗关闭
    public byte[] reliaoguanbi = new byte[]{};
    //停止调节
    public byte[] tingzhitiaojie = new byte[]{};
    //肩点上调
    public byte[] jiaodianshangtiao = new byte[]{};
    //肩点下调
    public byte[] jiandianxiadiao = new byte[]{};
    //椅背上调
    public byte[] yibeishangtiao = new byte[]{};
    //椅背下调
    public byte[] yibeixiatiao = new byte[]{};
    //小腿伸长
    public byte[] xiaotuishenchang = new byte[]{};
    //小腿缩短
    public byte[] xiaotuisuoduan = new byte[]{};
    //联动躺卧
    public byte[] liandongtangwo = new byte[]{};
    //联动起坐
    public byte[] liandongqizuo = new byte[]{};
    /**
     * Called only from connectDeviceState, without a null check.
     */
    private Z200_Device_4_Callback mZ200_Device_4_Callback;
    private Activity mActivity;

    /**
     * Unlike the sofa class, the constructor takes no model type, because one frame layout is
     * used.
     */
    public Z200_Device_4(Activity activity, Z200_Device_4_Callback z200_device_4_callback) {
        super(activity);
        mActivity = activity;
        mZ200_Device_4_Callback = z200_device_4_callback;
    }

    /**
     * @info:速度
     */
    public void setSpeed(int speed) {
        // Values outside 0 to 5, such as 6 or -1, are ignored and nothing is written.
        if (speed >= 0 && speed <= 5) {
            byte speedByte = (byte) speed;
            toWrite(new byte[]{});
        }
    }

    /**
     * @info:揉搓宽度
     */
    public void setWidth(int width) {
        // Accepts only 0, 1 or 2; anything else returns without writing.
        if (width >= 0 && width <= 2) {
            byte widthByte = (byte) width;
            toWrite(new byte[]{});
        }
    }

    /**
     * @info:揉捏强度
     */
    public void setPressureIntensity(int pressureIntensity) {
        // Same 0 to 2 range as the width; values outside it write nothing.
        if (pressureIntensity >= 0 && pressureIntensity <= 2) {
            byte pressureIntensityByte = (byte) pressureIntensity;
            toWrite(new byte[]{});
        }
    }

    /**
     * @info:足底速度
     */
    public void setSoleSpeed(int soleSpeed) {
        // Sole speed accepts 0 to 3; values outside it write nothing.
        if (soleSpeed >= 0 && soleSpeed <= 3) {
            byte soleSpeedByte = (byte) soleSpeed;
            toWrite(new byte[]{});
        }
    }

    /**
     * @info:小腿速度
     */
    public void setCalfSpeed(int calfSpeed) {
        // Calf speed uses the same 0 to 3 range as sole speed.
        if (calfSpeed >= 0 && calfSpeed <= 3) {
            byte calfSpeedByte = (byte) calfSpeed;
            toWrite(new byte[]{});
        }
    }

    /**
     * @info:确认按下按键
     */
    public void sendDataIsValid() {
        // Takes no parameters and always writes, whatever the connection or power state.
        toWrite(new byte[]{});
    }

    @Override
    public void disConnected() {
        // There is no power flag here to reset, so this only delegates.
        super.disConnected();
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

    public interface Z200_Device_4_Callback {
        void allDeviceState(int state);
    }

    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);
        // The base class handles the state first, then the callback sees it.
        mZ200_Device_4_Callback.allDeviceState(state);
    }

    @Override
    public void parserReceiverData(byte[] data) {
        //接受数据
        BleLog.e(TAG, String.format("parserReceiverData: 接受数据: %s",
                HexUtil.formatHexString(data, true)));
        // Every packet is logged before it is handed to the base class.
        super.parserReceiverData(data);
        // Called for every packet, but the mStop guard in startParserData starts the reader only
        // once while it runs.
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
                    // A start value matching neither header byte, so the first pass reads a fresh
                    // head and a tail.
                    int head = 111111111;
                    int tail = 111111111;
                    while (true) {
                        if (mStop) {
                            break;
                        } else if (mPause) {
                            SystemClock.sleep(1000);
                        } else {
                            if (head == 111111111) {
                                head = getData();
                            }
                            tail = getData();
                            // The header order is 0xAA then 0x55, the reverse of the sofa
                            // protocol's.
                            if (head == 0xAA && tail == 0x55) {
                                int len = getData();
                                // A negative length is treated as a bad read: the header is
                                // dropped and the search restarts.
                                if (len < 0) {
                                    // Resetting to the start value makes the next pass read a
                                    // fresh head instead of reusing the header bytes.
                                    head = 111111111;
                                    continue;
                                }
                                // The length counts the values after itself. For example, len 10
                                // gives 13 values, with indexes 3 to 12 read from the stream.
                                int[] MsgArr = new int[3 + len];
                                MsgArr[0] = head;
                                MsgArr[1] = tail;
                                MsgArr[2] = len;
                                for (int i = 3; i < MsgArr.length; i++) {
                                    MsgArr[i] = getData();
                                }
                                // A frame completed while paused is discarded, not decoded.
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
        }
    }

    /**
     * @info:解析数据
     */
    private void analyseData(int[] msg) {
        BleLog.e(TAG, String.format("analyseData: 接受数据: %s", HexUtil.formatHexString(msg
                , true)));
        // A frame with length 0 has no command value and is only logged.
        if (msg.length < 4) {
            return;
        }
        // The command value is the first value after the length.
        int cmd = msg[3];
        switch (cmd) {
            case 0xB0:
                BleLog.e(TAG, "");
                break;
            case 0xF2:
                // Needs a length of at least 10 so that index 12 exists; shorter 0xF2 frames get
                // only the hex log above.
                if (msg.length < 13) {
                    break;
                }
                BleLog.e(TAG, "" + msg[4]);
                int loop = msg[5];
                BleLog.e(TAG, "" + loop);
                // Index 6 is not read in 0xF2 frames.
                int legShouQiangDu = msg[7];
                BleLog.e(TAG, "足底滚轮/小腿揉搓: " + legShouQiangDu);
                int legShouZheng = msg[8];
                BleLog.e(TAG, "" + legShouZheng);
                int hujibaojian = msg[9];
                BleLog.e(TAG, "" + hujibaojian);
                int zuiMengShiMoShi = msg[10];
                BleLog.e(TAG, "" + zuiMengShiMoShi);
                int sleepMode = msg[11];
                BleLog.e(TAG, "手动调整背部位置上下: " + sleepMode);
                int sleepHand = msg[12];
                BleLog.e(TAG, "" + sleepHand);
                break;
            case 0xC0:
                BleLog.e(TAG, "");
                break;
            case 0xF1:
                // Same minimum length as 0xF2, since the fields also run up to index 12.
                if (msg.length < 13) {
                    break;
                }
                // Each field is only logged; index 7 is not read in 0xF1 frames.
                int workState = msg[4];
                BleLog.e(TAG, "按摩工作状态: " + workState);
                int zantingyunxing = msg[5];
                BleLog.e(TAG, "" + zantingyunxing);
                int gambbhuan = msg[6];
                BleLog.e(TAG, "" + gambbhuan);
                int gongzuoDname = msg[8];
                BleLog.e(TAG, "" + gongzuoDname);
                int soundAccept = msg[9];
                BleLog.e(TAG, "" + soundAccept);
                int weiYu = msg[10];
                BleLog.e(TAG, "" + weiYu);
                int weiyuDdate = msg[11];
                BleLog.e(TAG, "" + weiyuDdate);
                int workTime = msg[12];
                BleLog.e(TAG, "" + workTime);
                break;
            // Unknown commands change nothing, and 0xB0 and 0xC0 only write a log line.
            default:
                break;
        }
    }

}
