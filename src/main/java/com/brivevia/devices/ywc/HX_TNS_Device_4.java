/*
 * Reads a notify-only BLE measuring tape: no write characteristic is given, and each notification
 * arrives as space-separated hex byte text. A packet identical to the previous one is ignored. Any
 * other packet is handled on the UI thread. Bytes 4 to 7 are joined, turned into a bit string and
 * bit-inverted. The result is parsed as an integer, divided by 100 and floored to one decimal. The
 * value goes to the waist, bust or hip callback chosen by the tag in byte 2.
 */
package com.brivevia.devices.ywc;

import android.app.Activity;
import android.text.TextUtils;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.bt4.HexUtil;

import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * 围尺
 */

public class HX_TNS_Device_4 extends BLEDeviceNow {

    public interface HX_TNS_Device_CallBack{
        void allDeviceState(int state);

        void waistline(String value);

        void bustline(String value);

        void hipline(String value);
    }
    private HX_TNS_Device_CallBack mHX_TNS_Device_CallBack;
    public HX_TNS_Device_4(Activity activity, HX_TNS_Device_CallBack HX_TNS_Device_CallBack){
        super(activity);
        this.mActivity = activity;
        this.mHX_TNS_Device_CallBack = HX_TNS_Device_CallBack;
    }
    @Override
    public String returnUUID_SERVICE() {
        return "00010203-0405-0607-0809-0a0b0c0d1910";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return null;
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "00010203-0405-0607-0809-0a0b0c0d2b10";
    }

    @Override
    public boolean returnParserDataIsAddSpace() {
        return true;
    }

    @Override
    public boolean returnIsParserDataWithASCII() {
        return false;
    }


    /**
     * Holds the last packet passed on; cleared on disconnect, so the first packet after
     * reconnecting is parsed even if it repeats.
     */
    private String mPre_Rec_Data = null;
    private String mCur_Rec_Data = null;
    @Override
    public void disConnected() {
        super.disConnected();
        mPre_Rec_Data = null;
        mCur_Rec_Data = null;
    }

    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);

        mHX_TNS_Device_CallBack.allDeviceState(state);
    }

    @Override
    public void parserReceiverData(final String str) {
        BleLog.e(TAG, "onCharacteristicChanged: " + str);
        mCur_Rec_Data = str;
        // Exact repeats are dropped; the first packet passes because mPre_Rec_Data starts null and
        // equals(null) is false.
        if( mCur_Rec_Data.equals(mPre_Rec_Data)){
            return;
        }else{
            mPre_Rec_Data = mCur_Rec_Data;
            BleLog.e(TAG, "start parser rec data : "+mCur_Rec_Data );
            startParserRecData(mCur_Rec_Data);
        }

    }

    private void startParserRecData(final String cur_rec_data){
        if( !TextUtils.isEmpty(cur_rec_data) ) {
            // Parsing and callbacks run on the Activity's UI thread, so listeners may update views
            // directly.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //分析数据
                    String[] rec_data = cur_rec_data.split(" ");

                    // Token 2 is the tag and tokens 4 to 7 the value, so at least eight tokens are
                    // needed.
                    String top = rec_data[2];

                    String data_middle_1 = rec_data[4] + rec_data[5];
                    String data_middle_2 = rec_data[6] + rec_data[7];

                    String data_middle = data_middle_1 + data_middle_2;
                    String data_binary = HexUtil.hexStringToBinary(data_middle);
                    // Every bit is inverted, e.g. 0101 becomes 1010, before the result is parsed
                    // as base 2.
                    String data_binary_reverce = toNegation(data_binary);
                    String data_decimal = "";

                    try {
                        data_decimal = data_binary_reverce;
                        // If the inverted string exceeds int range, valueOf throws and the packet
                        // is dropped without a callback.
                        data_decimal = "" + Integer.valueOf(data_decimal, 2);
                        // Dividing by 100 turns a raw 8537 into 85.37.
                        float v = Float.valueOf(data_decimal) / 100;
                        data_decimal = ""+v;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    data_decimal = swithResult(data_decimal);

                    //分析数据
                    if ("b0".equals(top)) {
                        mHX_TNS_Device_CallBack.waistline(data_decimal);
                    } else if ("b1".equals(top)) {
                        mHX_TNS_Device_CallBack.bustline(data_decimal);
                    } else if ("b2".equals(top)) {
                        mHX_TNS_Device_CallBack.hipline(data_decimal);
                    }
                }
            });
        }

    }

    /**
     * Floors to exactly one decimal, e.g. 85.37 gives 85.3; NumberFormat.getInstance follows the
     * default locale, so the separators and grouping differ by locale, e.g. 1,234.5.
     */
    private String swithResult(String str){
        double v1 = Double.parseDouble(str);

        NumberFormat instance = NumberFormat.getInstance();
        instance.setRoundingMode(RoundingMode.FLOOR);
        instance.setMinimumFractionDigits(1);
        instance.setMaximumFractionDigits(1);
        return instance.format(v1);
    }

    /**
     * Characters other than 0 and 1 are skipped rather than copied.
     */
    private String toNegation(String data_binary) {
        StringBuffer sb = new StringBuffer("");
        for (int a = 0; a < data_binary.length(); a++) {
            char c = data_binary.charAt(a);
            if (c == '0') {
                sb.append("1");
            } else if (c == '1') {
                sb.append("0");
            }
        }

        return sb.toString();
    }
}
