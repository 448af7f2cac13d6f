/*
 * Receives data from a BLE glucose and uric-acid meter, assembles frames on a background thread,
 * and reports each decoded reading and every connection state change to the callback given at
 * construction. parserReceiverData hands incoming data to the base class and then calls
 * startParserData, which starts the parser thread once. That thread pulls values one at a time
 * with getData(), looks for the header pair 0x53, 0x4E, reads the rest of the frame according to
 * its length value, and passes it to analyseToken. The thread and the base class share the
 * inherited mStop, mPause and mDataThread.
 */
package com.brivevia.devices.xty;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;

public class Sinocare_Ug_11_Air_Devices_4 extends BLEDeviceNow {
    /**
     * Receives every reading and state change; it is called without a null check, so the
     * constructor needs a non-null callback.
     */
    private Sinocare_Ug_11_Air_Devices_4_Callback mSinocare_Ug_11_Air_Devices_4_Callback;

    public interface Sinocare_Ug_11_Air_Devices_4_Callback{
        void allDeviceState(int state);
        /**
         * Value is the formatted reading, Resu is the numeric unit code as text, and unit is the
         * label chosen from that code.
         */
        void onGLUValue(String Value,String Resu,String unit);
        void onUAValue(String Value,String Resu,String unit);
    }

    public Sinocare_Ug_11_Air_Devices_4(Activity activity, Sinocare_Ug_11_Air_Devices_4_Callback callback){
        super(activity);
        mActivity=activity;
        mSinocare_Ug_11_Air_Devices_4_Callback=callback;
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
        mSinocare_Ug_11_Air_Devices_4_Callback.allDeviceState(connectState);
    }

    @Override
    public void parserReceiverData(byte[] value) {//直接取出来便可以
        super.parserReceiverData(value);
        // This runs on every packet, but startParserData starts a thread only while mStop is set,
        // so only one parser runs at a time.
        startParserData();
    }

    private void startParserData() {
        if (mStop) {
            // Clearing mStop before the thread starts keeps later packets from starting a second
            // parser.
            mStop = false;
            mDataThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    int CurrentData;
                    // Sentinel meaning no previous value has been read yet, so the first pass
                    // reads two values before comparing them.
                    int LastData=111111111;
                    while (!mStop) {
                        if (mPause){
                            // While paused, the loop only sleeps in one-second steps and consumes
                            // nothing.
                            SystemClock.sleep(1000);
                        }else {
                            if (LastData==111111111){
                                LastData=getData();
                            }
                            CurrentData=getData();
                            if (LastData==0x53&&CurrentData==0x4E){//找第一个 和 第二个byte
                                int oneData = getData();//长度
                                // A length below 3 would make the array shorter than the six fixed
                                // slots, so the value becomes the next candidate first header
                                // value and the search goes on.
                                if (oneData < 3) {
                                    LastData = oneData;
                                    continue;
                                }
                                int twoData = getData();
                                int threeData = getData();
                                int fifthData = getData();//数据类型
                                // The array holds two header values, the length value and oneData
                                // more; a length of 21 gives the 24 values that analyseToken
                                // accepts.
                                int[] values = new int[oneData+3];
                                values[0] = LastData;
                                values[1] = CurrentData;
                                values[2] = oneData;
                                values[3] = twoData;
                                values[4] = threeData;
                                values[5] = fifthData;
                                for (int offset = 6; offset < values.length; offset++) {
                                    values[offset] = getData();
                                }
                                // A frame that completes after a pause has begun is dropped.
                                if (!mPause){
                                    analyseToken(values);
                                }
                            }else {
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
        // Only 24-value frames whose type value at index 5 is 0x04 carry a reading; every other
        // frame is ignored.
        if (value.length==24){
            if (value[5]==0x04){
                String MeasurementData;
                String unit;
                float divisor=(float)10.0;
                // The high nibble of index 17 picks the decimal scale: 1, 2 and 3 divide by 10,
                // 100 and 1000, 0 keeps the raw integer, and any other nibble keeps the default of
                // 10.
                if (((value[17]>>4)&0xf)==1){
                    divisor=(float)10.0;
                }else if (((value[17]>>4)&0xf)==2){
                    divisor=(float)100.0;
                }else if (((value[17]>>4)&0xf)==3){
                    divisor=(float)1000.0;
                }else if (((value[17]>>4)&0xf)==0){
                    divisor=0;
                }
                int type=value[14];//00血糖 01尿酸
                if (divisor==0){
                    // Indices 15 and 16 form a big-endian raw value; for example 0x01, 0x2C is
                    // 300, shown as 30.0 with scale nibble 1 or as 300 with nibble 0.
                    MeasurementData=String.valueOf(((value[15]<<8)|value[16]));
                }else {
                    MeasurementData=String.valueOf((((value[15]<<8)|value[16])/divisor));
                }
                // Codes 0 and 2 map to mmol/L and umol/L, and codes outside 0 to 5 fall back to
                // mmol/L.
                int unitType=value[18];
                if (unitType==0){
                    unit="mmol/L";
                }else if(unitType==1){
                    unit="";
                }else if(unitType==2){
                    unit="umol/L";
                }else if(unitType==3){
                    unit="";
                }else if(unitType==4){
                    unit="";
                }else if(unitType==5){
                    unit="";
                }else {
                    unit="mmol/L";
                }
                // Type 0 goes to onGLUValue and type 1 to onUAValue; any other type is decoded but
                // not reported.
                if (type==0){
                    mSinocare_Ug_11_Air_Devices_4_Callback.onGLUValue(MeasurementData,String.valueOf(unitType),unit);
                }else if (type==1){
                    mSinocare_Ug_11_Air_Devices_4_Callback.onUAValue(MeasurementData,String.valueOf(unitType),unit);
                }
            }
        }
    }
}
