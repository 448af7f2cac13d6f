/*
 * Reads a value from a Bluetooth LE device through notifications only, as hex with spaces. Each
 * notification that differs from the one before it is parsed into a one-decimal string on the UI
 * thread.
 */
package com.brivevia.devices.twj;

import android.app.Activity;
import android.text.TextUtils;

import com.brivevia.devices.bt4.BLEDeviceNow;
import com.brivevia.devices.bt4.BleLog;

import java.text.DecimalFormat;
import java.util.Locale;

public class IT121_Device_4 extends BLEDeviceNow {
    private IIT121_Device_CallBack mIIT121_Device_CallBack;

    public boolean returnIsParserDataWithASCII() {
        return false;
    }

    public boolean returnParserDataIsAddSpace() {
        return true;
    }

    public interface IIT121_Device_CallBack {
        void value(String value);

        void allDeviceState(int deviceState);
    }

    public IT121_Device_4(Activity context, IIT121_Device_CallBack callBack) {
        super(context);
        mActivity = context;
        mIIT121_Device_CallBack = callBack;
    }

    @Override
    public void disConnected() {
        super.disConnected();
        // Clearing the last notification means the first one after a reconnect is parsed even if
        // it matches the last one before the disconnect.
        mPre_Rec_Data = null;
        mCur_Rec_Data = null;
    }

    @Override
    public void release() {
        super.release();
    }

    public void connectDeviceState(int deviceState) {
        super.connectDeviceState(deviceState);
        mIIT121_Device_CallBack.allDeviceState(deviceState);
    }

    private String mPre_Rec_Data = null;
    private String mCur_Rec_Data = null;

    public void parserReceiverData(String data) {
        mCur_Rec_Data = data;
        // A notification identical to the previous one is dropped, so a repeated reading reaches
        // the callback once.
        if (mCur_Rec_Data.equals(mPre_Rec_Data)) {
            return;
        }
        mPre_Rec_Data = mCur_Rec_Data;
        BleLog.e(TAG, "start parser rec data : " + mCur_Rec_Data);
        startParserRecData(mCur_Rec_Data);
    }

    private void startParserRecData(final String cur_rec_data) {
        if (!TextUtils.isEmpty(cur_rec_data)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Locale locale = Locale.getDefault();
                    String[] data = cur_rec_data.split(" ");
                    // The default locale is set to China while the format is built, so the decimal
                    // separator is a dot whatever the device locale is. The old locale is restored
                    // afterwards.
                    Locale.setDefault(Locale.CHINA);
                    DecimalFormat df = new DecimalFormat("#.0");
                    // data[5] and data[6] are big-endian hundredths. For example, "0E" "6E" = 3694
                    // gives 36.94, which formats as "36.9". A value below 1, such as 0.5, prints
                    // as ".5".
                    String resultStr = df.format(Integer.parseInt(data[5] + data[6], 16) / 100.0f);
                    mIIT121_Device_CallBack.value(resultStr);
                    Locale.setDefault(locale);
                }
            });

        }
    }


    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "0000fff2-0000-1000-8000-00805f9b34fb";
    }

    public String returnUUID_WRITE_CHARACTERISTIC() {
        return null;
    }

    public String returnUUID_SERVICE() {
        return "00001910-0000-1000-8000-00805f9b34fb";
    }
}
