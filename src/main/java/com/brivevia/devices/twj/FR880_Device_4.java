/*
 * Reads a value from a Bluetooth LE device through notifications only, as hex without spaces.
 * Chunks are collected in mSb. The first chunk after an idle period starts a 2-second one-shot
 * timer. When it fires, the timer finds the "af" header and sends one value to the callback on the
 * UI thread.
 */
package com.brivevia.devices.twj;

import android.app.Activity;

import com.brivevia.devices.bt4.BLEDeviceNow;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Timer;
import java.util.TimerTask;

public class FR880_Device_4 extends BLEDeviceNow {
    private IFR880_Device_CallBack mIFR880_Device_CallBack;


    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        return "0000fff2-0000-1000-8000-00805f9b34fb";
    }

    public String returnUUID_WRITE_CHARACTERISTIC() {
        return null;
    }

    public String returnUUID_SERVICE() {
        return "0000fff0-0000-1000-8000-00805f9b34fb";
    }

    public boolean returnIsParserDataWithASCII() {
        return false;
    }

    public boolean returnParserDataIsAddSpace() {
        return false;
    }

    public interface IFR880_Device_CallBack {
        void value(String value);

        void allDeviceState(int deviceState);
    }

    /**
     * This buffer is appended to on the notification thread and read and cleared on the timer
     * thread.
     */
    private StringBuilder mSb = new StringBuilder("");
    private Timer mTimer;

    public FR880_Device_4(Activity context, IFR880_Device_CallBack callBack) {
        super(context);
        mActivity = context;
        mIFR880_Device_CallBack = callBack;
    }

    @Override
    public void disConnected() {
        super.disConnected();
        mSb.setLength(0);
    }

    @Override
    public void release() {
        super.release();
        if (mTimer != null){
            mTimer.cancel();
            mTimer =null;
        }
        mSb.setLength(0);
    }

    public void connectDeviceState(int deviceState) {
        super.connectDeviceState(deviceState);
        mIFR880_Device_CallBack.allDeviceState(deviceState);
    }

    public void parserReceiverData(String data) {
        mSb.append(data);
        //防止广播粘包
        if (mTimer == null){
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // With fewer than 16 characters, the buffer is kept. The next chunk then
                    // starts a new window that begins with these characters.
                    if (mSb.length() >= 16) {
                        final int head = mSb.indexOf("af");
                        // A buffer with no "af" header, or too short after it, is dropped.
                        if (head == -1 || head + 12 > mSb.length()){
                            mSb.setLength(0);
                            mTimer.cancel();
                            mTimer = null;
                            return;
                        }
                        // Characters 8-12 after "af" are big-endian hundredths, truncated exactly to
                        // one decimal: "0E6E" = 3694 gives 36.9, "0E92" = 3730 gives 37.3.
                        final float resultFloat = BigDecimal.valueOf(Integer.valueOf(mSb.substring(head + 8, head + 12), 16), 2).setScale(1, RoundingMode.DOWN).floatValue();
                        // Cleared on the timer thread once the value has been read.
                        mSb.setLength(0);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mIFR880_Device_CallBack.value(String.valueOf(resultFloat));
                            }
                        });
                    }
                    // Nulling the timer lets the next chunk open a new window.
                    mTimer.cancel();
                    mTimer = null;
                }
            }, 2000);
        }
    }
}
