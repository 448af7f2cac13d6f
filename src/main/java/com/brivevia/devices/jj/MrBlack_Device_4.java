/*
 * Connects to a BLE device through BLEDeviceNow by supplying its service and characteristic UUIDs
 * and parsing flags, then turns the device's text reply into a single result callback. Incoming
 * chunks are appended to a shared buffer, and the first chunk arms a 3.5-second timer. When the
 * timer fires, the whole buffer is parsed, the callback receives date, time, strength, duration,
 * status and a label, and a reply is written back. The buffer and timer are shared by
 * parserReceiverData, the timer thread and disConnected, which cancels any pending parse and
 * empties the buffer.
 */
package com.brivevia.devices.jj;

import android.app.Activity;

import com.brivevia.devices.bt4.BLEDeviceNow;

import java.util.Timer;
import java.util.TimerTask;

public class MrBlack_Device_4 extends BLEDeviceNow {
    /**
     * Non-null only while a parse is pending; the task sets it back to null so the next chunk
     * opens a fresh window.
     */
    private Timer mTimer;
    /**
     * Holds all text received since the last parse or reset.
     */
    private StringBuilder mStringBuilder=new StringBuilder("");
    public interface MrBlack_Device_4_CallBack{
        void allDeviceState(int connectState);
        /**
         * @param ResultDate 日期
         * @param ResultTime 时间
         * @param BreathPower 呼吸力度
         * @param BreathDuration 呼吸持续时间
         * @param BreathAlcoholStatus 设备返回的结果 0未饮酒,1饮酒,2严重饮酒
         * @param BreathAlcoholValue 中文翻译
         */
        void onResutValue(String ResultDate,String ResultTime,String BreathPower,
                          String BreathDuration,String BreathAlcoholStatus,String BreathAlcoholValue);
    }
    private MrBlack_Device_4_CallBack mMrBlack_Device_4_CallBack;
    public MrBlack_Device_4(Activity mActivity, MrBlack_Device_4_CallBack mMrBlack_Device_4_CallBack){
        super(mActivity);
        this.mActivity=mActivity;
        this.mMrBlack_Device_4_CallBack=mMrBlack_Device_4_CallBack;
    }
    @Override
    public String returnUUID_SERVICE() {
        return "0000ffe0-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return "0000ffe1-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        // Notifications arrive on the same characteristic that writes go to.
        return "0000ffe1-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public boolean returnIsParserDataWithASCII() {
        return true;
    }

    @Override
    public boolean returnHexData() {
        return true;
    }

    @Override
    public void connectDeviceState(int connectDeviceState) {
        super.connectDeviceState(connectDeviceState);
        mMrBlack_Device_4_CallBack.allDeviceState(connectDeviceState);
    }

    @Override
    public synchronized void parserReceiverData(String data) {
        super.parserReceiverData(data);
        mStringBuilder.append(data);
        // Only the first chunk after a reset starts the timer; chunks arriving within the next
        // 3500 ms just append, so a reply split over several notifications is parsed as a whole.
        if(mTimer==null){
            // The final local copy lets the task cancel its own timer even after mTimer has been
            // nulled by disConnected.
            final Timer timer=new Timer();
            mTimer=timer;
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Takes the same lock as parserReceiverData, so no chunk can be appended
                    // between reading the buffer and clearing it.
                    synchronized (MrBlack_Device_4.this){
                    // 第二行括号内为逗号分隔的结果字段
                    try{
                        String [] arrayDatas=mStringBuilder.toString().split("\r\n");
                        // Takes the second CRLF-separated line, from its first "(" to its last ")"
                        // inclusive; fewer than two lines or missing parentheses throws, which the
                        // catch below handles.
                        String parameter=arrayDatas[1].substring(arrayDatas[1].indexOf("("),arrayDatas[1].lastIndexOf(")")+1);

                        // Field 0 is "(" plus yymmdd, rendered as 20yy-mm-dd; field 1 is hhmmss,
                        // rendered as hh:mm:ss; fields 2 and 3 pass through trimmed; field 4 is
                        // the status with ")" stripped. Fewer than five fields throws into the
                        // catch.
                        String array [] = parameter.split(",");
                        //获取日期
                        String rDate =  "20"+array[0].trim().substring(1,3)+"-"+array[0].trim().substring(3,5)  +"-"+ array[0].trim().substring(5);
                        //获取时间
                        String rTime =  array[1].trim().substring(0,2)+":"+array[1].trim().substring(2,4)   + ":"+array[1].trim().substring(4);
                        String rBlowStrength = array[2].trim();
                        String rBlowDur = array[3].trim();
                        String rChkResult = array[4].trim().replace(")","").trim();
                        String rResultDesc = "";
                        if(mMrBlack_Device_4_CallBack!=null){
                            // Status 0, 1 and 2 get their own labels, and any other integer gets
                            // the label for 0; a non-numeric status throws, so neither the
                            // callback nor the reply happens.
                            if(Integer.parseInt(rChkResult) == 0){
                                rResultDesc = "未饮酒";
                            }
                            else if(Integer.parseInt(rChkResult) == 1){
                                rResultDesc = "饮酒";
                            }
                            else if(Integer.parseInt(rChkResult)== 2){
                                rResultDesc = "严重饮酒";
                            }
                            else{
                                rResultDesc="未饮酒";
                            }
                            mMrBlack_Device_4_CallBack.onResutValue(rDate,rTime,rBlowStrength,rBlowDur,rChkResult,rResultDesc);
                            // Written only after the callback; when the callback is null, nothing
                            // is reported or sent, but the timer and buffer are still reset below.
                            toWrite("CHRRES()00\r\n");//tosend
                        }
                        timer.cancel();
                        mTimer=null;
                        mStringBuilder.setLength(0);
                    }catch (Exception exception){
                        exception.printStackTrace();
                        timer.cancel();
                        mTimer=null;
                        mStringBuilder.setLength(0);
                    }
                    }
                }
            },3500);
        }
    }
    @Override
    public void disConnected() {
        super.disConnected();
        // Cancelling here stops a pending parse from firing after the link is gone.
        if(mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
        mStringBuilder.setLength(0);
    }
}
