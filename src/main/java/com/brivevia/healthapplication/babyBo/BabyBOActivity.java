/*
 * Connects to a Bluetooth pulse oximeter, measures a baby's baseline blood-oxygen level, then
 * charts live readings and uploads them as exam reports. The scan callback connects the device,
 * and the connection state arrives through allDeviceState. The reference button then averages the
 * next 20 usable SpO2 readings into baseValue. Only after that can the monitor button start
 * recording, which adds each reading to the chart view, flags readings well below the baseline,
 * and calls sendData for each full 180-sample segment and once more on stop. The boolean flags,
 * mStartPoint and mIndex are shared by the click handlers and the device callbacks and decide
 * which of these steps a reading feeds.
 */
package com.brivevia.healthapplication.babyBo;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevia.devices.UniversalBluetoothUtil4;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.xyy.Pod_Device_4;
import com.brivevia.devices.xyy.boforbaby.BoForBabyData;
import com.brivevia.devices.xyy.boforbaby.BoForBabyMonitorView;
import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.ResidentData_New;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBean;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBeans;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.DateTimeUtil;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BabyBOActivity extends AppCompatActivity {
    private static final String TAG = "BabyBOActivity";
    private LinearLayout mLlBack;
    private RelativeLayout mLlTitle;
    private LinearLayout mLlMiniProcedure;
    private LinearLayout mLlBluetooth;
    private ImageView mIvBluetoothConnectStatus;
    private LinearLayout mLlBabyBoTop;
    private ImageView mIvDateShare;
    private RadioGroup mRgSex;
    private RadioButton mRbMan;
    private RadioButton mRbWoman;
    private EditText mEtBabyMonthNumber;
    private ProgressBar mBabyBoProgress;
    private TextView mTxtBabyProgressNumber;
    private TextView mTxtBabyBoReferenceValue;
    private TextView mTxtBabyMonitorTime;
    private TextView mTxtBabyBoTempValue;
    private LinearLayout mRlChart;
    private BoForBabyMonitorView mBobyView;
    private LinearLayout mLlValues;
    private TextView mTxtBabySPO2Value;
    private TextView mTxtBabyPRValue;
    private TextView mTxtBabyPIValue;
    private LinearLayout mLlBottom;
    private Button mBtnReferenceValues;
    private Button mBtnMonitor;

    /**
     * Scanner created in UniversalBluetoothUtil; kept so the scan can be stopped once a device is
     * found and again in onDestroy.
     */
    UniversalBluetoothUtil4 mBluetoothUtil4;
    private String mCurAddress=null;
    Pod_Device_4 mPod_device_4;
    /**
     * True once 20 readings have been averaged into baseValue; the monitor button refuses to start
     * until then.
     */
    boolean mHaveReferenceValues = false;
    /**
     * Set when a reference run starts; while it is true and no baseline exists yet, each usable
     * reading adds 5% to the progress bar.
     */
    boolean mClickReferenceValues = false;
    /**
     * True between start and stop of monitoring; while set, each usable reading is added to the
     * chart and can trigger a segment upload.
     */
    boolean mStartMeasure = false;
    int blueConnectStaus=0;//9 表示已连接
    /**
     * Number of samples per uploaded segment, not a time span; the upload check in OnGetSpO2Param
     * tests sample counts against it.
     */
    int examDuration = 3 * 60;
    /**
     * Session start stamp from getCurrentTime4, used to build the report serial number;
     * mStartTime2 uses getCurrentTime2 and becomes the report's createTime.
     */
    String mStartTime;
    String mStartTime2;
    /**
     * Holds the running sum of SpO2 readings during a reference run and the average after the 20th
     * reading, e.g. twenty readings of 98 sum to 1960 and average to 98.
     */
    float baseValue;
    /**
     * Last temperature text from the device; it stays null until the first temperature reading
     * arrives and is sent with each upload as it stands.
     */
    String temp;
    /**
     * Segment number, starting at 1 and raised after each automatic upload.
     */
    int mIndex = 1;
    /**
     * Chart index where the current unsent segment begins; the uploads send only samples from here
     * to the view's current index.
     */
    int mStartPoint = 0;
    SharedPreferences sharedPreferences;
    SharedPreferencesUtils mUtils;
    SharedPreferences.Editor editor;
    /**
     * Resident id placed in every report and row and in the serial number; chosen in onCreate by
     * the language flag.
     */
    String mResidentId = "";
    /**
     * Sex code and label sent with each report; they follow the radio buttons and start from the
     * saved preference.
     */
    String babySexId;
    String babySexName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_bo);
        mLlTitle = (RelativeLayout) findViewById(R.id.ll_title);
        mLlBack = (LinearLayout) findViewById(R.id.ll_back);
        mLlMiniProcedure = (LinearLayout) findViewById(R.id.ll_mini_procedure);
        mLlBluetooth = (LinearLayout) findViewById(R.id.ll_bluetooth);
        mIvBluetoothConnectStatus = (ImageView) findViewById(R.id.iv_bluetooth_connect_status);
        mLlBabyBoTop = (LinearLayout) findViewById(R.id.ll_baby_bo_top);
        mIvDateShare = (ImageView) findViewById(R.id.iv_date_share);
        mRgSex = (RadioGroup) findViewById(R.id.rg_sex);
        mRbMan = (RadioButton) findViewById(R.id.rb_man);
        mRbWoman = (RadioButton) findViewById(R.id.rb_woman);
        mEtBabyMonthNumber = (EditText) findViewById(R.id.et_baby_month_number);
        mBabyBoProgress = (ProgressBar) findViewById(R.id.baby_bo_progress);
        mTxtBabyProgressNumber = (TextView) findViewById(R.id.txt_baby_progress_number);
        mTxtBabyBoReferenceValue = (TextView) findViewById(R.id.txt_baby_bo_reference_value);
        mTxtBabyMonitorTime = (TextView) findViewById(R.id.txt_baby_monitor_time);
        mTxtBabyBoTempValue = (TextView) findViewById(R.id.txt_baby_bo_temp_value);
        mRlChart = (LinearLayout) findViewById(R.id.rl_chart);
        mBobyView = (BoForBabyMonitorView) findViewById(R.id.boby_view);
        mLlValues = (LinearLayout) findViewById(R.id.ll_values);
        mTxtBabySPO2Value = (TextView) findViewById(R.id.txt_Baby_SPO2_value);
        mTxtBabyPRValue = (TextView) findViewById(R.id.txt_Baby_PR_value);
        mTxtBabyPIValue = (TextView) findViewById(R.id.txt_Baby_PI_value);
        mLlBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mBtnReferenceValues = (Button) findViewById(R.id.btn_reference_values);
        mBtnMonitor = (Button) findViewById(R.id.btn_monitor);
        // Private preferences that keep the baby's sex and age across launches; checkData writes
        // them and onCreate reads them back.
        sharedPreferences = getSharedPreferences("baby_bo", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mUtils = new SharedPreferencesUtils(this);

        // Reads the resident id through a different SharedPreferencesUtils getter depending on
        // MyApplication.isZH.
        if (!MyApplication.isZH){
            mResidentId = mUtils.getmResidentId();
        }else {
            mResidentId = mUtils.getresidentId();
        }

        mEtBabyMonthNumber.setText(sharedPreferences.getString("baby_month_day", ""));
        // The saved sex defaults to "01", so on a first launch the male button is checked.
        if ("01".equals(sharedPreferences.getString("baby_sex", "01"))) {
            mRbMan.setChecked(true);
            babySexId = "01";
            babySexName = "男";
        } else {
            mRbWoman.setChecked(true);
            babySexId = "02";
            babySexName = "女";
        }

        // Keeps babySexId and babySexName in step with the radio group; checkData later disables
        // both buttons, so the choice is fixed once a reference run starts.
        mRgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_man:
                        babySexId = "01";
                        babySexName = "男";
                        break;
                    case R.id.rb_woman:
                        babySexId = "02";
                        babySexName = "女";
                        break;
                }
            }
        });
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Releases the device and resets the session state before finishing; onDestroy
                // does the same, and setting the field to null keeps the release from running
                // twice.
                if (mPod_device_4!=null){
                    Log.e(TAG, "onClick: 断开连接" );
                    mPod_device_4.release();
                    mPod_device_4=null;
                }
                mHaveReferenceValues = false;
                mStartMeasure = false;
                mClickReferenceValues = false;
                blueConnectStaus=0;
                mStartTime = "";
                temp = "";
                mIndex = 1;
                mStartPoint = 0;
                finish();
            }
        });
        mLlMiniProcedure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeChatDialog weChatDialog = new WeChatDialog(BabyBOActivity.this);
                weChatDialog.show();
            }
        });
        mBtnReferenceValues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inputs are validated and saved before the connection check, so a valid age
                // gets stored and locked even when the device is not connected yet.
                if (!checkData()) {
                    return;
                }
                if (blueConnectStaus != 9) {
                    Toast.makeText(BabyBOActivity.this, getResources().getString(R.string.please_connect_bluetooth), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A Button reports clickable by default even after setEnabled(false), so this
                // branch normally starts a new reference run.
                if (mBtnReferenceValues.isClickable()) {
                    setClickReferenceValuesButton(true);
                } else {
                    setClickReferenceValuesButton(false);
                }

            }
        });

        mBtnMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A disconnected device blocks only starting; once mStartMeasure is set, the stop
                // branch runs even after the connection drops.
                if (blueConnectStaus != 9 &&!mStartMeasure) {
                    Toast.makeText(BabyBOActivity.this, getResources().getString(R.string.please_connect_bluetooth), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mHaveReferenceValues) {
                    Toast.makeText(BabyBOActivity.this, getResources().getString(R.string.please_reference_value), Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.e(TAG, "onClick: mStartMeasure-->"+mStartMeasure );
                if (!mStartMeasure) {
                    setClickStartMeasureButton(true);
                } else {
                    setClickStartMeasureButton(false);
                    // Skips the final upload when the index difference from mStartPoint is 0,
                    // meaning no samples since the last segment upload, or exactly one full
                    // segment.
                    if (mBobyView.getFHRIndex() - mStartPoint == 0||mBobyView.getFHRIndex() - mStartPoint == examDuration) {
                        return;
                    }
                    BleLog.e(TAG, "onClick: createTIme" + mStartTime2);
                    BleLog.e(TAG, "onClick: examTIme" + mBobyView.getSaveFHR(mStartPoint, mBobyView.getFHRIndex()).get(0).date);
                    // Sends only the samples recorded since the last upload as rows (the report's
                    // duration and warnings count from index 0). The first sample's
                    // time in that span goes in as the stop time and ends up as examTime.
                    sendData(mBobyView.getSaveFHR(mStartPoint, mBobyView.getFHRIndex()),
                            temp,
                            String.valueOf(baseValue),
                            mStartTime,
                            mStartTime2,
                            mBobyView.getSaveFHR(mStartPoint, mBobyView.getFHRIndex()).get(0).date,
                            mIndex,
                            mEtBabyMonthNumber.getText().toString(),
                            babySexId,
                            babySexName,
                            mBobyView.getSaveFHR(0, mBobyView.getFHRIndex()).size()+"", mBobyView.getWarningNum(0,mBobyView.getFHRIndex()));
                }
            }
        });
        UniversalBluetoothUtil();
        // The device object is built right after the scan starts, and its callbacks drive the
        // whole reference and monitoring flow.
        mPod_device_4=new Pod_Device_4(this, new Pod_Device_4.Pod_Device_4_CallBack() {
            @Override
            public void OnGetSpO2Wave(int wave, int status, int beep) {
                BleLog.e("BabyBOActivity", "OnGetSpO2Wave: " + wave);

            }

            @Override
            public void OnGetSpO2Param(final String spo2, final String pr, final String pi, boolean movingState, String prState) {
                // Device callbacks can arrive on a non-UI thread, so the view and button updates
                // are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BleLog.e("BabyBOActivity", "OnGetSpO2Param: " + spo2);
                        // Readings of 50 or below are dropped entirely: they are not shown,
                        // averaged or recorded.
                        if (Integer.valueOf(spo2) > 50) {
                            mTxtBabySPO2Value.setText(spo2);
                            mTxtBabyPRValue.setText(pr);
                            mTxtBabyPIValue.setText(pi);
                            if (!mHaveReferenceValues && mClickReferenceValues) {
                                mHaveReferenceValues = false;
                                // Twenty readings at 5% each reach exactly 100, which ends the
                                // reference run and divides the sum by 20.
                                int progress = mBabyBoProgress.getProgress() + 5;
                                mTxtBabyProgressNumber.setText(progress + "%");
                                mBabyBoProgress.setProgress(progress);
                                baseValue = baseValue + Float.valueOf(spo2);
                                if (progress == 100) {
                                    // Re-enables the reference button so a new baseline can be
                                    // taken, and enables the monitor button now that a baseline
                                    // exists.
                                    setClickReferenceValuesButton(false);
                                    mBtnMonitor.setBackground(getResources().getDrawable(R.drawable.button_bg));
                                    mBtnMonitor.setEnabled(true);
                                    baseValue = baseValue / 20;
                                    mTxtBabyBoReferenceValue.setText(new DecimalFormat("#").format(baseValue) + "%");
                                    mHaveReferenceValues = true;
                                }
                            }
                            if (mStartMeasure) {
                                Log.e(TAG, "run: 绘图中--》" + spo2+"  当前绘制的长度-->"+mBobyView.getFHRIndex() );
                                BoForBabyData fhrData = new BoForBabyData();
                                fhrData.spo2 = Integer.valueOf(spo2);
                                fhrData.pr=Integer.valueOf(pr);
                                fhrData.pi=Float.valueOf(pi);
                                // Each sample gets its own timestamp; sendData later copies it
                                // into the three rows built from that sample.
                                fhrData.date = DateTimeUtil.getCurrentTime2();
                                if (mHaveReferenceValues) {
                                    // A sample is flagged when it falls below 96% of the baseline,
                                    // e.g. a baseline of 98 gives 98 - 3.92 = 94.08, so 94 is
                                    // flagged and 95 is not.
                                    if (Float.valueOf(spo2) < (float) (baseValue - baseValue * 0.04)) {
                                        fhrData.warning = true;
                                    } else {
                                        fhrData.warning = false;
                                    }
                                }
                                mBobyView.addFHR(fhrData);
                                // Shows the elapsed time as the number of stored samples plus one,
                                // formatted by getHourMinS, so each sample counts as one second.
                                mTxtBabyMonitorTime.setText(getHourMinS(mBobyView.getSaveFHR(0, mBobyView.getFHRIndex()).size()+1));
                                // Uploads every time the span since mStartPoint reaches
                                // examDuration (180) samples. Moving mStartPoint to the current
                                // index afterwards brings the span back to zero, so each upload's
                                // rows are one 180-sample segment and mIndex numbers the segments;
                                // its duration and warnings count from index 0.
                                if (mBobyView.getSaveFHR(mStartPoint, mBobyView.getFHRIndex()).size() % examDuration == 0 && mBobyView.getFHRIndex() > 0) {
                                    sendData(mBobyView.getSaveFHR(mStartPoint, mBobyView.getFHRIndex()),
                                            temp,
                                            String.valueOf(baseValue),
                                            mStartTime,
                                            mStartTime2,
                                            mBobyView.getSaveFHR(mStartPoint, mBobyView.getFHRIndex()).get(0).date,
                                            mIndex,
                                            mEtBabyMonthNumber.getText().toString(),
                                            babySexId,
                                            babySexName,
                                            mBobyView.getSaveFHR(0, mBobyView.getFHRIndex()).size()+"",mBobyView.getWarningNum(0,mBobyView.getFHRIndex()));
                                    // The index is the report's examCount and ends the rows'
                                    // serial number, so the session keeps one report while each
                                    // segment's rows get their own serial number.
                                    mIndex++;
                                    mStartPoint = mBobyView.getFHRIndex();//刷新此标志
                                }


                            }
                        }
                    }
                });

            }

            @Override
            public void onSP20TempValue(int index, final String tempValue) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTxtBabyBoTempValue.setText(tempValue + "℃");
                        temp = tempValue;
                    }
                });

            }

            @Override
            public void OnGetDeviceVer(String s, String mHardwareVer, String mBootLoaderVer) {

            }

            @Override
            public void OnWorkingStatus(int i, int i1, int i2, int i3, int i4, String s, String s1) {

            }

            @Override
            public void onAP20Wave(int i, int i1) {

            }

            @Override
            public void onAP20Params(int i) {

            }

            // State 9 counts as connected (see the field note); any other state shows the
            // disconnected icon.
            @Override
            public void allDeviceState(int state) {
                blueConnectStaus = state;
                if (state == 9) {
                    mIvBluetoothConnectStatus.setImageDrawable(getResources().getDrawable(R.drawable.bluetooth_success));
                    mBobyView.setConnect(true);
                } else {
                    mIvBluetoothConnectStatus.setImageDrawable(getResources().getDrawable(R.drawable.bluetooth));
                    mBobyView.setConnect(false);
                }
                // Besides the connect flag, pauses the chart whenever the device is not connected
                // and resumes it on reconnect.
                if (mBobyView != null) {
                    mBobyView.setConnect(state == 9);
                    mBobyView.setPause(state != 9);
                }
            }
        });

    }

    /**
     * Starts a BLE scan. The callback connects mPod_device_4, which is assigned in onCreate
     * right after this call.
     */
    public void UniversalBluetoothUtil() {
        mBluetoothUtil4 = new UniversalBluetoothUtil4(this, new UniversalBluetoothUtil4.LeScanListenter() {
            @Override
            public void leScanCallBack(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Picks the first device whose name contains one of the three model strings; the
                // empty check comes first so a device without a name is skipped and contains is
                // never called on null.
                String name=device.getName();
                String address=device.getAddress();
                BleLog.e(TAG, "leScanCallBack: name: "+name+" address: "+address );
                if (!TextUtils.isEmpty(device.getName())
                        && (name.contains("PC-60NW")||name.contains("PC-66B")||name.contains("SP-20"))) {
                    // The scan stops before connecting, so only one device is connected per scan.
                    mBluetoothUtil4.stopScanLeDevice();
                    mCurAddress=address;
                    mPod_device_4.setDeviceType(Pod_Device_4.Pod_Device_4_Type.Pod_Device_4_Type_66B_60NW_SP20);
                    mPod_device_4.connect(mCurAddress);
                }
            }
        });
        // Scanning starts at once; results arrive through leScanCallBack above.
        mBluetoothUtil4.scanLeDevice(true);
    }
    /**
     * Splits a count of seconds into hours, minutes and seconds, each padded to two digits, e.g.
     * 3725 gives 1 h, 125 s left, 2 min, 5 s, so "01:02:05"; hours of 100 or more come out with
     * more digits.
     */
    public String getHourMinS(int miao) {
        int shi = miao / 3600;
        int yushu = miao % 3600;
        int fen = yushu / 60;
        int yushu2 = yushu % 60;
        String stringShi = "00";
        if (shi > 0 && shi < 10) {
            stringShi = "0" + shi;
        } else if (shi >= 10) {
            stringShi = "" + shi;
        }
        String stringFen = "00";
        if (fen > 0 && fen < 10) {
            stringFen = "0" + fen;
        } else if (fen >= 10) {
            stringFen = "" + fen;
        }
        String stringMiao = "00";
        if (yushu2 > 0 && yushu2 < 10) {
            stringMiao = "0" + yushu2;
        } else if (yushu2 >= 10) {
            stringMiao = "" + yushu2;
        }
        return stringShi + ":" + stringFen + ":" + stringMiao;
    }
    /*校验数据*/
    private boolean checkData() {
        // Rejects an empty age and any age beginning with "0"; on success it saves sex and age and
        // disables their inputs so they cannot change during the session.
        String monthNumber=mEtBabyMonthNumber.getText().toString();
        if (TextUtils.isEmpty(monthNumber)) {
            Toast.makeText(this, getResources().getString(R.string.please_input_month_day), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Checks only the first character, so "05" is rejected while "50" passes.
        if ("0".equals(monthNumber.substring(0,1))){
            Toast.makeText(this, getResources().getString(R.string.please_input_true_month_day), Toast.LENGTH_SHORT).show();
            return false;
        }
        editor.putString("baby_sex", mRbMan.isChecked() == true ? "01" : "02");
        mRbMan.setEnabled(false);
        mRbWoman.setEnabled(false);
        editor.putString("baby_month_day", mEtBabyMonthNumber.getText().toString());
        mEtBabyMonthNumber.setEnabled(false);
        // commit writes synchronously, so the saved values are on disk before the reference run
        // begins.
        editor.commit();
        return true;
    }
    /**
     * Builds one report from the given samples and session fields and posts it. The samples come
     * from the view's saved list between two indices, examDuration is the sample count from index
     * 0 sent as text, and warnNum becomes alarmTimes.
     */
    public void sendData(ArrayList<BoForBabyData> mDatas,
                         String temp, String baseValues,
                         String startTime, String createTime,
                         String stopTime, int index,
                         String monthDay, String babySexId,
                         String babySexName, String examDuration, int warnNum) {

        // The report's serial number is built from the resident and the session start time; each
        // segment's rows carry it plus "-index", which the check screen asks for up to examCount.
        String documentSerialNumber = "E-R-E-" + mResidentId + "-" + startTime;

        ResidentData_New residentData_new = new ResidentData_New();

        List<ResidentHealthExamDataBean> residentHealthExamDataBeans = new ArrayList<>();
        // Each sample becomes three rows, for SpO2, perfusion index and pulse rate, all with the
        // sample's time, so a 180-sample segment gives 540 rows.
        for (int i = 0; i < mDatas.size(); i++) {
            ResidentHealthExamDataBean bean = new ResidentHealthExamDataBean();
            bean.itemCode = "BABY_SPO2";
            bean.itemName = "宝宝血氧饱和度";
            bean.value = String.valueOf(mDatas.get(i).spo2);
            bean.unit = "%";
            bean.valueType = "NUMBER";
            bean.createTime = mDatas.get(i).date;//取每个数据的时间
            residentHealthExamDataBeans.add(bean);

            ResidentHealthExamDataBean bean2 = new ResidentHealthExamDataBean();
            bean2.itemCode = "BABY_PI";
            bean2.itemName = "宝宝血流灌注指数";
            bean2.value = String.valueOf(mDatas.get(i).pi);
            bean2.unit = "%";
            bean2.valueType = "NUMBER";
            bean2.createTime =  mDatas.get(i).date;//取每个数据的时间
            residentHealthExamDataBeans.add(bean2);

            ResidentHealthExamDataBean bean3 = new ResidentHealthExamDataBean();
            bean3.itemCode = "BABY_PULSE_RATE";
            bean3.itemName = "宝宝脉率";
            bean3.value = String.valueOf(mDatas.get(i).pr);
            bean3.unit = "次/分";
            bean3.valueType = "NUMBER";
            bean3.createTime =  mDatas.get(i).date;//取每个数据的时间

            residentHealthExamDataBeans.add(bean3);
        }
        BleLog.e(TAG, "sendData: residentHealthExamDataBeans--》" + residentHealthExamDataBeans.size());
        // Report-level fields: the ones passed in describe this session and segment, and the rest
        // are fixed codes and names that the rows repeat.
        residentData_new.ageDay = monthDay;
        residentData_new.typeId = "02";
        residentData_new.sexId = babySexId;
        residentData_new.sexName = babySexName;
        residentData_new.examDuration = examDuration;
        residentData_new.clientId = "108";
        residentData_new.clientName = "APP";
        residentData_new.createTime = createTime;
        residentData_new.documentSerialNumber = documentSerialNumber;
        residentData_new.examTime = stopTime ;
        residentData_new.projectId = "100";
        residentData_new.projectName = "示例机构";
        residentData_new.residentId = mResidentId;
        residentData_new.serviceCenterId = "101";
        residentData_new.serviceCenterName = "示例机构";
        residentData_new.tradeId = "100";
        residentData_new.tradeName = "企业";
        residentData_new.baseValue = baseValues;
        residentData_new.tempValue = temp;
        residentData_new.alarmTimes=String.valueOf(warnNum);
        // examCount carries the segment index, which also suffixes the row serial numbers below.
        residentData_new.examCount = String.valueOf(index);

        // Stamps every bean with the same shared fields as the report that contains it, and the
        // segment's serial number.
        for (int i = 0; i < residentHealthExamDataBeans.size(); i++) {
            residentHealthExamDataBeans.get(i).areaId = "46223";
            residentHealthExamDataBeans.get(i).areaName = "上海";
            residentHealthExamDataBeans.get(i).clientId = "108";
            residentHealthExamDataBeans.get(i).clientName = "APP";
            residentHealthExamDataBeans.get(i).documentSerialNumber = documentSerialNumber + "-" + index;
            residentHealthExamDataBeans.get(i).projectId = "100";
            residentHealthExamDataBeans.get(i).projectName = "示例机构";
            residentHealthExamDataBeans.get(i).residentId = mResidentId;
            residentHealthExamDataBeans.get(i).serviceCenterId = "101";
            residentHealthExamDataBeans.get(i).serviceCenterName = "示例机构";
            residentHealthExamDataBeans.get(i).tradeId = "100";
            residentHealthExamDataBeans.get(i).tradeName = "企业";
            residentHealthExamDataBeans.get(i).enable = "1";
        }
        // The rows go into the report's own list, which already exists when the report is created
        // here.
        residentData_new.residentHealthExamDataBeans.addAll(residentHealthExamDataBeans);


        // The report is wrapped in a one-element list and posted to this endpoint through
        // HttpsUtils.
        String url=  Contans.getUrl() + "/api/common/delete-and-create/examining-report-exams";
        ResidentHealthExamDataBeans residentHealthExamDataBeanss = new ResidentHealthExamDataBeans();
        residentHealthExamDataBeanss.jsonBeans.add(residentData_new);
        BleLog.e(TAG, "sendData: " + residentHealthExamDataBeanss.jsonBeans.get(0));
        HttpsUtils.returnBeanFromWeb_post(url, residentHealthExamDataBeanss, new HttpsUtils.OnResultFromWebImpl() {
            @Override
            public void onResult(String className, final IBean bean) {
                super.onResult(className, bean);
                Log.e(TAG, "onResult: " + bean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null bean means no usable response came back; otherwise the bean is
                        // cast to ResidentHealthExamDataBeans and its isSuccess flag picks the
                        // failure or success message.
                        if (bean == null) {
                            Toast.makeText(BabyBOActivity.this, getResources().getString(R.string.upload_data_fail), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!((ResidentHealthExamDataBeans) bean).isSuccess) {
                            Toast.makeText(BabyBOActivity.this, getResources().getString(R.string.upload_data_fail_1), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(BabyBOActivity.this, getResources().getString(R.string.upload_data_success), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    /**
     * Starting a run locks the reference button, clears the progress bar, sum and shown baseline,
     * and disables monitoring until 20 readings complete; passing false only re-enables the
     * reference button.
     */
    private void setClickReferenceValuesButton(boolean start) {
        if (start) {
            mBtnReferenceValues.setEnabled(false);
            mBtnReferenceValues.setText(getResources().getText(R.string.baby_Blood_oxygen_reference_value_again));
            mBtnReferenceValues.setBackground(getResources().getDrawable(R.drawable.button_bg_normal));
            mHaveReferenceValues = false;
            mClickReferenceValues = true;
            mBabyBoProgress.setProgress(0);
            mTxtBabyProgressNumber.setText("0%");
            mHaveReferenceValues = false;
            baseValue = 0;
            mTxtBabyBoReferenceValue.setText("0%");
            mBtnMonitor.setEnabled(false);
            mBtnMonitor.setBackground(getResources().getDrawable(R.drawable.button_bg_normal));
        } else {

            mBtnReferenceValues.setEnabled(true);
            mBtnReferenceValues.setBackground(getResources().getDrawable(R.drawable.button_bg));
        }


    }
    /**
     * Starting records both session timestamps and locks the reference button; stopping disables
     * the monitor button with the finished text. Nothing in this class re-enables the two buttons
     * after a stop, so each instance of the screen records one monitoring session.
     */
    private void setClickStartMeasureButton(boolean isStart) {
        if (isStart) {

            mBtnMonitor.setText(getResources().getText(R.string.stop_monitor));
            mStartMeasure = true;
            mStartTime = DateTimeUtil.getCurrentTime4();
            mStartTime2 = DateTimeUtil.getCurrentTime2();
            mBtnReferenceValues.setEnabled(false);
            mBtnReferenceValues.setText(getResources().getText(R.string.baby_Blood_oxygen_reference_value_again));
            mBtnReferenceValues.setBackground(getResources().getDrawable(R.drawable.button_bg_normal));

        } else {

            mBtnMonitor.setEnabled(false);
            mBtnMonitor.setText(getResources().getText(R.string.monitor_over));
            mBtnMonitor.setBackground(getResources().getDrawable(R.drawable.button_bg_normal));
            mStartMeasure = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the device if the back handler has not already done it.
        if (mPod_device_4!=null){
            BleLog.e(TAG, "onClick: 断开连接" );
            mPod_device_4.release();
            mPod_device_4=null;
        }
        // Stops the scan in case no matching device was ever found and the scan is still running.
        if (mBluetoothUtil4!=null){
            mBluetoothUtil4.stopScanLeDevice();
        }
        // Stops the chart's drawing so it does not outlive the activity.
        if (mBobyView != null) {
            mBobyView.stopDraw();
        }
        BleLog.e(TAG, "onDestroy: " );

        mHaveReferenceValues = false;
        mStartMeasure = false;
        mClickReferenceValues = false;
        blueConnectStaus=0;
        mStartTime = "";
        temp = "";
        mIndex = 1;
        mStartPoint = 0;
        super.onDestroy();
    }
}
