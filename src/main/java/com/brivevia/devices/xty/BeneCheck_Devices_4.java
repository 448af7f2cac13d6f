/*
 * Decodes BLE notification strings of space-separated hex bytes into four kinds of measurement
 * values and passes them to a callback on the UI thread. It supplies BLEDevice with its service
 * and notify UUIDs and forwards connection state codes unchanged. Each string arrives in
 * parserReceiverData, where a repeat of the previous string is dropped. Otherwise the five-token
 * prefix picks the type, and the two bytes before the last token form a 16-bit little-endian value
 * that is scaled for that type.
 */
package com.brivevia.devices.xty;

import android.app.Activity;

import com.brivevia.devices.bt4.BLEDevice;
import com.brivevia.devices.bt4.BleLog;

import java.math.BigDecimal;

public class BeneCheck_Devices_4 extends BLEDevice {

    public interface IBeneCheck_Devices_Callback {
        void onXt(String s);

        void onDgc(String s);

        void onNs(String s);

        void onXhdb(String s);

        void allDeviceState(int state);
    }

    private IBeneCheck_Devices_Callback mBeneCheck_Devices_Callback;

    public BeneCheck_Devices_4(Activity context, IBeneCheck_Devices_Callback callback) {
        super(context);
        mActivity = context;
        mBeneCheck_Devices_Callback = callback;
    }

    @Override
    public void disConnected() {
        super.disConnected();
        // Clears the repeat filter so the first reading after a reconnect is not dropped as a
        // duplicate.
        mPre_Rec_Data = null;
        mCur_Rec_Data = null;
    }

    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);
        mBeneCheck_Devices_Callback.allDeviceState(state);
    }

    @Override
    public String returnUUID_SERVICE() {
        return "00001000-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "00001002-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        // No write characteristic is given; the device is only read through notifications.
        return null;
    }

    @Override
    public boolean returnParserDataIsAddSpace() {
        // The parser below splits on single spaces and matches spaced prefixes, so the data it
        // receives must be space-separated hex tokens.
        return true;
    }

    @Override
    public boolean returnIsParserDataWithASCII() {
        return false;
    }

    private String mPre_Rec_Data = null;
    private String mCur_Rec_Data = null;

    @Override
    public void parserReceiverData(String data) {
        mCur_Rec_Data = data;
        // Identical consecutive strings are ignored. A packet delivered twice in a row is parsed
        // only once.
        if (mCur_Rec_Data.equals(mPre_Rec_Data)) {
            return;
        }
        mPre_Rec_Data = mCur_Rec_Data;
        BleLog.e(TAG, "start parser rec data : " + mCur_Rec_Data);
        startParserRecData(mCur_Rec_Data);
    }

    private int type_XT = 1;
    private int type_DGC = 2;
    private int type_NS = 3;
    private int type_XHDB = 4;

    private void startParserRecData(String data) {
        // Each prefix is 14 characters long, so at least one more character is needed before
        // anything is parsed.
        if (data.length() < 15)
            return;
        // returnDataType gives 1 to 4 for a known prefix and -1 otherwise.
        int index = returnDataType(data);
        if (index == -1)
            return;
        BleLog.e(TAG, "startParserRecData: index: " + index);
        if (index == type_XT) {
            //XT
            int xt_index = data.indexOf("24 50 43 4c 41");
            // The prefix matched at the start, so the index is 0 and the substring is the whole
            // string.
            String xt_data = data.substring(xt_index);
            String[] xt_split = xt_data.split(" ");
            // The second-to-last token is the high byte and the third-to-last the low byte; the
            // last token is not used. Example: "... 2c 01 7f" gives "012c", which is 300.
            String split1 = xt_split[xt_split.length - 2];
            String split2 = xt_split[xt_split.length - 3];
            final String strData = split1 + split2;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: 300 / 18.0 = 16.67, rounded half-up to one decimal, reports "16.7".
                    mBeneCheck_Devices_Callback.onXt(String.valueOf(new BigDecimal(Integer.valueOf(strData, 16).intValue() / 18.0).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
                }
            });
        } else if (index == type_DGC) {
            //DGC
            int dgc_index = data.indexOf("24 50 43 4c 61");
            String dgc_data = data.substring(dgc_index);
            String[] dgc_split = dgc_data.split(" ");
            String split1 = dgc_split[dgc_split.length - 2];
            String split2 = dgc_split[dgc_split.length - 3];
            final String strData = split1 + split2;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: 300 / 38.66 = 7.7599..., rounded to two decimals, reports "7.76".
                    mBeneCheck_Devices_Callback.onDgc(String.valueOf(new BigDecimal(Integer.valueOf(strData, 16).intValue() / 38.66).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
                }
            });
        } else if (index == type_XHDB) {
            //XHDB
            int xhdb_index = data.indexOf("24 50 43 4c e1");
            String xhdb_data = data.substring(xhdb_index);
            String[] xhdb_split = xhdb_data.split(" ");
            String split1 = xhdb_split[xhdb_split.length - 2];
            String split2 = xhdb_split[xhdb_split.length - 3];
            final String strData = split1 + split2;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: "0064" is 100, and 100 × 0.1 = 10.0 is reported as "10.0". Values
                    // under 7.2 report "Lo" and values over 10.8 report "Hi".
                    double xhdb = Integer.valueOf(strData, 16).intValue() * 0.1;
                    if (xhdb < 7.2) {
                        mBeneCheck_Devices_Callback.onXhdb("Lo");
                    } else if(xhdb > 10.8){
                        mBeneCheck_Devices_Callback.onXhdb("Hi");
                    }else {
                        mBeneCheck_Devices_Callback.onXhdb(String.valueOf(new BigDecimal(xhdb).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
                    }
                }
            });
        } else if (index == type_NS) {
            //NS
            int ns_index = data.indexOf("24 50 43 4c 51");
            String ns_data = data.substring(ns_index);
            String[] ns_split = ns_data.split(" ");
            String split1 = ns_split[ns_split.length - 2];
            String split2 = ns_split[ns_split.length - 3];
            final String strData = split1 + split2;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 0.1f widens to about 0.1000000015. Example: 100 gives about 10.0 / 16.81 =
                    // 0.5949, reported as "0.59".
                    mBeneCheck_Devices_Callback.onNs(String.valueOf(new BigDecimal((double) Integer.valueOf(strData, 16).intValue() * 0.1f / 16.81).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
                }
            });
        }
    }

    /**
     * The four prefixes differ only in the fifth token, so at most one of them can match and the
     * order of the checks does not change the result.
     */
    private int returnDataType(String data) {
        if (data.startsWith("24 50 43 4c 41")) {
            //XT
            return type_XT;
        } else if (data.startsWith("24 50 43 4c 61")) {
            //DGC
            return type_DGC;
        } else if (data.startsWith("24 50 43 4c e1")) {
            //XHDB
            return type_XHDB;
        } else if (data.startsWith("24 50 43 4c 51")) {
            //NS
            return type_NS;
        }
        return -1;
    }

}
