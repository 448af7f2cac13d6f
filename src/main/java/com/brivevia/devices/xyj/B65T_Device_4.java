/*
 * Decodes frames from a BLE blood-pressure monitor and reports live pressure, final results,
 * errors and connection state to the callback. Incoming data goes to the base class, and a single
 * background thread started on the first packet pulls values with getData(). The thread finds the
 * header pair 0x02, 0x40 and builds a frame whose size comes from its fourth value. analyseToken
 * then branches on that length value. The four command methods send their bytes through the
 * inherited toWrite.
 */
package com.brivevia.devices.xyj;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;

import java.util.Arrays;

public class B65T_Device_4 extends BLEDeviceNow {
    private B65T_Device_CallBack mIB65T_device_callBack;
    /**
     * Messages indexed by device error code minus one; its eight entries set which codes reach
     * onError.
     */
    private String[] errorText={"","","","","","","",""};

    /**
     * Passes the command bytes to the inherited toWrite; the next three methods do the same with
     * their own arrays.
     */
    public void startMeasuring(){
        byte[] bytes={};
        this.toWrite(bytes);
    }
    public void endMeasuring(){
        byte[] bytes={};
        this.toWrite(bytes);
    }
    public void turnOnVoice(){
        byte[] bytes={};
        this.toWrite(bytes);
    }
    public void turnOffVoice(){
        byte[] bytes={};
        this.toWrite(bytes);
    }
    public interface B65T_Device_CallBack{
        void allDeviceState(int state);
        void onPressureValue(int Value);
        void onError(int type,String errorStr);
        void onSuccessValue(String systolicV,String diastolicV,String heartRateV);
    }

    public B65T_Device_4(Activity activity, B65T_Device_CallBack callback){
        super(activity);
        mActivity=activity;
        mIB65T_device_callBack=callback;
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
        mIB65T_device_callBack.allDeviceState(connectState);
    }

    @Override
    public void parserReceiverData(byte[] value) {//直接取出来便可以
        super.parserReceiverData(value);
        startParserData();
    }

    private void startParserData() {
        // Only a call made while mStop is set starts the thread, and clearing mStop at once stops
        // later packets from starting another one.
        if (mStop) {
            mStop = false;
            mDataThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    int CurrentData;
                    // Sentinel for no value read yet, so the first pass reads two values before
                    // comparing them.
                    int LastData=9999999;
                    while (!mStop) {
                        if (mPause){
                            SystemClock.sleep(1000);
                        }else {
                            if (LastData==9999999){
                                LastData=getData();
                            }
                            CurrentData=getData();
                            if (LastData==0x02&&CurrentData==0x40){//找第一个 和 第二个byte
                                int oneData = getData();
                                int fourData = getData();
                                // The frame is two header values, oneData, the length value, and
                                // then fourData plus one more values; a length of 2 gives 7 values
                                // and a length of 12 gives 17.
                                int[] values = new int[5 + fourData];
                                values[0] = LastData;
                                values[1] = CurrentData;
                                values[2] = oneData;
                                values[3] = fourData;
                                for (int offset = 4; offset < values.length; offset++) {
                                    values[offset] = getData();
                                }
                                // A frame finished after a pause has begun is discarded.
                                if (!mPause){
                                    analyseToken(values);
                                }
                            }else {
                                // With no header, the window slides forward one value, so a header
                                // is matched at any position in the stream.
                                LastData=CurrentData;
                            }
                        }
                    }
                }
            });
            mDataThread.start();
        }
    }

    private void analyseToken(int[] value) {
        BleLog.e(TAG, Arrays.toString(value));
        // A length of 2 carries the live pressure as a big-endian pair; for example 0x00, 0x96
        // gives 150.
        if (value[3]==0x02){
            int i=value[4]<<8|value[5];
            mIB65T_device_callBack.onPressureValue(i);
        }else if (value[3]==0x0c){
            // Bit 5 of index 4 separates a result (bit clear) from an error (bit set); shifting
            // and comparing with zero is the same as testing the masked value for zero.
            int flag=value[4]&0x20;
            boolean b=flag>>5==0;
            if (b){
                // Systolic, diastolic and heart rate are big-endian pairs at indices 5-6, 7-8 and
                // 11-12; indices 9 and 10 are not read.
                int S=value[5]<<8|value[6];
                int D=value[7]<<8|value[8];
                int HER=value[11]<<8|value[12];
                mIB65T_device_callBack.onSuccessValue(String.valueOf(S),String.valueOf(D),String.valueOf(HER));
            }else {
                // Error codes start at 1, so code 1 becomes index 0; codes outside 1 to 8 are
                // dropped without a callback.
                int faultnum = value[12] - 1;
                if (faultnum>=0&&faultnum<errorText.length){
                    mIB65T_device_callBack.onError(faultnum,errorText[faultnum]);
                }
            }
        }
    }
}
