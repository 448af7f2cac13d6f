package com.brivevia.devices.xty;

import android.app.Activity;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BLEDeviceNow;

public class Sinocare_Ug_11_Air_Devices_4 extends BLEDeviceNow {
    private Sinocare_Ug_11_Air_Devices_4_Callback mSinocare_Ug_11_Air_Devices_4_Callback;

    public interface Sinocare_Ug_11_Air_Devices_4_Callback{
        void allDeviceState(int state);
        void onGLUValue(String Value,String Resu,String companyR);
        void onUAValue(String Value,String Resu,String companyR);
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
        startParserData();
    }

    private void startParserData() {
        if (mStop) {
            mStop = false;
            mDataThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    int CurrentData;
                    int LastData=111111111;
                    while (!mStop) {
                        if (mPause){
                            SystemClock.sleep(1000);
                        }else {
                            if (LastData==111111111){
                                LastData=getData();
                            }
                            CurrentData=getData();
                            if (LastData==0x53&&CurrentData==0x4E){//找第一个 和 第二个byte
                                int oneData = getData();//长度
                                if (oneData < 3) {
                                    LastData = oneData;
                                    continue;
                                }
                                int twoData = getData();
                                int threeData = getData();
                                int fifthData = getData();//数据类型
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
        if (value.length==24){
            if (value[5]==0x04){
                String MeasurementData;
                String companyR;
                float receiveType=(float)10.0;
                if (((value[17]>>4)&0xf)==1){
                    receiveType=(float)10.0;
                }else if (((value[17]>>4)&0xf)==2){
                    receiveType=(float)100.0;
                }else if (((value[17]>>4)&0xf)==3){
                    receiveType=(float)1000.0;
                }else if (((value[17]>>4)&0xf)==0){
                    receiveType=0;
                }
                int type=value[14];//00血糖 01尿酸
                if (receiveType==0){
                    MeasurementData=String.valueOf(((value[15]<<8)|value[16]));
                }else {
                    MeasurementData=String.valueOf((((value[15]<<8)|value[16])/receiveType));
                }
                int companyTyoe=value[18];
                if (companyTyoe==0){
                    companyR="mmol/L";
                }else if(companyTyoe==1){
                    companyR="";
                }else if(companyTyoe==2){
                    companyR="umol/L";
                }else if(companyTyoe==3){
                    companyR="";
                }else if(companyTyoe==4){
                    companyR="";
                }else if(companyTyoe==5){
                    companyR="";
                }else {
                    companyR="mmol/L";
                }
                if (type==0){
                    mSinocare_Ug_11_Air_Devices_4_Callback.onGLUValue(MeasurementData,String.valueOf(companyTyoe),companyR);
                }else if (type==1){
                    mSinocare_Ug_11_Air_Devices_4_Callback.onUAValue(MeasurementData,String.valueOf(companyTyoe),companyR);
                }
            }
        }
    }
}
