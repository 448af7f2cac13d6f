/*
 * Drives one blood-pressure measuring screen: it scans for a Bluetooth LE device named "BPM-188",
 * connects through B65T_Device_4, shows live cuff pressure, then classifies and records each
 * finished reading. Device callbacks arrive off the UI thread, so connection states go through
 * mHandler and view updates go through runOnUiThread. Past readings are loaded once in onCreate
 * into mBpmBeans, from SharedPreferences or a server search when MyApplication.isZH is set,
 * otherwise from the local database. Each new reading flows setNibp → bpmResult → setHttpResult,
 * which uploads or saves three records, prepends the reading to mBpmBeans and rebuilds the history
 * list.
 */
package com.brivevia.healthapplication.bpm;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevia.devices.UniversalBluetoothUtil4;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.xyj.B65T_Device_4;
import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.BaseActivity;
import com.brivevia.healthapplication.activity.HistoryActivity;
import com.brivevia.healthapplication.adapter.BpmAdapter;
import com.brivevia.healthapplication.bean.BpmBean;
import com.brivevia.healthapplication.bean.ResidentData_New;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBean;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBeans;
import com.brivevia.healthapplication.bo.XYBHDBean;
import com.brivevia.healthapplication.db.DBOpera;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.DataOptionUtils;
import com.brivevia.healthapplication.utils.DateTimeUtil;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.PublicStatics;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 血压计界面
 */
public class BPM_Activity extends BaseActivity {
    private static final String TAG = "BPM_Activity";

    private TextView connectStatus;
    private TextView power;
    private TextView high;
    private TextView low;
    private TextView heart;
    private TextView now;
    private ImageView connect;
    private Button control;
    private LinearLayout ln_now;
    private LinearLayout ln_data;
    private LinearLayout bpm_ln_datatitle;
    private TextView tv_result;
    private TextView tv_lasttime;
    private Button his;//历史数据按钮
    private ListView lv_his;//历史数据listview
    private BpmAdapter adapter;
    private DBOpera db = new DBOpera();
    String residentId;

    /**
     * Holds the three records (systolic, diastolic, pulse) built for the latest reading;
     * setHttpResult clears and refills it on every measurement.
     */
    List<ResidentHealthExamDataBean> mList = new ArrayList<>();
    ResidentHealthExamDataBean ssy;//收缩压数据
    ResidentHealthExamDataBean szy;//舒张压数据
    ResidentHealthExamDataBean gdz;
    private List<String> strings;
    /**
     * Server search results grouped by documentSerialNumber; it is never cleared, so a second
     * search would add to the groups left by the first.
     */
    Map<String, List<XYBHDBean.ResultBeanBean>> formatedDataSource = new HashMap<>();
    String createTime;
    /**
     * History shown by the adapter, kept newest first: loads are sorted descending by sortedDate
     * and new readings are inserted at index 0.
     */
    List<BpmBean> mBpmBeans = new ArrayList<>();

    /**
     * The no-argument Handler binds to the thread that constructs the activity, the main thread,
     * so messages sent from Bluetooth callback threads update views safely. The what codes are the
     * ones allDeviceState and makeToast send.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Resources resources = getResources();
            Drawable drawable;
            switch (msg.what) {
                // Disconnected: only the icon and status text change; the control button keeps its
                // current state.
                case 1:
                    drawable = resources.getDrawable(R.drawable.ble_icon_disconnected);
                    connect.setImageDrawable(drawable);
                    connectStatus.setText(getResources().getString(R.string.not_connect));
                    break;
                // Connecting: hides the control button and result, and resets the live pressure
                // readout to 0.
                case 4:
                    drawable = resources.getDrawable(R.drawable.ble_icon_disconnected);
                    connect.setImageDrawable(drawable);
                    connectStatus.setText(getResources().getString(R.string.connecting));
                    control.setVisibility(View.INVISIBLE);
                    tv_result.setVisibility(View.INVISIBLE);
                    now.setText("0");
                    break;
                // Connection failed: resets the button text to "start" but leaves its visibility
                // as it was, so after a prior connecting message it stays hidden.
                case 5:
                    drawable = resources.getDrawable(R.drawable.ble_icon_disconnected);
                    connect.setImageDrawable(drawable);
                    connectStatus.setText(getResources().getString(R.string.dialog_tv_connectfailed));
                    control.setText(getResources().getString(R.string.bpm_activity_start));
                    tv_result.setVisibility(View.INVISIBLE);
                    break;
                // Device online: the only connection state that shows the control button, so
                // measuring cannot start before this message arrives.
                case 8:
                    his.setVisibility(View.INVISIBLE);
                    lv_his.setVisibility(View.INVISIBLE);
                    connectStatus.setText(getResources().getString(R.string.bo_activity_deviceonline));
                    control.setVisibility(View.VISIBLE);
                    control.setText(getResources().getString(R.string.bpm_activity_start));
                    drawable = resources.getDrawable(R.drawable.ble_icon_connected);
                    connect.setImageDrawable(drawable);
                    break;
                // Toast whose text is msg.obj; used by makeToast so that network callbacks on any
                // thread can show messages.
                case 24:
                    Toast.makeText(BPM_Activity.this, msg.obj + "", Toast.LENGTH_SHORT).show();

                    break;


            }
        }
    };
    /**
     * Address of the device being used; stays null until the first matching scan result, and
     * onDestroy resets it.
     */
    private String mCurAddress = null;
    UniversalBluetoothUtil4 mBluetoothUtil4;
    B65T_Device_4 mb65T_device_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on during a measurement, which can run long enough for the screen to
        // time out.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_bmp);
        ActionBar actionBar = getSupportActionBar();
        viewInit();
        // mUtils must be set before the isZH branch below reads the resident id and cached
        // readings from it.
        mUtils = new SharedPreferencesUtils(this);
        UniversalBluetoothUtil();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bpm));
        }
        // Callbacks from the measuring device. Final values and pressure updates move to the UI
        // thread themselves, while connection states go through mHandler.
        mb65T_device_4 = new B65T_Device_4(this, new B65T_Device_4.B65T_Device_CallBack() {
            @Override
            public void onSuccessValue(String high, String low, String heart) {
                BleLog.e(TAG, "value: " + high + "  \n" + low + "\n" + heart);

                // Readings where either pressure exceeds 300 are dropped silently; e.g. high "320"
                // returns here and nothing is shown or recorded. Float.valueOf throws on a
                // non-numeric string.
                if (Float.valueOf(high) > 300.0 || Float.valueOf(low) > 300.0) {//无效值过滤
                    return;
                }
                setNibp(high, low, heart);

            }

            @Override
            public void onError(int i, String s) {
                // s is captured by the inner Runnable, so it must be effectively final; the
                // message is shown as a long toast.
                BPM_Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BPM_Activity.this, s, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onPressureValue(int pressure) {
                BleLog.e(TAG, "pressureValue: " + pressure);
                // Each pressure sample switches the screen to the live panel, hiding the last
                // result and history until a final value arrives.
                BPM_Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BleLog.e(TAG, "pressureValue１１１１１１１１１: " + pressure);
                        ln_now.setVisibility(View.VISIBLE);
                        ln_data.setVisibility(View.GONE);
                        lv_his.setVisibility(View.GONE);
                        bpm_ln_datatitle.setVisibility(View.INVISIBLE);
                        his.setVisibility(View.INVISIBLE);
                        tv_result.setVisibility(View.INVISIBLE);
                        now.setText(pressure + "");
                        // mBoolean is set to false by the stop branch of the control button and
                        // never set back, so after one stop the live samples no longer relabel the
                        // button.
                        if (mBoolean) {
                            control.setText(getResources().getString(R.string.bpm_activity_stpo));
                        }
                    }
                });
            }

            @Override
            public void allDeviceState(int i) {
                BleLog.e(TAG, "allDeviceState: " + i);
                // Translates device states into handler codes: 9 → 8 (online), 1 → 1
                // (disconnected), 3 → 4 (connecting), 4 → 5 (failed); any other state is ignored.
                if (i == 9) {
                    mHandler.sendEmptyMessage(8);
                } else if (i == 1) {
                    mHandler.sendEmptyMessage(1);
                } else if (i == 3) {
                    mHandler.sendEmptyMessage(4);
                } else if (i == 4) {
                    mHandler.sendEmptyMessage(5);
                }
            }
        });
        // The isZH mode keeps history in SharedPreferences and on the server; the other mode reads
        // the local database through DataOptionUtils.
        if (MyApplication.isZH) {
            residentId = mUtils.getresidentId();
            mBpmBeans = mUtils.getBpmBeanList(SharedPreferencesUtils.Bpm);
            BleLog.e(TAG, "onCreate: " + mBpmBeans.size());
            // The server is queried only when the cached list is empty; otherwise the cached list
            // is used as is.
            if (mBpmBeans.size() == 0) {
                searchAllBpmData();
            }
        } else {
            residentId = mUtils.getmResidentId();
            // Asks for rows with the three item codes; the callback turns them into BpmBean
            // entries in the same way searchAllBpmData does for server rows.
            DataOptionUtils.getInstance().selectRESIDENT_HEALTH_DATA_exem(residentId, "BLOODPRES_SYS", "BLOODPRES_DIAS", "PULSE_RATE",
                    new DataOptionUtils.OnResultFromDBImpl() {
                        @Override
                        public void onResultForRESIDENT_HEALTH_DATA_exem(boolean isSuccess, String message,
                                                                         final List<ResidentHealthExamDataBean> list) {
                            super.onResultForRESIDENT_HEALTH_DATA_exem(isSuccess, message, list);
                            // Cleared even when the query fails, so a failed load leaves an empty
                            // history rather than stale entries.
                            mBpmBeans.clear();
                            if (isSuccess) {
                                Map<String, List<ResidentHealthExamDataBean>> data = new HashMap<>();
                                for (ResidentHealthExamDataBean healthExamDataBean : list) {
                                    String documentSerialNumber = healthExamDataBean.documentSerialNumber;
                                    // Groups rows by documentSerialNumber, because one reading is
                                    // stored as three rows sharing that number.
                                    if (!data.containsKey(documentSerialNumber)) {
                                        ArrayList<ResidentHealthExamDataBean> list1 = new ArrayList<>();
                                        data.put(documentSerialNumber, list1);
                                    }
                                    data.get(documentSerialNumber).add(healthExamDataBean);
                                }
                                for (Map.Entry<String, List<ResidentHealthExamDataBean>> entry : data.entrySet()) {
                                    List<ResidentHealthExamDataBean> value = entry.getValue();
                                    // Only complete groups of exactly three rows become a reading;
                                    // a group with a missing or extra row is skipped. A row with
                                    // another item code still counts toward the three but sets no
                                    // value, leaving that field at its default.
                                    if (value.size() == 3) {
                                        BpmBean bpmBean = new BpmBean();
                                        for (ResidentHealthExamDataBean healthExamDataBean : value) {
                                            if ("BLOODPRES_SYS".equals(healthExamDataBean.itemCode)) {
                                                try {
                                                    bpmBean.high = Integer.valueOf(healthExamDataBean.value);
                                                } catch (Exception e) {
                                                    bpmBean.high = 0;// 无法获取血压存0
                                                }
                                            } else if ("BLOODPRES_DIAS".equals(healthExamDataBean.itemCode)) {
                                                try {
                                                    bpmBean.low = Integer.valueOf(healthExamDataBean.value);
                                                } catch (Exception e) {
                                                    bpmBean.low = 0;// 无法获取血压存0
                                                }
                                            } else if ("PULSE_RATE".equals(healthExamDataBean.itemCode)) {
                                                try {
                                                    bpmBean.hert = Integer.valueOf(healthExamDataBean.value);
                                                } catch (Exception e) {
                                                    bpmBean.hert = 0;// 无法获取血压存0
                                                }
                                            }
                                            // The substrings assume a fixed layout: four-digit
                                            // year at 0–3, month at 5–6, day at 8–9 and the time
                                            // from index 11. All three rows overwrite these
                                            // fields, so the last row's createTime wins.
                                            bpmBean.year = Integer.valueOf(healthExamDataBean.createTime.substring(0, 4));
                                            bpmBean.month = Integer.valueOf(healthExamDataBean.createTime.substring(5, 7));
                                            bpmBean.day = Integer.valueOf(healthExamDataBean.createTime.substring(8, 10));
                                            bpmBean.hour = healthExamDataBean.createTime.substring(11);
                                            // Stripping "-", " " and ":" leaves a fixed-width
                                            // digit string whose numeric order matches time order;
                                            // Long.parseLong throws if any other character
                                            // remains.
                                            bpmBean.sortedDate = healthExamDataBean.createTime.replaceAll("-", "")
                                                    .replaceAll(" ", "").replaceAll(":", "");
                                        }
                                        mBpmBeans.add(bpmBean);
                                    }

                                }
                                // Comparing l2 to l1 sorts newest first, which lasttimeDataInit
                                // relies on when it reads index 1 as the previous reading.
                                Collections.sort(mBpmBeans, new Comparator() {
                                    @Override
                                    public int compare(Object lhs, Object rhs) {
                                        BpmBean o1 = (BpmBean) lhs;
                                        BpmBean o2 = (BpmBean) rhs;
                                        Long l1 = Long.parseLong(o1.sortedDate);
                                        Long l2 = Long.parseLong(o2.sortedDate);

                                        int flag = Long.compare(l2, l1);
                                        return flag;
                                    }
                                });
                            }
                        }
                    });
        }
    }

    // 扫描 BPM-188 设备并连接
    public void UniversalBluetoothUtil() {
        // Starts the LE scan; the listener connects to the first device reported with the exact
        // name "BPM-188".
        mBluetoothUtil4 = new UniversalBluetoothUtil4(this, new UniversalBluetoothUtil4.LeScanListenter() {
            @Override
            public void leScanCallBack(BluetoothDevice device, int rssi, byte[] scanRecord) {
                String name = device.getName();
                String address = device.getAddress();
                BleLog.e(TAG, "leScanCallBack: " + "name: " + name + " address: " + address);
                // The null check makes only the first matching result connect, even if more scan
                // results arrive before stopScanLeDevice takes effect.
                if (mCurAddress == null) {
                    if ("BPM-188".equals(name)) {
                        mBluetoothUtil4.stopScanLeDevice();
                        mCurAddress = address;

                        mb65T_device_4.connect(mCurAddress);
                    }
                }
            }
        });
        mBluetoothUtil4.scanLeDevice(true);
    }

    /**
     * Controls whether live pressure samples set the button to "stop"; see the stop branch in
     * viewInit.
     */
    boolean mBoolean = true;

    /**
     * Runs on a device callback thread: copies the values into finals and hands all view work,
     * including bpmResult, to the UI thread.
     */
    public void setNibp(String high, String low, String heart) {
        BleLog.e(TAG, "value: " + high + "  \n" + low + "\n" + heart);
        final String highText = high;
        final String lowText = low;
        final String heartText = heart;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ln_data.setVisibility(View.VISIBLE);
                ln_now.setVisibility(View.GONE);
                BPM_Activity.this.high.setText(highText);
                BPM_Activity.this.low.setText(lowText);
                BPM_Activity.this.heart.setText(heartText);
                bpmResult(highText, lowText, heartText);
            }
        });

    }

    /**
     * Sets the ListView height so every row fits without inner scrolling, using a fixed 200 px per
     * row rather than the measured height. Example: 3 rows with a 2 px divider give 3 × 200 + 2 ×
     * (3 − 1) = 604 px.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listViewItem = listAdapter.getView(i, null, listView);

            // 计算子项View 的宽高
            listViewItem.measure(0, 0);
            // 每个子项按固定高度 200 累加
            totalHeight += 200;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider fewer than rows; setHttpResult calls this after adding a reading, so the
        // count is at least 1 and the divider term never goes below zero.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度

        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);

    }

    /**
     * Binds the views and sets the idle state: live panel shown, result panel and control button
     * hidden until the device reports online.
     */
    private void viewInit() {
        connect = findViewById(R.id.iv_bpm_connect);
        connectStatus = findViewById(R.id.tv_bpm_connectStatus);
        power = findViewById(R.id.tv_bpm_power);
        high = findViewById(R.id.tv_bpm_high);
        low = findViewById(R.id.tv_bpm_low);
        heart = findViewById(R.id.tv_bpm_heart);
        now = findViewById(R.id.tv_bpm_now);

        tv_result = findViewById(R.id.tv_bmp_result);
        tv_result.setVisibility(View.INVISIBLE);

        tv_lasttime = findViewById(R.id.tv_bmp_lasttime);

        ln_data = findViewById(R.id.ll_bpm_data);
        ln_data.setVisibility(View.INVISIBLE);
        ln_now = findViewById(R.id.ll_bpm_now);
        ln_now.setVisibility(View.VISIBLE);
        control = findViewById(R.id.btn_bpm_btn);
        control.setVisibility(View.INVISIBLE);
        control.setText(getResources().getString(R.string.bpm_activity_start));

        // The button is a state machine keyed on its visible text: start → stop → retest → stop.
        // The branches compare against string resources, so giving two of those strings the same
        // text would make later branches unreachable.
        control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleLog.e(TAG, "onClick:----- ");
                if (control.getText().toString().equals(getResources().getString(R.string.bpm_activity_start))) {
                    mb65T_device_4.startMeasuring();
                    control.setText(getResources().getString(R.string.bpm_activity_stpo));
                    tv_result.setVisibility(View.INVISIBLE);
                    lv_his.setVisibility(View.INVISIBLE);
                    bpm_ln_datatitle.setVisibility(View.INVISIBLE);
                    his.setVisibility(View.INVISIBLE);
                    ln_now.setVisibility(View.VISIBLE);
                    ln_data.setVisibility(View.GONE);
                } else if (control.getText().toString().equals(getResources().getString(R.string.bpm_activity_stpo))) {//点击停止
                    // Stops the device and shows "retest"; clearing mBoolean keeps later pressure
                    // samples from switching the label back to "stop".
                    mBoolean = false;
                    mb65T_device_4.endMeasuring();
                    tv_result.setVisibility(View.INVISIBLE);
                    his.setVisibility(View.GONE);
                    lv_his.setVisibility(View.GONE);
                    now.setText("0");
                    control.setText(getResources().getString(R.string.bpm_activity_retest));
                } else if (control.getText().toString().equals(getResources().getString(R.string.bpm_activity_retest))) {
                    mb65T_device_4.startMeasuring();
                    control.setText(getResources().getString(R.string.bpm_activity_stpo));
                    tv_result.setVisibility(View.INVISIBLE);
                    lv_his.setVisibility(View.GONE);
                    bpm_ln_datatitle.setVisibility(View.INVISIBLE);
                    his.setVisibility(View.INVISIBLE);
                    ln_now.setVisibility(View.VISIBLE);
                    ln_data.setVisibility(View.GONE);
                    now.setText("0");
                }
            }
        });

        his = findViewById(R.id.btn_bpm_his);
        // Opens the history screen on page 1 and finishes this activity, so onDestroy disconnects
        // the device.
        his.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistoryPage(1);
                finish();

            }
        });
        lv_his = findViewById(R.id.lv_bmp_his);

        bpm_ln_datatitle = findViewById(R.id.bpm_ln_datatitle);

    }

    /**
     * Updates the screen from string extras named now, high, low, heat, power, iserror and error.
     * Several can apply in turn, and a later block overrides the visibility set by an earlier one.
     */
    private void useData(Intent intent) {

        try {
            String n = intent.getStringExtra("now");
            String h = intent.getStringExtra("high");
            String l = intent.getStringExtra("low");
            String t = intent.getStringExtra("heat");
            String p = intent.getStringExtra("power");

            if (n != null) {
                control.setVisibility(View.VISIBLE);
                control.setText(getResources().getString(R.string.bpm_activity_stpo));
                ln_data.setVisibility(View.INVISIBLE);
                ln_now.setVisibility(View.VISIBLE);
                now.setText(n);
                lv_his.setVisibility(View.INVISIBLE);
                bpm_ln_datatitle.setVisibility(View.INVISIBLE);
                his.setVisibility(View.INVISIBLE);


            }
            // Either pressure being present shows the result panel, but bpmResult then parses
            // high, low and heart as integers; a missing or non-numeric value throws and drops to
            // the catch.
            if (h != null || l != null) {
                ln_now.setVisibility(View.INVISIBLE);
                ln_data.setVisibility(View.VISIBLE);
                low.setText(l);
                high.setText(h);
                heart.setText(t);
                bpmResult(h, l, t);

                control.setVisibility(View.VISIBLE);
                control.setText(getResources().getString(R.string.bpm_activity_retest));
                changeCantrlBtn(false);


            }
            if (p != null) {
                power.setText(p);
            }
            // Requires the "iserror" extra; if it is absent the equals call throws and the catch
            // swallows it after the earlier blocks have already updated the views. Error codes 1–7
            // pick a message, and any other code leaves the result text unchanged.
            if (intent.getStringExtra("iserror").equals("true")) {
                BleLog.e(TAG, "main_iserror");
                int er = Integer.valueOf(intent.getStringExtra("error"));
                BleLog.e(TAG, "main_iserror" + er);
                ln_now.setVisibility(View.INVISIBLE);
                tv_result.setVisibility(View.VISIBLE);
                switch (er) {
                    case 1:
                        tv_result.setText(getResources().getString(R.string.bpm_activity_eorror1));
                        break;
                    case 2:
                        tv_result.setText(getResources().getString(R.string.bpm_activity_eorror2));
                        break;
                    case 3:
                        tv_result.setText(getResources().getString(R.string.bpm_activity_eorror3));
                        break;
                    case 4:
                        tv_result.setText(getResources().getString(R.string.bpm_activity_eorror4));
                        break;
                    case 5:
                        tv_result.setText(getResources().getString(R.string.bpm_activity_eorror5));
                        break;
                    case 6:
                        tv_result.setText(getResources().getString(R.string.bpm_activity_eorror6));
                        break;
                    case 7:
                        tv_result.setText(getResources().getString(R.string.bpm_activity_eorror7));
                        break;
                    default:
                        break;
                }
                control.setVisibility(View.VISIBLE);
                control.setText(getResources().getString(R.string.bpm_activity_retest));
                changeCantrlBtn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    String XY_Result;
    String XY;

    /**
     * Classifies the reading, shows the verdict and retest button, then records it. XY is set here
     * before setHttpResult runs, because the pulse record built there carries XY as its result.
     */
    private void bpmResult(String high, String low, String hert) {
        // Integer.valueOf needs whole numbers; a value such as "120.5" passes the 300 filter in
        // onSuccessValue but throws here.
        int higin = Integer.valueOf(high);
        int lowInt = Integer.valueOf(low);
        int hertInt = Integer.valueOf(hert);
        int mXY_int;
        mXY_int = PublicStatics.getBpmLevel(higin, lowInt);
        BleLog.e(TAG, "bpmResult: " + higin);
        // Systolic below 90 is LOW; 90–130 is split by diastolic (below 60 LOW, above 80 HIGH,
        // else NORMAL); above 130 is HIGH. Example: 125/85 → HIGH, 125/75 → NORMAL, 140/70 → HIGH.
        if (higin < 90) {
            XY = "LOW";
            XY_Result = getResources().getString(R.string.bpm_activity_result0);
        } else if (higin >= 90 && higin <= 130) {
            if (lowInt < 60) {
                XY = "LOW";
                XY_Result = getResources().getString(R.string.bpm_activity_result0);
            } else if (lowInt > 80) {
                XY = "HIGH";
                XY_Result = getResources().getString(R.string.bpm_activity_result3);
            } else {
                XY = "NORMAL";
                XY_Result = getResources().getString(R.string.bpm_activity_result2);
            }
        } else if (higin > 130) {
            XY = "HIGH";

            XY_Result = getResources().getString(R.string.bpm_activity_result3);
        } else {
            XY = "NORMAL";

            XY_Result = getResources().getString(R.string.bpm_activity_result2);
        }
        tv_result.setVisibility(View.VISIBLE);
        tv_result.setText(XY_Result);
        control.setVisibility(View.VISIBLE);
        control.setText(getResources().getString(R.string.bpm_activity_retest));

        // This bean's date fields and sortedDate are filled later in setHttpResult from
        // createTime.
        BpmBean bpmBean = new BpmBean();
        bpmBean.setLevel(mXY_int);
        bpmBean.setHigh(higin);
        bpmBean.setLow(lowInt);
        bpmBean.setHert(hertInt);

        setHttpResult(bpmBean);
    }

    /**
     * @param mBpmBean 需要上报body的BPMBean
     */
    public void setHttpResult(BpmBean mBpmBean) {
        // Builds three records for one reading that share a serial number and createTime. In isZH
        // mode they are posted to the server, otherwise saved locally; then the reading is added
        // to the shown history.
        mList.clear();
        createTime = DateTimeUtil.getCurrentTime2();
        BleLog.e(TAG, "setHttpResult: " + createTime);
        // The serial number ties the three records together, which the grouping code needs when
        // reading them back. It embeds the resident id and the current time from DateTimeUtil.
        final String mDocumentSerialNumber = "E-R-E-" + residentId + "-" + DateTimeUtil.getCurrentTime4();
        // The fixed organisation, client and area fields match those sent by the query in
        // searchAllBpmData.
        ssy = new ResidentHealthExamDataBean(
                null,
                mDocumentSerialNumber,//documentSerialNumber
                "",
                residentId,
                "100",
                "企业",
                "100",
                "星河",
                "101",
                "星河",
                "108",
                "APP",
                "46223",
                "上海",
                "BLOODPRES_SYS",
                "血压 - 收缩压",
                "NUMBER",
                String.valueOf(mBpmBean.high),
                "",
                "mmHg",
                "",
                "1",
                "",
                "",
                createTime);
        mList.add(ssy);
        szy = new ResidentHealthExamDataBean(
                null,
                mDocumentSerialNumber,//documentSerialNumber
                "",
                residentId,
                "100",
                "企业",
                "100",
                "星河",
                "101",
                "星河",
                "108",
                "APP",
                "46223",
                "上海",
                "BLOODPRES_DIAS",
                "血压 - 舒张压",
                "NUMBER",
                String.valueOf(mBpmBean.low),
                "",
                "mmHg",
                "",
                "1",
                "",
                "",
                createTime);
        mList.add(szy);
        // The pulse record also carries XY, the LOW/NORMAL/HIGH verdict set in bpmResult.
        gdz = new ResidentHealthExamDataBean(
                null,
                mDocumentSerialNumber,//documentSerialNumber
                "",
                residentId,
                "100",
                "企业",
                "100",
                "星河",
                "101",
                "星河",
                "108",
                "APP",
                "46223",
                "上海",
                "PULSE_RATE",
                "血压",
                "NUMBER",
                String.valueOf(mBpmBean.hert),
                XY,
                "mmHg",
                "",
                "1",
                "",
                "",
                createTime);
        mList.add(gdz);

        // Wraps the three records in one ResidentData_New entry, with createTime also used as
        // examTime.
        if (MyApplication.isZH) {
            ResidentHealthExamDataBeans examDataBeans = new ResidentHealthExamDataBeans();
            ResidentData_New residentData_bpm = new ResidentData_New();
            residentData_bpm.age = "10";
            residentData_bpm.documentSerialNumber = mDocumentSerialNumber;
            residentData_bpm.residentId = residentId;
            residentData_bpm.createTime = residentData_bpm.examTime = createTime;
            residentData_bpm.residentHealthExamDataBeans = mList;
            examDataBeans.jsonBeans.add(residentData_bpm);
            // The result is only reported: a null bean or isSuccess false shows a toast through
            // makeToast, because this callback may not run on the UI thread. Nothing is retried,
            // and the reading is added to the local history below whether or not the upload
            // succeeds.
            HttpsUtils.returnBeanFromWeb_post(
                    Contans.getUrl() + "/api/common/delete-and-create/examining-report-exams",
                    examDataBeans, new HttpsUtils.OnResultFromWebImpl() {
                        @Override
                        public void onResult(String className, IBean iBean) {
                            BleLog.e("data", "ResidentHealthExamDataBeans: " + className + "bean: " + iBean);
                            if (iBean == null) {
                                makeToast(getResources().getString(R.string.connection_failed));
                                return;
                            }
                            ResidentHealthExamDataBeans bean1 = (ResidentHealthExamDataBeans) iBean;
                            BleLog.e(TAG, "onResult: 上传成功" + bean1.isSuccess);
                            if (!bean1.isSuccess) {
                                makeToast(getResources().getString(R.string.connection_failed1));
                                return;
                            }
                            BleLog.e(TAG, "onResult: 上传血压数据成功");
                        }
                    });

        } else {
            // In the non-isZH mode the three records go to the local database; only success is
            // logged.
            DataOptionUtils.getInstance().saveRESIDENT_HEALTH_DATA_EXAM_exem(BPM_Activity.this, mList, new DataOptionUtils.OnResultFromDBImpl() {
                @Override
                public void onResult(boolean isSuccess, String message) {
                    super.onResult(isSuccess, message);
                    if (isSuccess) {
                        BleLog.e(TAG, "血压" + "upLoadBoData: 保存成功");
                    }
                }
            });
        }


        // The same substring layout as the load path, so new and loaded readings sort together by
        // sortedDate.
        mBpmBean.year = Integer.valueOf(createTime.substring(0, 4));
        mBpmBean.month = Integer.valueOf(createTime.substring(5, 7));
        mBpmBean.day = Integer.valueOf(createTime.substring(8, 10));
        mBpmBean.hour = createTime.substring(11);
        mBpmBean.sortedDate = createTime.replaceAll("-", "")
                .replaceAll(" ", "").replaceAll(":", "");
        // Inserting at index 0 keeps the list newest first without re-sorting.
        mBpmBeans.add(0, mBpmBean);
        BleLog.e(TAG, "血压数据---》》" + mBpmBeans.size());
        // Runs after the insert, so index 1 is the reading before this one.
        lasttimeDataInit(mBpmBeans);
        // The history button appears only once there are at least three readings, this one
        // included.
        if (mBpmBeans.size()>=3) {
            his.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on every reading, and the ListView height is recomputed for the
        // new row count.
        adapter = new BpmAdapter(this, mBpmBeans);
        lv_his.setAdapter(adapter);
        setListViewHeightBasedOnChildren(lv_his);
        lv_his.setVisibility(View.VISIBLE);
        bpm_ln_datatitle.setVisibility(View.VISIBLE);
        if (MyApplication.isZH) {
            // In isZH mode the whole list is written back to SharedPreferences, so onCreate can
            // skip the server query next time.
            mUtils.setBpmBeanList(SharedPreferencesUtils.Bpm, mBpmBeans);
        }
    }

    SharedPreferencesUtils mUtils;

    /**
     * Fetches past systolic, diastolic and pulse rows for this resident from the server, then
     * groups, converts and sorts them into mBpmBeans like the local-database path does.
     */
    private void searchAllBpmData() {
        String url = Contans.getUrl() + "/api/common/search/resident-health-exam-data";
        strings = new ArrayList<>();
        strings.add("BLOODPRES_SYS");
        strings.add("BLOODPRES_DIAS");
        strings.add("PULSE_RATE");
        XYBHDBean queryBean = new XYBHDBean();
        queryBean.itemCodes = strings;
        queryBean.residentId = residentId;
        queryBean.enable = "1";
        queryBean.startTime = "";
        queryBean.endTime = "";
        queryBean.projectName = "星河";
        queryBean.areaId = "46223";
        queryBean.clientId = "108";
        queryBean.tradeName = "企业";
        queryBean.clientName = "APP";
        queryBean.serviceCenterId = "101";
        queryBean.serviceCenterName = "星河";
        queryBean.projectId = "100";
        queryBean.tradeId = "100";
        queryBean.areaName = "上海";
        BleLog.e(TAG, "selectSPO2: " + queryBean);
        HttpsUtils.returnBeanFromWeb_post(url, queryBean, new HttpsUtils.OnResultFromWebImpl() {

            @Override
            public void onResult(String className, final IBean iBean) {
                super.onResult(className, iBean);
                BleLog.e(TAG, "onResult: " + iBean);
                // Results are merged on the UI thread, because mBpmBeans is the list shown by
                // the adapter.
                BPM_Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null bean means the request failed; it is ignored without a message,
                        // unlike isSuccess false.
                        if (iBean == null) return;
                        XYBHDBean rr = (XYBHDBean) iBean;
                        if (!rr.isSuccess) {
                            makeToast(getResources().getString(R.string.connection_failed1));
                            return;
                        }
                        List<XYBHDBean.ResultBeanBean> resultBean = rr.resultBean;
                        // A successful reply with no result list leaves mBpmBeans unchanged.
                        if (rr.resultBean == null) {
                            return;
                        }
                        for (XYBHDBean.ResultBeanBean ResultBeanBean : resultBean) {
                            String documentSerialNumber = ResultBeanBean.documentSerialNumber;
                            // Groups into the formatedDataSource field, not a local map, so groups
                            // from an earlier call would be converted again.
                            if (!formatedDataSource.containsKey(documentSerialNumber)) {
                                ArrayList<XYBHDBean.ResultBeanBean> list = new ArrayList<>();
                                formatedDataSource.put(documentSerialNumber, list);
                            }
                            formatedDataSource.get(documentSerialNumber).add(ResultBeanBean);
                        }
                        for (Map.Entry<String, List<XYBHDBean.ResultBeanBean>> entry : formatedDataSource.entrySet()) {
                            List<XYBHDBean.ResultBeanBean> value = entry.getValue();
                            // As in the database path, only groups of exactly three rows become a
                            // reading, and the last row's createTime sets the date.
                            if (value.size() == 3) {
                                BpmBean bpmBean = new BpmBean();
                                for (XYBHDBean.ResultBeanBean resultBeanBean : value) {
                                    if ("BLOODPRES_SYS".equals(resultBeanBean.itemCode)) {
                                        try {
                                            bpmBean.high = Integer.valueOf(resultBeanBean.value);
                                        } catch (Exception e) {
                                            bpmBean.high = 0;// 无法获取血压存0
                                        }
                                    } else if ("BLOODPRES_DIAS".equals(resultBeanBean.itemCode)) {
                                        try {
                                            bpmBean.low = Integer.valueOf(resultBeanBean.value);
                                        } catch (Exception e) {
                                            bpmBean.low = 0;// 无法获取血压存0
                                        }
                                    } else if ("PULSE_RATE".equals(resultBeanBean.itemCode)) {
                                        try {
                                            bpmBean.hert = Integer.valueOf(resultBeanBean.value);
                                        } catch (Exception e) {
                                            bpmBean.hert = 0;// 无法获取血压存0
                                        }
                                    }
                                    bpmBean.year = Integer.valueOf(resultBeanBean.createTime.substring(0, 4));
                                    bpmBean.month = Integer.valueOf(resultBeanBean.createTime.substring(5, 7));
                                    bpmBean.day = Integer.valueOf(resultBeanBean.createTime.substring(8, 10));
                                    bpmBean.hour = resultBeanBean.createTime.substring(11);
                                    bpmBean.sortedDate = resultBeanBean.createTime.replaceAll("-", "")
                                            .replaceAll(" ", "").replaceAll(":", "");
                                }
                                mBpmBeans.add(bpmBean);
                            }
                        }
                        BleLog.e(TAG, "=========" + mBpmBeans.size());
                        // Newest first, the same order setHttpResult keeps by inserting new
                        // readings at index 0.
                        Collections.sort(mBpmBeans, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                BpmBean o1 = (BpmBean) lhs;
                                BpmBean o2 = (BpmBean) rhs;
                                Long l1 = Long.parseLong(o1.sortedDate);
                                Long l2 = Long.parseLong(o2.sortedDate);

                                int flag = Long.compare(l2, l1);
                                return flag;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Routes the text through mHandler code 24, so it can be called from network callback threads.
     */
    private void makeToast(String result) {
        Message msg = mHandler.obtainMessage(24);
        msg.obj = result;
        mHandler.sendMessage(msg);
    }


    /**
     * Shows the verdict for the reading before the current one, using the same thresholds as
     * bpmResult. With fewer than two readings the label is left as it is.
     */
    private void lasttimeDataInit(List<BpmBean> bpmBeans) {
        if (bpmBeans.size() > 1) {
            if ((bpmBeans.get(1).getHigh()) < 90) {
                tv_lasttime.setText(getResources().getString(R.string.bpm_activity_lastresult0));
            } else if (((bpmBeans.get(1).getHigh())) >= 90 && ((bpmBeans.get(1).getHigh())) <= 130) {
                if ((bpmBeans.get(1).getLow()) < 60) {
                    tv_lasttime.setText(getResources().getString(R.string.bpm_activity_lastresult0));
                } else if ((bpmBeans.get(1).getLow()) > 80) {
                    tv_lasttime.setText(getResources().getString(R.string.bpm_activity_lastresult3));
                } else {
                    tv_lasttime.setText(getResources().getString(R.string.bpm_activity_lastresult2));
                }
            } else if ((bpmBeans.get(1).getHigh()) > 130) {
                tv_lasttime.setText(getResources().getString(R.string.bpm_activity_lastresult3));
            } else {
                tv_lasttime.setText(getResources().getString(R.string.bpm_activity_lastresult2));
            }
            tv_lasttime.setVisibility(View.VISIBLE);
        }
    }


    //开启历史记录页面
    private void openHistoryPage(int page) {
        // The "index" extra selects which history page opens; the animations are applied right
        // after startActivity.
        Intent intent = new Intent(this, HistoryActivity.class);
        intent.putExtra("index", page);
        startActivity(intent);
        overridePendingTransition(R.anim.history_layout_in, R.anim.history_layout_out);
    }

    /**
     * @param isStart 是否点击"点击重测"
     */
    private void changeCantrlBtn(boolean isStart) {
        // true applies the start/restart background with white text; false applies the stop
        // background with the #a16bb7 text color.
        Resources resources = getResources();
        if (isStart) {
            Drawable drawable = resources.getDrawable(R.drawable.bpm_btn_start_restart);
            control.setTextColor(Color.parseColor("#ffffff"));
            control.setBackground(drawable);
        } else {
            Drawable drawable = resources.getDrawable(R.drawable.bpm_btn_stop);
            control.setTextColor(Color.parseColor("#a16bb7"));
            control.setBackground(drawable);
        }


    }

    @Override
    @TargetApi(18)
    protected void onDestroy() {
        // Stops scanning, then disconnects and releases the device, nulling each reference so
        // nothing can use them after the activity is gone.
        mCurAddress = null;
        if (mBluetoothUtil4 != null) {
            mBluetoothUtil4.stopScanLeDevice();
            mBluetoothUtil4 = null;
        }
        if (mb65T_device_4 != null) {

            // Disconnects before release, so the link is closed while the device object is still
            // usable.
            mb65T_device_4.disConnected();
            mb65T_device_4.release();
            mb65T_device_4 = null;
        }
        super.onDestroy();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow only finishes this activity; it does not navigate to a parent.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
