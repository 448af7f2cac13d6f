/*
 * Collects the device's notification text in time windows rather than by length. The first chunk
 * after idle clears the buffer and schedules a task 1500 ms later, and later chunks only append.
 * The task splits the buffer on CRLF and reports a date line and six values. It then clears the
 * buffer and closes the window. Every access to the buffer and timer locks the instance, and
 * disconnect cancels any open window.
 */
package com.brivevia.devices.xzy;

import android.app.Activity;

import com.brivevia.devices.bt4.BLEDeviceNow;

import java.util.Timer;
import java.util.TimerTask;

public class Mission_Cholesterol_CCM112_Device_4 extends BLEDeviceNow {
    public interface Mission_Cholesterol_CCM112_Device_4_CallBack{
        void allDeviceState(int state);
        void value(String value1,String value2,String value3,String value4,String value5,String value6,String value7);
    }
    /**
     * Called unconditionally for each state change and each parsed record, so it must not be null.
     */
    private Mission_Cholesterol_CCM112_Device_4_CallBack mMission_Cholesterol_CCM112_Device_4_CallBack;
    public Mission_Cholesterol_CCM112_Device_4(Activity activity , Mission_Cholesterol_CCM112_Device_4_CallBack callBack){
        super(activity);
        this.mActivity=activity;
        this.mMission_Cholesterol_CCM112_Device_4_CallBack = callBack;
    }

    @Override
    public void disConnected() {
        super.disConnected();

        // Locks the same object as appends and the timer task, so a reset cannot interleave with
        // either.
        synchronized (this) {
        mStringBuilder.setLength(0);
        if( null != mTimer ){
            mTimer.cancel();
            // Nulling the field makes a task already waiting on the lock see a different timer and
            // return without reporting.
            mTimer = null;
        }
        }
    }

    private StringBuilder mStringBuilder = new StringBuilder("");
    /**
     * Non-null while a collection window is open; each task compares it with its own timer.
     */
    Timer mTimer;
    @Override
    public void connectDeviceState(int state) {
        super.connectDeviceState(state);
        mMission_Cholesterol_CCM112_Device_4_CallBack.allDeviceState(state);
    }

    @Override
    public void parserReceiverData(final String str) {
        super.parserReceiverData(str);
        synchronized (this) {
        if( null == mTimer ) {
            // The task keeps this local reference so it can tell whether it still owns the window
            // after mTimer is replaced or cleared.
            final Timer timer = new Timer();
            mTimer = timer;
            mStringBuilder.setLength(0);
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (Mission_Cholesterol_CCM112_Device_4.this) {
                    if( mTimer != timer ) return;
                    try {
                    //接收一次数据，1500之后

                    //计算
                    String[] split1 = mStringBuilder.toString().split("\r\n");

                    // Needs at least 7 CRLF-separated lines. Line 0 is passed whole. Lines 1 to 6
                    // pass the text between the first and second colon, trimmed, e.g. "CHOL: 180"
                    // gives "180". A line without a colon throws and the record is dropped.
                    if( split1.length >= 7 ){
                        String datetime = split1[0];
                        String str1 = split1[1].split(":")[1].trim();
                        String chol_str = split1[2].split(":")[1].trim();
                        String tg_str = split1[3].split(":")[1].trim();
                        String ldlchol_str = split1[4].split(":")[1].trim();
                        String hdlchol_str = split1[5].split(":")[1].trim();
                        String bxl_str = split1[6].split(":")[1].trim();

                        mMission_Cholesterol_CCM112_Device_4_CallBack.value(datetime,str1,chol_str,tg_str,ldlchol_str,hdlchol_str,bxl_str);
                    }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                    // Runs on success or exception, so each window reports at most once and the
                    // next chunk opens a fresh one.
                    mStringBuilder.setLength(0);
                    mTimer = null;
                    // Cancelling ends the Timer's background thread, which would otherwise stay
                    // alive after its single task.
                    timer.cancel();
                    }
                    }

                }
            }, 1500);
        }
        // Appends after the window check, so the chunk that opens a window is kept instead of
        // being cleared with the leftovers.
        mStringBuilder.append(str);
        }
    }

    @Override
    public String returnUUID_SERVICE() {
        return "c14d2c0a-401f-b7a9-841f-e2e93b80f631";
    }

    @Override
    public String returnUUID_WRITE_CHARACTERISTIC() {
        return "81eb77bd-89b8-4494-8a09-7f83d986ddc7";
    }

    @Override
    public String returnUUID_NOTIFY_CCHARACTERISTIC() {
        // Writes and notifications share one characteristic UUID.
        return "81eb77bd-89b8-4494-8a09-7f83d986ddc7";
    }

    @Override
    public boolean returnIsParserDataWithASCII() {
        return true;
    }


    @Override
    public boolean returnHexData() {
        return true;
    }

}
