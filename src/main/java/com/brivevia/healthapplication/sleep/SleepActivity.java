/*
 * Scans for a supported oximeter, connects to the first match and shows every SpO2 and pulse
 * reading it reports. The button toggles a session: startSession resets the counters and the
 * shared PublicStatics values and builds a fresh PackageParser with three ODParser listeners.
 * onReading then counts, sums and tracks the minimum, inserting the sleep row on the first valid
 * reading. stopSession works out the duration and averages, updates the row whose id is
 * PublicStatics.valueID and opens its report. Device callbacks are moved onto the UI thread before
 * any field changes.
 */
package com.brivevia.healthapplication.sleep;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivevia.devices.UniversalBluetoothUtil4;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.xyy.Pod_Device_4;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.SleepBean;
import com.brivevia.healthapplication.db.DBOpera;
import com.brivevia.healthapplication.utils.PublicStatics;

import java.text.ParseException;
import java.util.Locale;

/**
 * 睡眠监测: records an overnight SpO2 / pulse session from the Pod_Device_4 oximeter. The first
 * reading after Start is the session's SpO2 baseline and opens its sleep row; every reading then
 * goes to the ODParsers (4, 3 and 2 % desaturations). Stop fills in the row and opens its report.
 */
public class SleepActivity extends AppCompatActivity implements Pod_Device_4.Pod_Device_4_CallBack {
    private static final String TAG = "SleepActivity";
    private TextView tv_spo2, tv_pr, tv_state;
    private Button btn_start;
    private UniversalBluetoothUtil4 mBluetoothUtil4;
    private Pod_Device_4 mPod_device_4;
    private PackageParser parser;
    /**
     * recording gates onReading, so readings before Start or after Stop only update the text
     * views.
     */
    private boolean recording;
    /**
     * elapsedRealtime does not jump when the wall clock is changed, so the measured duration stays
     * right across clock changes.
     */
    private long startClock;
    /**
     * Running totals of the valid readings; spo2Min is set from the first one, so it holds a
     * meaningful value only once count is above zero.
     */
    private int spo2Sum, prSum, count, spo2Min;
    private DBOpera db = new DBOpera();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        tv_spo2 = findViewById(R.id.sleep_tv_spo2);
        tv_pr = findViewById(R.id.sleep_tv_pr);
        tv_state = findViewById(R.id.sleep_tv_state);
        btn_start = findViewById(R.id.sleep_btn_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopSession();
                } else {
                    startSession();
                }
            }
        });
        // This activity is passed both as the context and as the Pod_Device_4_CallBack that
        // receives the readings and states.
        mPod_device_4 = new Pod_Device_4(this, this);
        mBluetoothUtil4 = new UniversalBluetoothUtil4(this, new UniversalBluetoothUtil4.LeScanListenter() {
            @Override
            public void leScanCallBack(BluetoothDevice device, int rssi, byte[] scanRecord) {
                String name = device.getName();
                // Matching is by name, so devices that advertise no name are skipped.
                if (TextUtils.isEmpty(name)) return;
                // The same oximeters as BOActivity's Pod_Device_4 list.
                if (name.contains("POD") || name.contains("PC-60NW") || name.contains("PC-66B") || name.contains("PC-68B")
                        || name.contains("PC-60F_") || name.contains("AP-20") || name.contains("SP-20")) {
                    // PC-60F_ and the PC-60NW, PC-66B and SP-20 names each set a device type; the
                    // other matching names leave the type as it already was.
                    if (name.contains("PC-60F_")) {
                        mPod_device_4.setDeviceType(Pod_Device_4.Pod_Device_4_Type.Pod_Device_4_Type_60F);
                    }
                    if (name.contains("PC-60NW") || name.contains("PC-66B") || name.contains("SP-20")) {
                        mPod_device_4.setDeviceType(Pod_Device_4.Pod_Device_4_Type.Pod_Device_4_Type_66B_60NW_SP20);
                    }
                    // Scanning stops before connecting, so the first matching device seen is the
                    // one used.
                    mBluetoothUtil4.stopScanLeDevice();
                    mPod_device_4.connect(device.getAddress());
                }
            }
        });
        mBluetoothUtil4.scanLeDevice(true);
    }

    private void startSession() {
        recording = true;
        // spo2Min is not reset here because the first valid reading sets it.
        count = spo2Sum = prSum = 0;
        PublicStatics.happened_time = 0;
        // The row's start time is taken at Start, not at the first valid reading, which may come
        // later.
        PublicStatics.starttime = PublicStatics.getCurrentDateHHMMSS();
        startClock = SystemClock.elapsedRealtime();
        // A new parser for each session, so listeners from an earlier session do not receive this
        // session's readings.
        parser = new PackageParser();
        parser.addListener(new ODParser(4));
        parser.addListener(new ODParser(3));
        parser.addListener(new ODParser(2));
        btn_start.setText(R.string.sleep_stop);
    }

    private void stopSession() {
        recording = false;
        btn_start.setText(R.string.sleep_start);
        // No reading arrived, so no sleep row was started.
        if (count == 0) return;
        PublicStatics.endtime = PublicStatics.getCurrentDateHHMMSS();
        // Whole seconds since Start; the integer division drops the leftover milliseconds.
        long secs = (SystemClock.elapsedRealtime() - startClock) / 1000;
        // For example 27125 seconds gives 07小时32分钟05秒: 27125 / 3600 = 7, 27125 / 60 % 60 = 32,
        // 27125 % 60 = 5.
        PublicStatics.lasttime = String.format(Locale.US, "%02d小时%02d分钟%02d秒", secs / 3600, secs / 60 % 60, secs % 60);
        try {
            // If the text does not parse, lasttime_num keeps its earlier value and the session is
            // still saved.
            PublicStatics.lasttime_num = PublicStatics.getNumOfTime(PublicStatics.lasttime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SleepBean bean = new SleepBean();
        // This bean carries only the id and the end-of-session values; the start time and baseline
        // were set when the first reading inserted the row.
        bean.setId(PublicStatics.valueID);
        bean.setEndtime(PublicStatics.endtime);
        bean.setLasttime(PublicStatics.lasttime);
        bean.setHappened_time(PublicStatics.happened_time);
        // Float division, so sums of 290 over 3 readings give about 96.67; count is above zero
        // because of the early return.
        bean.setSpo2_avg((float) spo2Sum / count);
        bean.setHr_avg((float) prSum / count);
        bean.setSpo2_min(spo2Min);
        db.updataSleep(this, bean);
        Intent intent = new Intent(this, SleepStudyReportActivity.class);
        // Here Id is a row id marked by whereToHere "Sleep", while SSRListActivity sends a list
        // position under the same key.
        intent.putExtra("Id", String.valueOf(PublicStatics.valueID));
        intent.putExtra("whereToHere", "Sleep");
        startActivity(intent);
        // finish closes this screen, and onDestroy then stops the scan and releases the device.
        finish();
    }

    /**
     * One reading of the session. A probe-off or zero reading counts a second in happened_time.
     */
    private void onReading(String SpO2, String PR, boolean probeOff) {
        // The views show every reading, whether or not a session is recording.
        tv_spo2.setText(SpO2);
        tv_pr.setText(PR);
        if (!recording) return;
        int spo2, pr;
        try {
            // A value that is not a number drops the reading without counting it anywhere.
            spo2 = Integer.valueOf(SpO2);
            pr = Integer.valueOf(PR);
        } catch (NumberFormatException e) {
            return;
        }
        // Probe-off and zero readings add only to happened_time; they never set the baseline or
        // enter the sums, the minimum or the parsers.
        if (probeOff || spo2 == 0) {
            PublicStatics.happened_time++;
            return;
        }
        // Only a valid reading inserts the row, so a session without one leaves no row, which
        // stopSession's count check relies on.
        if (count == 0) {
            PublicStatics.spo2_baseline_value = spo2;
            spo2Min = spo2;
            SleepBean bean = new SleepBean();
            bean.setStarttime(PublicStatics.starttime);
            bean.setSpo2_baseline(spo2);
            db.insertSleep(this, bean);
        }
        count++;
        spo2Sum += spo2;
        prSum += pr;
        spo2Min = Math.min(spo2Min, spo2);
        // The parser stores the pair and notifies each ODParser in the order they were added: 4,
        // 3, then 2.
        parser.setSpO2Params(spo2, pr);
    }

    @Override
    public void OnGetSpO2Param(final String SpO2, final String PR, String PI, final boolean probeOff, String signalQuality) {
        // The reading is handed to the UI thread, so the views and session fields are only touched
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onReading(SpO2, PR, probeOff);
            }
        });
    }

    @Override
    public void allDeviceState(final int stateValue) {
        BleLog.e(TAG, "allDeviceState: " + stateValue);
        // 9 connected, 1 disconnected, 3 connecting, 5 failed, as in BOActivity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stateValue == 9) {
                    tv_state.setText(R.string.connected);
                } else if (stateValue == 3) {
                    tv_state.setText(R.string.connecting);
                } else if (stateValue == 1 || stateValue == 5) {
                    tv_state.setText(R.string.not_connect);
                }
            }
        });
    }

    /**
     * Wave, version, working status and the SP-20 and AP-20 extras are not used by this screen.
     */
    @Override
    public void OnGetSpO2Wave(int wave, int noProbe, int SignalStrength) {
    }

    @Override
    public void OnGetDeviceVer(String hardVer, String softVer, String sn) {
    }

    @Override
    public void OnWorkingStatus(int workingStatus, int detectStatus, int resultSC, int mHR, int mPVC, String resultSC_Zh, String resultSC_En) {
    }

    @Override
    public void onSP20TempValue(int channel, String temp) {
    }

    @Override
    public void onAP20Wave(int ecg, int resp) {
    }

    @Override
    public void onAP20Params(int resp) {
    }

    @Override
    protected void onDestroy() {
        // Both the scan and the device are ended before super.onDestroy.
        mBluetoothUtil4.stopScanLeDevice();
        mPod_device_4.release();
        super.onDestroy();
    }
}
