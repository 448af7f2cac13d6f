/*
 * Shows a live fetal heart rate trace and records sessions from either a wired source or a BLE
 * device, switching between them through a radio group whose choice is persisted. Readings from
 * the active source land in fhrValue and the monitor view. A timer posts to a main-thread handler
 * every 400 ms to show the value and blink the heart icon, and while recording the view's FHR
 * listener updates the elapsed time. The record button toggles isRecord: start notes the view's
 * current index and a timestamped file, and stop discards short sessions or converts audio and
 * saves a FetalHeartObject on a background thread. onDestroy releases both sources.
 */
package com.brivevia.healthapplication.fetalheart;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevia.devices.UniversalBluetoothUtil4;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.tx.FetalHeartDisplayManager;
import com.brivevia.devices.tx.MD1000AF4_device_4;
import com.brivevia.devices.tx.fetalheart.FHRData;
import com.brivevia.devices.tx.fetalheart.FHRMonitorView;
import com.brivevia.devices.tx.fetalheart.OnFhrListener;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.BaseActivity;
import com.brivevia.healthapplication.utils.DateTimeUtil;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fetal heart monitor screen. When isBluetooth is false, data comes from the wired
 * FetalHeartDisplayManager; when true, it comes from the MD1000AF4 BLE device. The choice is kept
 * in shared preferences.
 */
public class FetalHeartActivity extends BaseActivity {

    /**
     * Overwritten from preferences in viewInit; callbacks from both sources read it to drop events
     * that belong to the inactive mode.
     */
    boolean isBluetooth = true;

    FetalHeartDisplayManager mFetalHeartDisplayManager;

    FHRMonitorView mFHRMonitorView;

    RadioGroup mRgMode;
    RadioButton mRgMode1, mRgMode2;
    TextView mTvBtState;

    ImageView mIvXin;

    TextView mTvTime, mTvFhrValue, mTvFhrDong;
    Button mBtnRecord, mBtnD;
    EditText mEtWeek, mEtDay;

    /**
     * Written inside the allFhrList lock in doRecord so the BLE callback's check-then-add sees a
     * consistent value.
     */
    boolean isRecord = false;

    /**
     * Latest rate from whichever source is active; zeroed on every connection-state change so the
     * display shows 0 and the icon stops blinking until a new reading arrives.
     */
    int fhrValue = 0;

    /**
     * Set when recording starts and cleared after stop or a mode switch; the stop branch of
     * doRecord splits it, so it must be non-null there.
     */
    String fhrDate;

    File mp3_path;

    Timer showTimer = null;

    /**
     * Index of the monitor view's data at record start; setTime and the stop branch measure
     * duration and slice saved points from it.
     */
    int mStartRecordPointIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetalheart);

        // Installs a process-wide VM policy built from a fresh builder.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        builder.detectFileUriExposure();
        setUpActionBar();

        viewInit();

        showTimer = new Timer();
        // First tick after 1000 ms, then every 400 ms on the Timer thread, so all view work goes
        // through the handler instead of touching widgets directly.
        showTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // A positive rate triggers one blink (message 2) per tick; message 0 carries the
                // raw value in arg1, so 0 is shown as "0".
                if (fhrValue > 0) {
                    handler.sendEmptyMessage(2);
                }

                // The view is set to null in onDestroy, which stops further display messages from
                // this tick.
                if (mFHRMonitorView != null) {
                    handler.obtainMessage(0, fhrValue, fhrValue).sendToTarget();
                }
            }
        }, 1000, 400);


    }

    SharedPreferencesUtils mSharedPreferencesUtils;


    /**
     * check() runs before the change listener is attached, so it does not fire the listener;
     * initWithDeviceType is then called explicitly exactly once for the restored mode.
     */
    private void viewInit() {
        mFHRMonitorView = (FHRMonitorView) findViewById(R.id.FHRMonitorView);
        mRgMode = (RadioGroup) findViewById(R.id.rg_mode);
        mRgMode1 = (RadioButton) findViewById(R.id.rg_mode_1);
        mRgMode2 = (RadioButton) findViewById(R.id.rg_mode_2);
        mTvBtState = (TextView) findViewById(R.id.tv_btState);
        mIvXin = (ImageView) findViewById(R.id.iv_xin);
        mTvFhrValue = (TextView) findViewById(R.id.tv_fhrValue);
        mTvFhrDong = (TextView) findViewById(R.id.tv_fhrDong);
        mBtnD = (Button) findViewById(R.id.btn_D);
        mEtWeek = (EditText) findViewById(R.id.et_week);
        mEtWeek.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtDay = (EditText) findViewById(R.id.et_day);
        mEtDay.setInputType(InputType.TYPE_CLASS_NUMBER);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mBtnRecord = (Button) findViewById(R.id.btn_record);
        mSharedPreferencesUtils = new SharedPreferencesUtils(FetalHeartActivity.this);
        isBluetooth = mSharedPreferencesUtils.getFhrMode();
        if (isBluetooth) {
            mRgMode.check(R.id.rg_mode_2);
        } else {
            mRgMode.check(R.id.rg_mode_1);
        }
        initWithDeviceType(isBluetooth);
        // Any id other than rg_mode_1 selects Bluetooth; each switch resets the session and
        // persists the new choice.
        mRgMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rg_mode_1) {
                    isBluetooth = false;
                } else {
                    isBluetooth = true;
                }
                initWithDeviceType(isBluetooth);

                mSharedPreferencesUtils.setFhrMode(isBluetooth);
            }
        });

        mBtnD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Movement marking needs a connected source and a positive displayed rate; outside
                // a recording it only shows a toast.
                if (isClickable()) {
                    if (!isRecord) {
                        Toast.makeText(FetalHeartActivity.this, getResources().getString(R.string.movement_recorded), Toast.LENGTH_SHORT).show();
                    } else {
                        mFHRMonitorView.setQuickening(true);
                        int dnum = 0;
                        try {
                            // An empty counter text fails to parse and leaves dnum at 0, so the
                            // first press shows "1".
                            dnum = Integer.valueOf(mTvFhrDong.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mTvFhrDong.setText((dnum + 1) + "");
                    }
                }

            }
        });

        mBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRecord();
            }
        });

        // The view reports each point it takes; only while recording does that post message 1 so
        // the elapsed-time text refreshes on the main thread.
        mFHRMonitorView.setFhrListener(new OnFhrListener() {
            @Override
            public void getFHR(int fhrIndex, int fhrValue) {
                if (isRecord) {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    MD1000AF4_device_4 mMD1000AF4_device_4;
    UniversalBluetoothUtil4 mUniversalBluetoothUtil4;
    private String btAddress;

    /**
     * Resets the view, recording state and labels, and shuts down both the wired collection and
     * the BLE connection before starting the selected source, so only one feeds the view.
     */
    private void initWithDeviceType(boolean isBluetooth) {
        this.isBluetooth = isBluetooth;

        mFHRMonitorView.clear();
        mFHRMonitorView.setConnect(false);
        mFHRMonitorView.setPause(true);

        isRecord = false;
        mBtnRecord.setText(getResources().getString(R.string.start_recording));
        mTvTime.setText("00:00:00");
        mTvFhrValue.setText("");
        mTvFhrDong.setText("");
        mTvBtState.setText(getResources().getString(R.string.not_connect));

        // Must run before mp3_path is nulled below, since deleteFile works from that field.
        deleteFile();

        mp3_path = null;
        fhrDate = null;

        if (mFetalHeartDisplayManager != null) {
            mFetalHeartDisplayManager.stopCollection();
        }

        if (mMD1000AF4_device_4 != null) {
            mMD1000AF4_device_4.disConnected();
        }

        if (!isBluetooth) {
            initWithWire();
        } else {
            BleLog.e(TAG, "================");
            initWithBT();
        }
    }

    private void initWithWire() {
        // The manager is created once; on later switches back to wired mode it is only unpaused.
        if (mFetalHeartDisplayManager == null) {
            mFetalHeartDisplayManager = new FetalHeartDisplayManager(FetalHeartActivity.this, new FetalHeartDisplayManager.OnFetalHeartDisplayManagerCallback() {

                @Override
                public void onWiredHeadOn(final boolean isOn) {
                    // The wired manager stays alive after switching to Bluetooth, so its head-on
                    // events are ignored then.
                    if (!isBluetooth) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTvBtState.setText(isOn ? getResources().getString(R.string.bo_activity_deviceonline) : getResources().getString(R.string.not_connect));

                                if (mFetalHeartDisplayManager != null) {
                                    mFetalHeartDisplayManager.setPause(!isOn);
                                }

                                if (mFHRMonitorView != null) {
                                    mFHRMonitorView.setConnect(isOn);
                                    mFHRMonitorView.setPause(!isOn);
                                }

                                // Resetting the value stops blinking until the next onResult.
                                fhrValue = 0;
                            }
                        });

                    }
                }

                @Override
                public void onIsCharging(final boolean isCharging) {

                }

                @Override
                public void onResult(int fhr) {

                    // No audio is buffered here; at save time the wired path reads the manager's
                    // own allDataList instead.
                    fhrValue = fhr;
                    if (mFHRMonitorView != null) {
                        mFHRMonitorView.addFHR(fhr);
                    }


                }
            });
        } else {
            mFetalHeartDisplayManager.setPause(false);
        }
    }

    private void initWithBT() {
        // On first creation, the connect call waits for the scan callback to find an address;
        // afterwards the stored btAddress is reused to reconnect.
        if (mMD1000AF4_device_4 == null) {
            mMD1000AF4_device_4 = new MD1000AF4_device_4(FetalHeartActivity.this, new MD1000AF4_device_4.MD1000AF4_device_4_CallBack() {
                @Override
                public void fhrValueAndAudio(int fhr, short[] audioArray) {
                    BleLog.e(TAG, fhr + "================================================================================");
                    fhrValue = fhr;
                    if (mFHRMonitorView != null) {
                        mFHRMonitorView.addFHR(fhr);
                    }

                    // Shares a lock with doRecord so buffers are appended only while isRecord is
                    // true and never interleave with the clear() at record start.
                    synchronized (allFhrList) {
                        if (isRecord) {
                            allFhrList.add(audioArray);
                        }
                    }

                }

                @Override
                public void allDeviceState(final int i) {
                    BleLog.e(TAG, "-------" + i);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Device state events that arrive after switching to wired mode are
                            // ignored.
                            if (!isBluetooth) {
                                return;
                            }
                            // State 9 shows online, connects and unpauses the view; state 1 shows
                            // not connected; any other value leaves the text alone but still marks
                            // the view disconnected and paused.
                            if (i == 1) {
                                mTvBtState.setText(getResources().getString(R.string.not_connect));
                            } else if (i == 9) {
                                mTvBtState.setText(getResources().getString(R.string.bo_activity_deviceonline));
                            }

                            if (mFHRMonitorView != null) {
                                mFHRMonitorView.setConnect(i == 9);
                                mFHRMonitorView.setPause(i == 9 ? false : true);
                            }

                            fhrValue = 0;
                        }
                    });

                }
            });
        } else {
            mMD1000AF4_device_4.connect(btAddress);
        }


        // The scanner is created and started once per activity. It takes the first device with the
        // matching name only while btAddress is empty, stops scanning, and connects only if
        // Bluetooth mode is still selected; otherwise the address is kept for the reconnect above.
        if (mUniversalBluetoothUtil4 == null) {
            mUniversalBluetoothUtil4 = new UniversalBluetoothUtil4(this, new UniversalBluetoothUtil4.LeScanListenter() {
                @Override
                public void leScanCallBack(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    BleLog.e(TAG, "bluetoothDeviceName: " + device.getName());

                    if (TextUtils.isEmpty(btAddress) && "MD1000AF4".equals(device.getName())) {
                        btAddress = device.getAddress();
                        mUniversalBluetoothUtil4.stopScanLeDevice();

                        if (isBluetooth) {
                            mMD1000AF4_device_4.connect(btAddress);
                        }
                    }

                }
            });

            mUniversalBluetoothUtil4.scanLeDevice(true);
        }
    }

    // 0: show FHR value, 1: update recording time, 2/3: blink the heart icon
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // Created as an activity field, so it is bound to the main thread's looper and can touch
        // views for messages posted from the timer and listener threads.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int fhrRealValue = msg.arg1;
                    mTvFhrValue.setText(fhrRealValue + "");
                    break;
                case 1:
                    setTime();
                    break;
                case 2:
                    mIvXin.setVisibility(View.VISIBLE);
                    // Showing the icon and hiding it 20 ms later gives one brief flash per timer
                    // tick with a positive rate.
                    handler.sendEmptyMessageDelayed(3, 20);
                    break;
                case 3:
                    mIvXin.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Gate for recording and movement marking, judged from the displayed status and rate texts
     * rather than from fields. Examples: an empty rate text fails to parse and returns false, "0"
     * returns false, and "135" returns true if the status differs from not_connect and no charging
     * is reported.
     */
    public boolean isClickable() {
        if (getResources().getString(R.string.not_connect).equals(mTvBtState.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.unknow_device), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The charging check applies whenever a wired manager exists, even in Bluetooth mode,
        // because switching modes does not release it.
        if (mFetalHeartDisplayManager != null && mFetalHeartDisplayManager.IsCharging()) {
            Toast.makeText(this, getResources().getString(R.string.unknow_charging), Toast.LENGTH_SHORT).show();
            return false;
        }

        int fhrValue2 = 0;
        try {
            fhrValue2 = Integer.valueOf(mTvFhrValue.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(FetalHeartActivity.this, getResources().getString(R.string.movement_started), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (fhrValue2 <= 0) {
            Toast.makeText(FetalHeartActivity.this, getResources().getString(R.string.movement_started), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Builds a zero-padded timestamp. For example, 9:05:07 gives "090507". The file is named
     * yyyyMMdd_HHmmss.mp3 under /brivevia, and fhrDate becomes "yyyy-MM-dd HH:mm:ss" from the
     * same instant.
     */
    private void getMp3_path() {

        // One Calendar snapshot makes the file name and fhrDate describe the same instant.
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";

        // Calendar.MONTH is zero-based, hence the +1.
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        if (month.length() == 1) {
            month = "0" + month;
        }

        String days = calendar.get(Calendar.DATE) + "";
        if (days.length() == 1) {
            days = "0" + days;
        }

        String hour_of_day = (calendar.get(Calendar.HOUR_OF_DAY)) + "";
        if (hour_of_day.length() == 1) {
            hour_of_day = "0" + hour_of_day;
        }

        String minute = (calendar.get(Calendar.MINUTE)) + "";
        if (minute.length() == 1) {
            minute = "0" + minute;
        }

        String second = (calendar.get(Calendar.SECOND)) + "";
        if (second.length() == 1) {
            second = "0" + second;
        }

        String mp3StrName = year + month + days + "_" + hour_of_day + minute + second;

        String mp3Name = Environment.getExternalStorageDirectory() + "/brivevia/" + mp3StrName + ".mp3";
        mp3_path = new File(mp3Name);

        fhrDate = year + "-" + month + "-" + days + " " + hour_of_day + ":" + minute + ":" + second;

        BleLog.e(TAG, "mp3_path: " + mp3_path);
        BleLog.e(TAG, "fhrDate: " + fhrDate);
    }

    /**
     * BLE audio buffers, one per device callback, appended only while recording; it also serves as
     * the lock for isRecord changes.
     */
    private List<short[]> allFhrList = new ArrayList<>();

    /**
     * Toggles recording; the output directory is ensured on every press, with mkdir creating only
     * that single level.
     */
    private void doRecord() {
        File directory = new File(Environment.getExternalStorageDirectory() + "/brivevia");
        if (!directory.exists() && !directory.isDirectory()) {
            directory.mkdir();
        }

        if (!isRecord) {

            if (!isClickable()) {
                return;
            }

            synchronized (allFhrList) {
                allFhrList.clear();

                isRecord = true;
            }
            mBtnRecord.setText(getResources().getString(R.string.recording));

            getMp3_path();

            if (mFetalHeartDisplayManager != null) {
                mFetalHeartDisplayManager.startRec();
            }

            // The start index is captured after the file and timestamp are set up, so later
            // duration and slice calls measure from this point.
            mStartRecordPointIndex = mFHRMonitorView.getFHRIndex();
            mFHRMonitorView.setBreakType(1);
        } else {

            // Captured before the state changes so the saved slice ends where the user pressed
            // stop.
            int stopRecordPointIndex = mFHRMonitorView.getFHRIndex();

            synchronized (allFhrList) {
                isRecord = false;
            }
            mBtnRecord.setText(getResources().getString(R.string.start_recording));

            if (mFetalHeartDisplayManager != null) {
                mFetalHeartDisplayManager.stopRec();
            }

            // Duration is measured by the view from the start index; a result below 10000 discards
            // the session.
            long recordingTime = mFHRMonitorView.getRecordingTime(mStartRecordPointIndex);

            if (recordingTime < 1000 * 10) {
                deleteFile();
                Toast.makeText(FetalHeartActivity.this, getResources().getString(R.string.too_sho), Toast.LENGTH_SHORT).show();
            } else {

                // The wired path converts the manager's collected data with 8000 as the third
                // argument, and the BLE path converts allFhrList with 2000.
                if (!isBluetooth) {
                    FetalHeartDisplayManager.startConvertMP3File(mp3_path, mFetalHeartDisplayManager.allDataList(), 8000);
                } else {
                    FetalHeartDisplayManager.startConvertMP3File(mp3_path, allFhrList, 500 * 4);
                }

                // Only the points between the start and stop indices are stored with the record.
                final ArrayList<FHRData> saveFHR = mFHRMonitorView.getSaveFHR(mStartRecordPointIndex, stopRecordPointIndex);

                final FetalHeartObject obj = new FetalHeartObject();

                obj.dataList = saveFHR;
                obj.DataWeeks = mEtWeek.getText().toString();
                obj.Weeks = getResources().getString(R.string.weeks);
                obj.Dataday = mEtDay.getText().toString();
                obj.day = getResources().getString(R.string.day);
                // With week "30" and day "2" the label is gestational_age + "30" + weeks + "2" +
                // day; empty fields simply add nothing.
                obj.gestationalWeeks2 = getResources().getString(R.string.gestational_age) + obj.DataWeeks + obj.Weeks + obj.Dataday + obj.day;
                obj.dateYYMMDDHHMMSS = fhrDate;
                // fhrDate has exactly one space between date and time, so index 0 is the date
                // part.
                String[] split = fhrDate.split(" ");
                obj.dateYYMMDD = split[0];
                obj.mp3_path = mp3_path;
                obj.recordingTime = mTvTime.getText().toString();

                // The object is fully built on the UI thread before this thread starts; the
                // success toast below appears without waiting for the save to finish.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(FetalHeartActivity.this);
                        sharedPreferencesUtils.addFhrData(obj);
                    }
                }).start();

                Toast.makeText(FetalHeartActivity.this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();

            }

            // Runs for both saved and discarded sessions so the next start begins from a blank
            // display.
            mTvTime.setText("00:00:00");
            mTvFhrValue.setText("");
            mTvFhrDong.setText("");
            mp3_path = null;
            fhrDate = null;
        }
    }

    /**
     * Returns true only when a regular file exists at mp3_path and its deletion succeeds; a null
     * or missing path returns false.
     */
    private boolean deleteFile() {
        if (mp3_path != null && mp3_path.isFile()) {
            if (mp3_path.exists()) {
                return mp3_path.delete();
            }
        }
        return false;
    }

    /**
     * Releases the manager and deletes any file left from an unfinished session.
     */
    private void releaseWire() {
        if (mFetalHeartDisplayManager != null) {
            mFetalHeartDisplayManager.release();
            mFetalHeartDisplayManager = null;
        }

        if (mp3_path != null) {
            deleteFile();
        }
    }

    /**
     * Clearing btAddress means any new scan callback accepts a device again.
     */
    private void releaseBT() {
        if (mMD1000AF4_device_4 != null) {
            mMD1000AF4_device_4.release();
            mMD1000AF4_device_4 = null;
        }

        if (mUniversalBluetoothUtil4 != null) {
            mUniversalBluetoothUtil4.stopScanLeDevice();
            mUniversalBluetoothUtil4 = null;
        }

        btAddress = null;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Formats the time elapsed since the start index as HH:mm:ss; it becomes a no-op after
     * onDestroy nulls the view.
     */
    private void setTime() {
        if (mFHRMonitorView == null) {
            return;
        }
        long recordingTime = mFHRMonitorView.getRecordingTime(mStartRecordPointIndex);
        String formatDateTime = DateTimeUtil.formatDateTime(recordingTime, "HH:mm:ss");
        mTvTime.setText(formatDateTime);
    }

    /**
     * The view is stopped and nulled and the timer cancelled before the sources are released, so
     * late timer ticks skip their view work.
     */
    @Override
    protected void onDestroy() {

        if (mFHRMonitorView != null) {
            mFHRMonitorView.stopDraw();
            mFHRMonitorView = null;
        }

        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
        }

        releaseWire();
        releaseBT();

        fhrValue = 0;

        super.onDestroy();
    }

    private void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E06A84")));
            actionBar.setTitle(getString(R.string.fetal_heart_Tutelage));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen the same way as back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
