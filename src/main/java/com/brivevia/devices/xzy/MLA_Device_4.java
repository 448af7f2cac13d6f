/*
 * Drives a BLE analyzer that is sent a start command once connected and then streams ASCII text.
 * Notification chunks are appended to one buffer until it holds exactly 112 characters. That frame
 * is split on the ZS marker, and five records are parsed as floats and reported through the
 * callback as strings. The buffer is cleared after each full frame and on disconnect, so a partial
 * frame never carries over a reconnect.
 */
package com.brivevia.devices.xzy;

import android.app.Activity;
import android.util.Log;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;

/**
 * 女性分析仪MLA_101
 */

public class MLA_Device_4 extends BLEDeviceNow {


    /**
     * Used without a null check for every state change and every parsed frame, so the constructor
     * must receive a non-null callback.
     */
    private MLA_Device_CallBack mMLA_Device_CallBack;

    public interface MLA_Device_CallBack{
        void allDeviceState(int state);
        void value(String pH, String ZH, String ZH_1, String bhlr, String zdd);
    }
    public MLA_Device_4(Activity activity,MLA_Device_CallBack MLA_Device_CallBack){
        super(activity);
        this.mActivity=activity;
        this.mMLA_Device_CallBack = MLA_Device_CallBack;
    }
    private StringBuilder mStringBuilder = new StringBuilder("");
    @Override
    public String returnUUID_SERVICE() {
        return "0000ff12-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return "0000ff01-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "0000ff02-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public void disConnected() {
        super.disConnected();
        mStringBuilder.setLength(0);
    }

    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);

        mMLA_Device_CallBack.allDeviceState(state);

        // 连接成功后发送启动命令
        if(state == 9){
            toWrite("ZS0000ZJ");
        }
    }

    @Override
    public boolean returnParserDataIsAddSpace() {
        return false;
    }

    @Override
    public boolean returnIsParserDataWithASCII() {
        return true;
    }

    @Override
    public void parserReceiverData(String str) {
        BleLog.e(TAG, "onCharacteristicChanged: " + str);
        mStringBuilder.append(str);
        int length = mStringBuilder.length();
        // Parsing fires only when the buffer length equals exactly 112 characters.
        if( 112 == length){

            startParserRecData(mStringBuilder.toString());
            mStringBuilder.setLength(0);
        }
    }

    private void startParserRecData(String data){
        Log.e(TAG, "startParserRecData: "+data );
        // If the frame starts with ZS, element 0 is empty, so eight parts mean seven records, and
        // indices 2 to 6 skip the first and last record.
        String[] zs = data.split("ZS");
        BleLog.e(TAG, "startParserRecData: zs[].length = "+zs.length );
        for (int a = 0; a < zs.length; a++){
            BleLog.e(TAG, "startParserRecData:"+zs[a] );
        }

        //分析数据
        if( 8 == zs.length){
            // Characters 4 to 10 of each record are parsed, e.g. record A1B20007.25 gives 0007.25,
            // read as 7.25; a record shorter than 11 characters or non-numeric text throws out of
            // this method.
            float pH = Float.valueOf(zs[2].substring(4, 11));
            float ZH = Float.valueOf(zs[3].substring(4, 11));
            float ZH_1 = Float.valueOf(zs[4].substring(4, 11));
            float bhlr = Float.valueOf(zs[5].substring(4, 11));
            float zdd = Float.valueOf(zs[6].substring(4, 11));

            // Values are turned back into text by float concatenation, so 0007.25 arrives as 7.25.
            mMLA_Device_CallBack.value(
                    pH+"",
                    ZH+"",
                    ZH_1+"",
                    bhlr+"",
                    zdd+"");
            return;
        }else {
            return;
        }
    }

}
