/*
 * Finds an ECG device by Bluetooth LE scan, records or downloads its readings, shows them on
 * screen and saves each one locally. onCreate builds the views through init, which checks the
 * adapter with getAdapter. Scanning starts either then or in onActivityResult once the user turns
 * Bluetooth on. The scan callback picks the path by device name: PC80B goes to mPC80A_device_4 at
 * once, while PM10 waits behind generalDialog until the user asks to connect. PC80B samples
 * collect in the shared data list until a result callback saves and clears them, whereas PM10
 * records are saved one at a time as they arrive. Status, heart rate and result text reach the
 * views through the handler's message codes, and upLoadresult posts a heart-rate and conclusion
 * pair to the server.
 */
package com.brivevia.healthapplication.ecg;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valberia.pm10.code.bean.EcgData;
import com.valberia.pm10.code.callback.CommunicateCallback;
import com.valberia.pm10.code.callback.ConnectCallback;
import com.valberia.pm10.code.connect.ValberiaSdk;
import com.brivevia.devices.UniversalBluetoothUtil4;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.xd.PC80A_Device_4;
import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.BaseActivity;
import com.brivevia.healthapplication.activity.HomeActivity;
import com.brivevia.healthapplication.bean.EcgDatas;
import com.brivevia.healthapplication.bean.ResidentData_New;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBean;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBeans;
import com.brivevia.healthapplication.db.DataBaseAccess;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.DateTimeUtil;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;
import com.brivevia.healthapplication.widget.DrawView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for ECG capture from two device families found by a Bluetooth LE scan. PC80B devices
 * stream the waveform live through PC80A_Device_4, and PM10 devices hand over stored records
 * through ValberiaSdk. Both paths end in DataBaseAccess.insertEcg.
 */
public class HeartAllActivity extends BaseActivity {
    private static String TAG = HeartAllActivity.class.getSimpleName();
    private DrawView ha_pulseView;
    private TextView tv_ha_device, tv_HR, tv_transMode, tv_result, tv_notice;
    private Button btn_retry;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Always equals data.size() after a PC80B sample arrives, and is set back to 0 when a result
     * ends the recording.
     */
    public static int length = 0;
    /**
     * Start time of the current PC80B recording, set when the first sample arrives and saved as
     * the record's start by insertEcgRealTime.
     */
    private static long timeMills;
    private EcgDatas ecgDatas;
    private EcgData mEcgData;
    /**
     * PC80B samples since the last result. onEcgWave appends to it, and onEcgResult joins, saves
     * and clears it.
     */
    private List<Float> data = new ArrayList<Float>();
    private ValberiaSdk valberiaSdk = null;
    GeneralDialog generalDialog;
    /**
     * PM10 device kept from the scan so that retries after a failure or a button press reconnect
     * to the same device.
     */
    BluetoothDevice mBluetoothDevice;
    List<ResidentHealthExamDataBean> mList = new ArrayList<ResidentHealthExamDataBean>();
    String result;
    String residentId;
    /**
     * Taken once in onCreate and used as the createTime of every uploaded record, so all uploads
     * from one screen share it.
     */
    String createTime;
    ResidentHealthExamDataBean HEART_RATE;
    ResidentHealthExamDataBean ECG_RESULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ha_layout);
        setupActionBar();
        generalDialog = new GeneralDialog(HeartAllActivity.this);
        // init starts the Bluetooth check and may begin scanning before initData creates
        // valberiaSdk. ConnectPM10 returns without acting while valberiaSdk is null.
        init();
        initData();
        residentId = new SharedPreferencesUtils(this).getresidentId();
        BleLog.e(TAG, "==========" + residentId);
        createTime = DateTimeUtil.getCurrentTime2();
    }

    private void initData() {
        valberiaSdk = new ValberiaSdk(getApplicationContext());
        valberiaSdk.init(false);
    }

    /**
     * Resets the dialog to a connecting state, then starts the SDK connection. Its outcome arrives
     * in mConnectCallback. It does nothing once onDestroy has set valberiaSdk to null.
     */
    private void ConnectPM10(BluetoothDevice device) {
        if (valberiaSdk != null) {
            BleLog.e(TAG, "ConnectPM10: 开始连接");
            generalDialog.ClearResultTxt();
            generalDialog.mTxtBluetoothPair.setVisibility(View.VISIBLE);
            generalDialog.mTxtNeedSyncData.setVisibility(View.VISIBLE);
            // Left button enabled as cancel, right button disabled while connecting. The trailing
            // type is passed back to OnRight, where 0 reconnects and any other value closes the
            // screen.
            generalDialog.SetButtonStatus(true, MyApplication.getInstance().getResources().getString(R.string.cancle),
                    false, MyApplication.getInstance().getResources().getString(R.string.connecting), 1);
            valberiaSdk.connect(device, mConnectCallback);
        }
    }

    /**
     * Status 3 is treated as connected and starts the download. Statuses 4 to 7 are shown as a
     * failure, and any other status leaves the dialog unchanged. The work runs on the UI thread
     * because it touches the dialog.
     */
    ConnectCallback mConnectCallback = new ConnectCallback() {
        @Override
        public void onConnectStatus(int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status == 3) {
                        BleLog.e(TAG, "连接成功");
                        generalDialog.SetConnectStatus(MyApplication.getInstance().getResources().getString(R.string.connected));
                        // Data is requested only after a successful connection. The results come
                        // through communicateCallback.
                        SyncPm10Data();
                    } else if (status == 4 || status == 5 || status == 6 || status == 7) {
                        generalDialog.SetConnectStatus(MyApplication.getInstance().getResources().getString(R.string.connect_fail));
                        // Type 0 makes the enabled right button call ConnectPM10 again.
                        generalDialog.SetButtonStatus(true, MyApplication.getInstance().getResources().getString(R.string.cancle),
                                true, MyApplication.getInstance().getResources().getString(R.string.again_sync), 0);
                        BleLog.e(TAG, "连接失败");
                    }
                }
            });
        }
    };

    /**
     * Asks the SDK for stored records. The callbacks that follow are onProgress, one onData per
     * record, then onDataComplete, or else onDataEmpty or onFail.
     */
    private void SyncPm10Data() {
        BleLog.e(TAG, "SyncPm10Data:开始获取数据");
        valberiaSdk.getData(communicateCallback);
    }

    /**
     * Each callback moves its work to the UI thread, since the SDK may call from another thread
     * and the dialog and views must be touched on the main thread.
     */
    CommunicateCallback communicateCallback = new CommunicateCallback() {
        @Override
        public void onFail(int i) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (valberiaSdk != null) {
                        // Drops the current link before a fresh connect, so a failed download
                        // always restarts the full connect-then-sync cycle on the same device.
                        valberiaSdk.disconnect();
                    }
                    BleLog.e(TAG, "run: 获取数据失败");
                    ConnectPM10(mBluetoothDevice);
                }
            });
        }

        @Override
        public void onDataEmpty() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    generalDialog.ClearResultTxt();
                    generalDialog.showNoData();
                    // Type 1, so the OK button dismisses the dialog and finishes the activity.
                    generalDialog.SetButtonStatus(true, MyApplication.getInstance().getResources().getString(R.string.cancle),
                            true, MyApplication.getInstance().getResources().getString(R.string.ok), 1);
                }
            });
        }

        @Override
        public void onData(final EcgData ecgData) {
            Log.e(TAG, "onData: =================================>");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The record is saved before the log text is built, so every delivered record
                    // reaches the database even if later formatting throws.
                    mEcgData = ecgData;
                    insertPM10AEcgRealTime(mEcgData);
                    BleLog.e(TAG, "run: " + mEcgData.toString());
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("uploadCount = " + ecgData.getUploadCount() + "\n");
                    buffer.append("currentCount = " + ecgData.getCurrentCount() + "\n");
                    buffer.append("size = " + ecgData.getSize() + "\n");
                    buffer.append("pr = " + ecgData.getPr() + "\n");
                    // Each clock field is padded by convertFormat, so month 3 and second 5 appear
                    // as "03" and "05".
                    String date = convertFormat(ecgData.getYear()) + "-" + convertFormat(ecgData.getMonth()) + "-" +
                            convertFormat(ecgData.getDay()) + " " + convertFormat(ecgData.getHour()) + ":" + convertFormat(ecgData.getMin()) + ":"
                            + convertFormat(ecgData.getSec());
                    buffer.append("date = " + date + "\n");
                    for (int i = 0; i < ecgData.getChineseResult().size(); i++) {
                        buffer.append("Chresult = " + ecgData.getChineseResult().get(i) + "   ");
                    }
                    buffer.append("\n");
                    for (int i = 0; i < ecgData.getEnglishResult().size(); i++) {
                        buffer.append("Enresult = " + ecgData.getEnglishResult().get(i) + "   ");
                    }
                    buffer.append("\n");
                    BleLog.e(TAG, "run: " + buffer);
                }
            });
        }

        @Override
        public void onProgress(final int uploadCount, final int currentCount, final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BleLog.e(TAG, "uploadCount = " + uploadCount + "   currentCount = " + currentCount + "   progress = " + progress);
                    generalDialog.setProgress(uploadCount, currentCount, progress);
                }
            });
        }

        @Override
        public void onDataComplete() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BleLog.e(TAG, "数据接收完毕");
                    generalDialog.ClearResultTxt();
                    generalDialog.mTxtSyncDataSuccess.setVisibility(View.VISIBLE);
                    // Type 1 here as well, so pressing the sync-over button closes the screen.
                    generalDialog.SetButtonStatus(true, MyApplication.getInstance().getResources().getString(R.string.cancle),
                            true, MyApplication.getInstance().getResources().getString(R.string.sync_over), 1);
                }
            });
        }

        @Override
        public void onDeleteSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BleLog.e(TAG, "数据接收完毕后，删除数据成功");
                }
            });
        }

        @Override
        public void onDeleteFail() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BleLog.e(TAG, "数据接收完毕后，删除数据失败");
                }
            });
        }
    };

    /**
     * Pads values below 10 with a leading zero: 7 gives "07", while 12 stays "12". A negative
     * value also gets the prefix, so -3 gives "0-3".
     */
    public static String convertFormat(int value) {
        if (value < 10) {
            return "0" + value;
        } else {
            return value + "";
        }
    }

    /**
     * Returns a new array and leaves the input untouched. Each sample has 16384 taken off it, so
     * 16484 becomes 100 and 16000 becomes -384. An empty input gives an empty array.
     */
    private int[] convertEcgDataArr(int[] ints) {
        int[] ints1 = new int[ints.length];
        for (int i = 0; i < ints.length; i++) {
            ints1[i] = ints[i] - 16384;
        }
        return ints1;
    }

    /**
     * Binds the views, sets the waveform grid, checks Bluetooth (which may start scanning), and
     * then creates the PC80B device wrapper with its callbacks.
     */
    private void init() {
        ha_pulseView = findViewById(R.id.ha_pulseView);
        tv_ha_device = findViewById(R.id.tv_ha_device);
        tv_HR = findViewById(R.id.tv_HR);
        tv_transMode = findViewById(R.id.tv_transMode);
        tv_result = findViewById(R.id.ha_analysis_result);
        tv_notice = findViewById(R.id.tv_notice);
        btn_retry = findViewById(R.id.btn_retry);
        ha_pulseView.setWhCounters(15, 8, 0);
        btn_retry.setText(getResources().getString(R.string.tv_conect_device));
        getAdapter();
        mPC80A_device_4 = new PC80A_Device_4(HeartAllActivity.this, new PC80A_Device_4.PC80A_Device_4_CallBack() {
            @Override
            public void onEcgWave(int i, boolean b) {
                // Each raw sample has 2048 taken off it and is stored as a Float, so 2148 becomes
                // 100.0. The boolean argument is not used.
                data.add(Float.parseFloat(String.valueOf(i - 2048)));
                length = data.size();
                // The first sample after a reset stamps the recording's start time.
                if (length == 1) {
                    timeMills = System.currentTimeMillis();
                    BleLog.e(TAG, "timeMills  " + timeMills);
                }
                // Below 600 samples the whole list is redrawn on every sample. From then on only
                // every 75th sample triggers a redraw, and it draws the latest 600. For example,
                // at length 675 the redraw shows indexes 75 to 674, and lengths 601 to 674 draw
                // nothing.
                if (length < 600) {
                    ha_pulseView.addDataByPC80B(data);
                } else {
                    if (length >= 600 && length % 75 == 0) {
                        // A separate list is built so the view gets exactly the 600-sample window
                        // and not the growing data list.
                        List<Float> list = new ArrayList<>();
                        for (int j = length - 600; j < length; j++) {
                            list.add(data.get(j));
                        }
                        ha_pulseView.addDataByPC80B(list);
                    }
                }
                // Every incoming sample posts "0" and "-" to the heart rate and result fields, so
                // values from a finished recording stay visible only until the next sample
                // arrives.
                HeartAllActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //删除mm10、pc80b分析结果显示
                        tv_HR.setText("0");
                        tv_result.setText("-");
                    }
                });
            }

            @Override
            public void onEcgResult(int i, int i1, String s, String s1, String s2, String s3, String s4, String s5, String s6) {
                // Only the first two arguments are used. i is the heart rate, and i1 indexes
                // R.array.ECG_results, so it must lie within that array.
                setHR(i);
                setAnalysisResult(i1);
                // The save reads data synchronously, so it has to come before the clear. Resetting
                // length to 0 lets the next sample stamp a new start time.
                insertEcgRealTime(data, String.valueOf(i));
                data.clear();
                length = 0;
            }

            @Override
            public void allDeviceState(final int state) {

                HeartAllActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Device states are translated to the handler's message codes: 9 to
                        // DEVICE_CONNECTED, 1 to DISCONNECTED, 3 to CONNECTIONING, 4 to
                        // CONNECT_FAILED. Other states are ignored.
                        if (state == 9) {
                            handler.sendEmptyMessage(DEVICE_CONNECTED);//连接成功
                        } else if (state == 1) {
                            handler.sendEmptyMessage(DISCONNECTED);//断开连接
                        } else if (state == 3) {
                            handler.sendEmptyMessage(CONNECTIONING);//正在连接
                        } else if (state == 4) {
                            handler.sendEmptyMessage(CONNECT_FAILED);//连接失败
                        }
                    }
                });

            }

            @Override
            public void OnGetDeviceVer(String s, String s1) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode -1 is Activity.RESULT_OK, meaning the user agreed to enable Bluetooth. Only
        // the notice text changes here and scanning is started.
        if (requestCode == REQUEST_ENABLE_BT && "-1".equals(String.valueOf(resultCode))) {
            tv_notice.setText(getString(R.string.tv_bluetooth_noconnect));
            UniversalBluetoothUtil();
        }
    }

    UniversalBluetoothUtil4 mBluetoothUtil4;

    /**
     * Starts an LE scan and inspects every result. Devices without a name are skipped. A name
     * containing PC80B or PM10 stops the scan and starts that device's path.
     */
    public void UniversalBluetoothUtil() {
        mBluetoothUtil4 = new UniversalBluetoothUtil4(HeartAllActivity.this, new UniversalBluetoothUtil4.LeScanListenter() {
            @Override
            public void leScanCallBack(BluetoothDevice device, int rssi, byte[] scanRecord) {
                String name = device.getName();
                String address = device.getAddress();
                BleLog.e(TAG, "leScanCallBack: name: " + name + " address: " + address);
                if (name != null && name.contains("PC80B")) {
                    mBluetoothUtil4.stopScanLeDevice();
                    mCurAddress = address;
                    mName = name;
                    // Connection progress for this device comes back through allDeviceState and
                    // the handler codes.
                    mPC80A_device_4.connect(mCurAddress);
                }

                if (name != null && name.contains("PM10"))
                {
                    mBluetoothUtil4.stopScanLeDevice();
                    mBluetoothDevice = device;
                    // Cancel in the PM10 dialog always closes the screen.
                    generalDialog.setOnLeftLisnter(new GeneralDialog.OnLeftLisnter() {
                        @Override
                        public void OnLeft(boolean isButtonEnabled) {
                            finish();
                        }
                    });

                    generalDialog.setOnRightLisnter(new GeneralDialog.OnRightLisnter() {
                        @Override
                        public void OnRight(boolean isButtonEnabled, int type) {
                            // Type comes from the last SetButtonStatus call: 0 reconnects, any
                            // other value closes the dialog and the screen.
                            if (type == 0) {
                                ConnectPM10(mBluetoothDevice);
                            } else {
                                generalDialog.dismiss();
                                finish();
                            }
                        }
                    });
                    generalDialog.show();
                }
            }
        });
        mBluetoothUtil4.scanLeDevice(true);
    }

    /**
     * Stores the adapter in HomeActivity's static field so other screens share it. If the adapter
     * is disabled, the user is asked to enable it and scanning waits for onActivityResult. If
     * there is no adapter at all, the else branch still starts scanning.
     */
    private void getAdapter() {
        //获取本地蓝牙适配器，即蓝牙设备
        HomeActivity.adapter = BluetoothAdapter.getDefaultAdapter();
        if (HomeActivity.adapter != null && !HomeActivity.adapter.isEnabled()) {
            tv_notice.setText(getString(R.string.tv_bluetooth_disabled));
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            //开启activity传回状态，返回一个状态后处理结果
            startActivityForResult(intent, REQUEST_ENABLE_BT);
        } else {
            UniversalBluetoothUtil();
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_back_ecg));
        }
    }

    /**
     * Fills the object returned by EcgDatas.getInstance() with the given strings, keeps it in
     * ecgDatas and returns it.
     */
    private EcgDatas convertEcgData(String timeMills, String timeToSave, String nAnalysis, String heartRate, String ecgData, String type) {
        ecgDatas = EcgDatas.getInstance();
        ecgDatas.setDate(timeMills); // 开始录制时间，时间戳
        ecgDatas.setnAnalysis(nAnalysis);//分析结果
        ecgDatas.setnAverageHR(heartRate);//心率
        ecgDatas.setEcgData(ecgData);//心电
        ecgDatas.setTimeToSave(timeToSave);//录制停止时间
        ecgDatas.setType(type);
        return ecgDatas;
    }

    /**
     * Joins the samples with commas, so [1.0, -2.5] becomes "1.0,-2.5". It saves with start time
     * timeMills, end time now, heart rate from the device, analysis "-1" and type "0". A null or
     * empty list saves nothing.
     */
    private void insertEcgRealTime(List<Float> data, String heartRate) {
        if (data != null && data.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.size(); i++) {
                sb.append(data.get(i));
                if (i < data.size() - 1) {
                    sb.append(",");
                }
            }
            String HeartRate = heartRate;
            String ecgData = sb.toString();
            ecgDatas = convertEcgData("" + timeMills, "" + System.currentTimeMillis(), "-1", HeartRate, ecgData, "0");
            BleLog.e(TAG, "----------->size: " + ecgDatas.getEcgData().length());
            //数据库存储操作
            if (ecgDatas != null) {
                DataBaseAccess.insertEcg(HeartAllActivity.this, ecgDatas);
            }
        }
    }

    /**
     * Shifts and joins the record's samples, then turns the record's clock fields into a start
     * time and uses the device's pr value as the heart rate.
     */
    private void insertPM10AEcgRealTime(EcgData data) {
        StringBuilder sb = new StringBuilder();
        int[] ints = convertEcgDataArr(data.getEcgDataBean());
        for (int i = 0; i < ints.length; i++) {
            sb.append(ints[i]);
            if (i < ints.length - 1) {
                sb.append(",");
            }
        }
        BleLog.e(TAG, "insertPM10AEcgRealTime: " + sb.toString());
        String date = convertFormat(data.getYear()) + "-" + convertFormat(data.getMonth()) + "-" +
                convertFormat(data.getDay()) + " " + convertFormat(data.getHour()) + ":" + convertFormat(data.getMin()) + ":"
                + convertFormat(data.getSec());
        //按照yyyy-MM-dd HH:mm:ss格式解析
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If parsing fails, both times stay 0 and the record is still saved with them.
        long start = 0L;
        long end = 0L;
        try {
            simple.parse(date);//解析
            //根据解析结果获取毫秒数
            start = simple.parse(date).getTime();
            // The end time is fixed at 10000 ms after the start, so a start of 1000 gives an end
            // of 11000.
            end = simple.parse(date).getTime() + 10000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ecgDatas = convertEcgData(String.valueOf(start), String.valueOf(end), "-1", data.getPr() + "", sb.toString(), "0");
        //数据库存储操作
        if (ecgDatas != null) {
            DataBaseAccess.insertEcg(HeartAllActivity.this, ecgDatas);
        }
    }

    /**
     * Nulls the device references and stops the scan, the SDK link and the PC80B link. Any late
     * ConnectPM10 call then sees a null valberiaSdk and does nothing. Exceptions from the PC80B
     * teardown are logged so that super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        mCurAddress = null;
        mName = null;
        mBluetoothDevice = null;
        mEcgData = null;
        if (mBluetoothUtil4 != null) {
            mBluetoothUtil4.stopScanLeDevice();
            mBluetoothUtil4 = null;
        }
        if (valberiaSdk != null) {
            valberiaSdk.disconnect();
            valberiaSdk = null;
        }
        if (mPC80A_device_4 != null) {
            try {
                mPC80A_device_4.disConnected();
                mPC80A_device_4.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPC80A_device_4 = null;
        }
        super.onDestroy();
    }

    /**
     * Grades the heart rate as LOW below 60, HIGH above 100 and NORMAL otherwise, so 59 is LOW, 60
     * and 100 are NORMAL, and 101 is HIGH. It builds a heart-rate record and an ECG conclusion
     * record under one serial number and posts them inside one ResidentData_New.
     */
    public void upLoadresult(EcgDatas ecgDatas, int heartRate) {

        // Serial number is "E-R-E-", the resident id, "-" and the current time from
        // DateTimeUtil.getCurrentTime4.
        String serialNumber = "E-R-E-"+residentId+"-" + DateTimeUtil.getCurrentTime4();

        if (heartRate < 60) {
            result = "LOW";
        } else if (heartRate > 100) {
            result = "HIGH";
        } else {
            result = "NORMAL";
        }
        // The stored value is ecgDatas.nAverageHR, while the grade comes from the heartRate
        // argument, so the two should describe the same recording.
        HEART_RATE = new ResidentHealthExamDataBean(null, serialNumber, "", residentId, "100", "企业", "100",
                "示例公司", "100", "示例公司", "100", "APP", "46223",
                "上海", "HEART_RATE", "心率", "NUMBER", ecgDatas.nAverageHR, result, "次/分", "", "1", "", "", createTime);
        mList.add(HEART_RATE);

        // The conclusion is whatever tv_result shows at call time, which is "-" while samples are
        // still arriving.
        ECG_RESULT = new ResidentHealthExamDataBean(null, serialNumber, "", residentId, "100", "企业", "100",
                "示例公司", "100", "示例公司", "100", "APP", "46223",
                "上海", "ECG_RESULT", "心电图 - 结论", "STRING", "",
                tv_result.getText().toString(), "", "", "1", "", "", createTime);

        mList.add(ECG_RESULT);
        ResidentHealthExamDataBeans datas = new ResidentHealthExamDataBeans();
        ResidentData_New data = new ResidentData_New();
        data.age = "10";
        data.documentSerialNumber = serialNumber;
        data.residentId = residentId;
        data.examTime = "";
        data.createTime = createTime;
        data.residentHealthExamDataBeans = mList;
        datas.jsonBeans.add(data);
        HttpsUtils.returnBeanFromWeb_post(Contans.getUrl()+"/api/common/delete-and-create/examining-report-exams", datas,
                new HttpsUtils.OnResultFromWebImpl() {
                    @Override
                    public void onResult(String className, IBean resultBean) {
                        BleLog.e("data", "ResidentHealthExamDataBeans: " + "" + className + "bean: " + resultBean);
                        // A null result is treated as a network failure. Otherwise the result is
                        // cast to ResidentHealthExamDataBeans and its isSuccess flag decides the
                        // message.
                        if (resultBean == null){
                            makeToast("网络连接失败！");
                            return;
                        }
                        ResidentHealthExamDataBeans resultBeans = (ResidentHealthExamDataBeans) resultBean;
                        BleLog.e(TAG, "onResult: 上传成功" + resultBeans.isSuccess);
                        if (resultBeans.isSuccess == true) {
                            BleLog.e(TAG, "onResult: 上传成功");
                        } else {
                            makeToast("服务器请求失败！");
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    PC80A_Device_4 mPC80A_device_4;
    private String mCurAddress = null;
    private String mName = null;

    /**
     * Codes used as Message.what by the handler. HEART_RATE_VALUE, ANALYSIS_RESULT and POPMESSAGE
     * carry their text or number in msg.obj.
     */
    private static final int DISCONNECTED = 0x01;
    private static final int CONNECTIONING = 0x04;
    private static final int CONNECT_FAILED = 0x05;
    private static final int HEART_RATE_VALUE = 0x07;
    private static final int DEVICE_CONNECTED = 0x08;
    private static final int ANALYSIS_RESULT = 0x09;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case DISCONNECTED:
                    tv_ha_device.setText(getResources().getString(R.string.not_connect));
                    break;
                case CONNECTIONING:
                    tv_ha_device.setText(getResources().getString(R.string.connecting));
                    break;
                case DEVICE_CONNECTED:
                    tv_ha_device.setText(getResources().getString(R.string.bo_activity_deviceonline));
                    break;
                case CONNECT_FAILED:
                    tv_ha_device.setText(getResources().getString(R.string.dialog_tv_connectfailed));
                    break;
                case HEART_RATE_VALUE:
                    tv_HR.setText("" + msg.obj);
                    break;
                case ANALYSIS_RESULT:
                    tv_result.setText("" + msg.obj);
                    break;
                case POPMESSAGE:
                    Toast.makeText(HeartAllActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    private static final int POPMESSAGE = 16;

    /**
     * Goes through the handler so it can be called from the upload callback's thread.
     */
    private void makeToast(String messagr) {
        Message message = handler.obtainMessage(POPMESSAGE);
        message.obj = messagr;
        handler.sendMessage(message);
    }

    /**
     * Maps the analysis code to its text by array index, so 0 gives the first entry of
     * R.array.ECG_results. An index out of range throws before any message is sent.
     */
    private void setAnalysisResult(int nAnalysis) {
        Message msg = handler.obtainMessage(ANALYSIS_RESULT);
        String[] ECG_results = getResources().getStringArray(R.array.ECG_results);
        msg.obj = ECG_results[nAnalysis];
        handler.sendMessage(msg);
    }

    /**
     * The int is boxed into msg.obj and shown as text by the HEART_RATE_VALUE case.
     */
    private void setHR(int nHR) {
        Message msg = handler.obtainMessage(HEART_RATE_VALUE);
        msg.obj = nHR;
        handler.sendMessage(msg);
    }
}
