/*
 * Decodes notification packets from a BLE device that only sends data and reports one of four
 * measurement kinds through a callback. Packets arrive as space-separated lowercase hex text.
 * parserReceiverData drops a packet that matches the previous one. startParserRecData then
 * classifies the packet by its leading five bytes using returnDataType and reads a two-byte
 * little-endian value just before the final byte. Each kind has its own scaling and rounding, and
 * the resulting string is delivered on the UI thread.
 */
package com.brivevia.devices.xty;

import android.app.Activity;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;

import java.math.BigDecimal;

public class BeneCheck_XTY_Devices_4 extends BLEDeviceNow {

    /**
     * Gets connection states directly from connectDeviceState, but readings only from runnables
     * posted to the UI thread.
     */
    private IBeneCheck_XTY_Devices_Callback mBeneCheck_Devices_Callback;
    // 数据处理
    private String mPre_Rec_Data = null;
    private String mCur_Rec_Data = null;

    /**
     * These are the codes returned by returnDataType and compared in startParserRecData; -1 means
     * the prefix was not recognized.
     */
    public static int type_XT = 1;
    public static int type_DGC = 2;
    public static int type_NS = 3;
    public static int type_XHDB = 4;

    public BeneCheck_XTY_Devices_4(Activity mActivity, IBeneCheck_XTY_Devices_Callback
            mBeneCheck_Devices_Callback) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mBeneCheck_Devices_Callback = mBeneCheck_Devices_Callback;
    }

    @Override
    public void disConnected() {
        super.disConnected();
        // 数据处理
        mPre_Rec_Data = null;
        // Clearing the remembered packet means the first packet after a reconnect is parsed even
        // if it repeats the last one seen.
        mCur_Rec_Data = null;
    }

    @Override
    public void connectDeviceState(final int deviceState) {
        super.connectDeviceState(deviceState);
        mBeneCheck_Devices_Callback.allDeviceState(deviceState);
    }

    @Override
    public void parserReceiverData(String strFrom) {
        mCur_Rec_Data = strFrom;
        // 与上一包相同的数据不再重复解析
        if (mCur_Rec_Data.equals(mPre_Rec_Data)) {
            return;
        }
        // The packet is remembered only after the comparison, so a run of identical packets yields
        // one reading. mPre_Rec_Data starts as null, so the first packet always passes.
        mPre_Rec_Data = mCur_Rec_Data;
        BleLog.e(TAG, "start parser rec data : " + mCur_Rec_Data);

        startParserRecData(mCur_Rec_Data);
    }

    private void startParserRecData(String mCur_Rec_Data) {
        // The five-byte prefix alone is 14 characters, so a shorter packet cannot hold a value and
        // is dropped before classification.
        if (mCur_Rec_Data.length() < 15) {
            return;
        }
        int index = returnDataType(mCur_Rec_Data);
        if (index == -1) {
            return;
        }
        BleLog.e(TAG, "startParserRecData: index: " + index);
        if (index == type_XT) {
            // returnDataType already matched this prefix with startsWith, so indexOf returns 0 and
            // the whole packet is split. Tokens ending "5a 00 cc" give hexData "005a" = 90, and 90
            // / 18 = 5.0, which is reported as "5.0".
            final String[] split = mCur_Rec_Data.substring(mCur_Rec_Data.indexOf("24 50 43 4c 41")).split(" ");
            final String hexData = split[split.length - 2] + split[split.length - 3];
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBeneCheck_Devices_Callback.onXt(
                            String.valueOf(new BigDecimal(((double) Integer.valueOf(hexData, 16) / 18)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
                }
            });
        } else if (index == type_DGC) {
            final String[] split = mCur_Rec_Data.substring(mCur_Rec_Data.indexOf("24 50 43 4c 61")).split(" ");
            final String hexData = split[split.length - 2] + split[split.length - 3];
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same byte extraction, then rounded half-up to two places: 0x0100 = 256 gives
                    // 256 / 38.66 = 6.6218…, which is reported as "6.62".
                    mBeneCheck_Devices_Callback.onDgc(
                            String.valueOf(new BigDecimal(((double) Integer.valueOf(hexData, 16) / 38.66)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
                }
            });
        } else if (index == type_XHDB) {
            final String[] split = mCur_Rec_Data.substring(mCur_Rec_Data.indexOf("24 50 43 4c e1")).split(" ");
            final String hexData = split[split.length - 2] + split[split.length - 3];
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The range check runs before rounding. Raw 70 gives 7.0 and reports "Lo", raw
                    // 110 gives 11.0 and reports "Hi", and raw 100 reports "10.0".
                    double value = 0.1 * Integer.valueOf(hexData, 16);
                    if (value < 7.2) {
                        mBeneCheck_Devices_Callback.onXhdb("Lo");
                    } else if (value > 10.8) {
                        mBeneCheck_Devices_Callback.onXhdb("Hi");
                    } else {
                        mBeneCheck_Devices_Callback.onXhdb(String.valueOf(
                                new BigDecimal((value))
                                        .setScale(1, BigDecimal.ROUND_HALF_UP)
                                        .floatValue()));
                    }
                }
            });
        } else if (index == type_NS) {
            final String[] split = mCur_Rec_Data.substring(mCur_Rec_Data.indexOf("24 50 43 4c 51")).split(" ");
            final String hexData = split[split.length - 2] + split[split.length - 3];
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Raw 0x00a8 = 168 gives about 0.9994, which rounds to 1.00. floatValue then
                    // drops the trailing zero, so the callback receives "1.0".
                    double value = 0.100000001490116119384765625 * Integer.valueOf(hexData, 16) / 16.81;
                    mBeneCheck_Devices_Callback.onNs(String.valueOf(new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
                }
            });
        }
    }

    /**
     * Matching is case-sensitive against lowercase hex and static, so a packet can be classified
     * without an instance.
     */
    public static int returnDataType(String mCur_Rec_Data) {
        if (mCur_Rec_Data.startsWith("24 50 43 4c 41")) {
            return type_XT;
        } else if (mCur_Rec_Data.startsWith("24 50 43 4c 61")) {
            return type_DGC;
        } else if (mCur_Rec_Data.startsWith("24 50 43 4c e1")) {
            return type_XHDB;
        } else if (mCur_Rec_Data.startsWith("24 50 43 4c 51")) {
            return type_NS;
        } else {
            return -1;
        }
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
        return null;
    }

    @Override
    public boolean returnIsParserDataWithASCII() {
        // The parsers match lowercase hex prefixes and split on single spaces, so they rely on
        // packets arriving as spaced hex text rather than ASCII.
        return false;
    }

    @Override
    public boolean returnParserDataIsAddSpace() {
        return true;
    }

    public interface IBeneCheck_XTY_Devices_Callback {
        void allDeviceState(final int deviceState);

        void onXt(String s);

        void onDgc(String s);

        void onXhdb(String s);

        void onNs(String s);
    }

}
