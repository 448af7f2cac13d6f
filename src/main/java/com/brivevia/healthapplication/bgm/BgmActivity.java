/*
 * Drives a blood glucose meter screen: it scans for a Bluetooth LE meter, shows each reading it
 * sends, and lets the user file the latest reading into one of seven slots of a single per-day
 * record. A BgmBLueToothLEUtil sends local broadcasts to uARTStatusChangeReceiver, which saves
 * each new reading through DataBaseAccess and displays it via updateData and setEvaluate, leaving
 * its rate text in bgmvalue. The user then picks a meal (radioGroup) and a before/after button, or
 * bedtime, and updataData or showUpdataMDialog writes bgmvalue into today's DBOpera row, rates it
 * with resultInit and reloads the labels with dataInit. State shared across these paths is bgmBeen
 * (today's row at index 0), bgmvalue, updataShow and ifhavechange. onCreate must bind views and
 * create util before scanning or loading today's row.
 */
package com.brivevia.healthapplication.bgm;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.HomeActivity;
import com.brivevia.healthapplication.adapter.BgmDataAdapter;
import com.brivevia.healthapplication.bean.BgmBean;
import com.brivevia.healthapplication.bean.BgmData;
import com.brivevia.healthapplication.db.DBOpera;
import com.brivevia.healthapplication.db.DataBaseAccess;
import com.brivevia.healthapplication.utils.PublicStatics;
import com.brivevia.healthapplication.utils.Share;
import com.jaeger.library.StatusBarUtil;

import java.util.Calendar;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class BgmActivity extends AppCompatActivity {
    private static final int REQUEST_SELECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int UART_PROFILE_READY = 10;
    private static final int STATE_OFF = 10;
    private static final int UART_PROFILE_CONNECTED = 20;
    private static final int UART_PROFILE_DISCONNECTED = 21;
    /**
     * Set to connected or disconnected by the broadcast receiver; starts disconnected.
     */
    private int mState = UART_PROFILE_DISCONNECTED;
    private BgmBLueToothLEUtil util;
    private ProgressBar progressBar;
    private TextView tv_device, tv_blood_sugar_concentration, tv_blood_sugar_concentration2, tv_date, tv_bgm_connectstate;
    private TextView tv_month, tv_day, tv_br_full, tv_br_null, tv_lu_before, tv_lu_after, tv_di_before, tv_di_after, tv_sleep_before;
    private Button searchButton;
    private TextView evaluationTv;
    protected Toolbar toolbar;
    /**
     * Shared instance from BgmData.getInstance(), overwritten field by field by every incoming
     * reading before the save check runs.
     */
    private static BgmData bgmData;
    private LinearLayout bgm_ln_result;
    private LinearLayout choose_time_ll, choose_time_ll1;
    private RadioGroup radioGroup, radioGroup1;
    private MaterialDialog dia_connect, mMaterialDialog, mUpdataDialog;
    private TextView tv_dia_connect;
    private ImageView bgm_iv_connect;

    private Resources resources;
    public BluetoothAdapter adapter;
    public int month, day, year;
    private DBOpera db = new DBOpera();
    private TextView afterOrBefore;
    /**
     * Today's rows; every slot check and write uses index 0, so dataInit must have run first,
     * since it guarantees at least one row exists.
     */
    private List<BgmBean> bgmBeen;
    /**
     * Rate text of the latest displayed reading, set in setEvaluate; every slot write copies this
     * value.
     */
    private String bgmvalue;
    /**
     * Becomes false only when dataInit had to insert a blank row; onDestroy deletes that row
     * unless a slot-writing path has set this back to true.
     */
    private boolean ifhavechange = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display from sleeping while this activity is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_bgm);
        //初始化toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar0);
        setSupportActionBar(toolbar);
        // Order matters: viewInit creates util and registers the receiver before startscan uses
        // util, and viewTodayInit binds the day labels before dataInit writes into them.
        viewInit();  //初始化界面
        viewTodayInit(); //初始化今天时间
        startscan();
        dataInit();
    }

    private void viewTodayInit() {
        tv_month = (TextView) findViewById(R.id.item_bs_mounth);
        tv_day = (TextView) findViewById(R.id.item_bs_day);
        tv_br_null = (TextView) findViewById(R.id.item_bs_br_null);
        tv_br_full = (TextView) findViewById(R.id.item_bs_br_full);
        tv_lu_before = (TextView) findViewById(R.id.item_bs_lu_before);
        tv_lu_after = (TextView) findViewById(R.id.item_bs_lu_after);
        tv_di_before = (TextView) findViewById(R.id.item_bs_di_before);
        tv_di_after = (TextView) findViewById(R.id.item__bs_di_after);
        tv_sleep_before = (TextView) findViewById(R.id.item_bs_sleep_before);
    }

    private void dataInit() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March gives 2 and is stored and shown as 3.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        bgmBeen = db.queryBgm(this, 3, 0, year, month, day);
        tv_month.setText("" + month);
        tv_day.setText("" + day);
        // No row for today: insert one with every slot set to the empty string, which is the
        // marker updataData and the bedtime branch compare against to decide between writing
        // directly and asking to replace.
        if (bgmBeen.size() == 0) {
            BgmBean bean = new BgmBean();
            bean.setDay(day);
            bean.setMonth(month);
            bean.setYear(year);
            bean.setBg_data_br_full("");
            bean.setBg_data_br_null("");
            bean.setBg_data_di_after("");
            bean.setBg_data_di_before("");
            bean.setBg_data_lu_after("");
            bean.setBg_data_lu_before("");
            bean.setBg_data_sleep_before("");
            db.insertBgm(this, bean);
            // Queried again so bgmBeen.get(0) carries the database id that later updataBgm calls
            // need.
            bgmBeen = db.queryBgm(this, 3, 0, year, month, day);
            BleLog.e("zbf", "---->" + (bean.getBg_data_br_null().equals("")
                && bean.getBg_data_br_full().equals("") ? true : false));
            // Marks today's row as a placeholder for onDestroy to remove if nothing gets filed.
            ifhavechange = false;
        } else {
            // Any exception while filling the slot labels is printed and swallowed, so the screen
            // still opens with those labels unchanged.
            try {
                tv_br_null.setText("" + bgmBeen.get(0).getBg_data_br_null());
                tv_br_full.setText("" + bgmBeen.get(0).getBg_data_br_full());
                tv_lu_before.setText("" + bgmBeen.get(0).getBg_data_lu_before());
                tv_lu_after.setText("" + bgmBeen.get(0).getBg_data_lu_after());
                tv_di_before.setText("" + bgmBeen.get(0).getBg_data_di_before());
                tv_di_after.setText("" + bgmBeen.get(0).getBg_data_di_after());
                tv_sleep_before.setText("" + bgmBeen.get(0).getBg_data_sleep_before());
                BleLog.e("zbf", "---->123123123" + bgmBeen.get(0).getBg_data_sleep_before());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows the cancelable connecting dialog first, then asks util to scan; the receiver later
     * dismisses that dialog on a connect or on the scan-failed action.
     */
    private void startscan() {
        connectDiaLogInit();  //初始化对话框
        util.scanLeDevice(true, searchButton);
    }

    /**
     * The positive action is chosen by comparing the label text. Both callers here pass "重新搜索",
     * which dismisses and restarts scanning with a fresh connecting dialog; the label "确定" would
     * close the activity instead. The negative button always closes the activity.
     */
    private void showMDialog(String title, String msg, final String positive, String negative) {
        mMaterialDialog = new MaterialDialog(this)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positive.equals("确定")) {
                        finish();
                    } else if (positive.equals("重新搜索")) {
                        mMaterialDialog.dismiss();
                        startscan();
                    }
                }
            })
            .setNegativeButton(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        mMaterialDialog.show();
    }

    /**
     * False while a replace dialog is open, so repeated taps do not stack dialogs; either dialog
     * button sets it back to true.
     */
    private boolean updataShow = true;

    /**
     * code identifies the slot as built by updataData, radio_select * 2 + qbhou, with 6 for
     * bedtime. For example, the second meal with the second button gives 1 * 2 + 1 = 3, which
     * writes lu_after and rates with resultInit(2). Confirming writes and reloads; declining only
     * closes the dialog.
     */
    private void showUpdataMDialog(String title, String msg, String positive, String negative, final int code) {
        mUpdataDialog = new MaterialDialog(this)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the chosen slot is set on this bean; the target row is found by the id
                    // of bgmBeen.get(0).
                    BgmBean bean = new BgmBean();
                    switch (code) {
                        // Code 0 is rated with resultInit(0), odd codes 1, 3 and 5 with
                        // resultInit(2), and even codes 2, 4 and 6 with resultInit(1).
                        case 0:
                            bean.setBg_data_br_null(bgmvalue);
                            db.updataBgm(BgmActivity.this, bgmBeen.get(0).getId(), bean);
                            resultInit(0);
                            break;
                        case 1:
                            bean.setBg_data_br_full(bgmvalue);
                            db.updataBgm(BgmActivity.this, bgmBeen.get(0).getId(), bean);
                            resultInit(2);

                            break;
                        case 2:
                            bean.setBg_data_lu_before(bgmvalue);
                            db.updataBgm(BgmActivity.this, bgmBeen.get(0).getId(), bean);
                            resultInit(1);
                            break;
                        case 3:
                            bean.setBg_data_lu_after(bgmvalue);
                            db.updataBgm(BgmActivity.this, bgmBeen.get(0).getId(), bean);
                            resultInit(2);
                            break;
                        case 4:
                            bean.setBg_data_di_before(bgmvalue);
                            db.updataBgm(BgmActivity.this, bgmBeen.get(0).getId(), bean);
                            resultInit(1);
                            break;
                        case 5:
                            bean.setBg_data_di_after(bgmvalue);
                            db.updataBgm(BgmActivity.this, bgmBeen.get(0).getId(), bean);
                            resultInit(2);
                            break;
                        case 6:
                            bean.setBg_data_sleep_before(bgmvalue);
                            db.updataBgm(BgmActivity.this, bgmBeen.get(0).getId(), bean);
                            resultInit(1);
                            break;
                    }
                    // Reloads the row and labels after any code, so the next empty-string check
                    // sees the replaced value.
                    mUpdataDialog.dismiss();
                    dataInit();
                    updataShow = true;
                }
            })
            .setNegativeButton(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUpdataDialog.dismiss();
                    updataShow = true;
                }
            });
        mUpdataDialog.show();
    }

    /**
     * Swaps the connection icon between the connected and disconnected drawables.
     */
    private void changeCantrlBtn(boolean connect) {
        Resources res = getResources();
        Drawable drawable;
        if (connect) {
            drawable = res.getDrawable(R.drawable.ble_icon_connected);
            bgm_iv_connect.setImageDrawable(drawable);
        } else {
            drawable = res.getDrawable(R.drawable.ble_icon_disconnected);
            bgm_iv_connect.setImageDrawable(drawable);
        }
    }

    private void viewInit() {
        bgm_iv_connect = (ImageView) findViewById(R.id.bgm_iv_connect);
        resources = this.getResources();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_device = (TextView) findViewById(R.id.deviceNameTv);
        tv_blood_sugar_concentration = (TextView) findViewById(R.id.tv_blood_sugar_concentration);
        tv_blood_sugar_concentration2 = (TextView) findViewById(R.id.tv_blood_sugar_concentration2);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_bgm_connectstate = (TextView) findViewById(R.id.tv_bgm_connectstate);

        searchButton = (Button) findViewById(R.id.searchButton);
        evaluationTv = (TextView) findViewById(R.id.evaluationTv);
        bgmData = BgmData.getInstance();
        bgm_ln_result = (LinearLayout) findViewById(R.id.bgm_ln_result);
        choose_time_ll = (LinearLayout) findViewById(R.id.choose_time_ll);
        // Both choosers start hidden: choose_time_ll appears in updateData once a reading is
        // saved, and choose_time_ll1 appears when one of the first three meal buttons is picked.
        choose_time_ll.setVisibility(View.INVISIBLE);
        choose_time_ll1 = (LinearLayout) findViewById(R.id.choose_time_ll1);
        choose_time_ll1.setVisibility(View.INVISIBLE);
        radioGroup = (RadioGroup) findViewById(R.id.choose_time_rg);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Clears the before/after choice left from a previous meal. radioGroup1 is
                // assigned further down in viewInit, before any user tap can reach this listener.
                radioGroup1.clearCheck();
                switch (i) {
                    case R.id.radioButton1:
                        // radio_select records the meal (0, 1 or 2) for the before/after click
                        // handlers; the result panel stays hidden until one of them is pressed.
                        radio_select = 0;
                        choose_time_ll1.setVisibility(View.VISIBLE);
                        bgm_ln_result.setVisibility(View.INVISIBLE);
                        BleLog.e("zbf", "----------->1");
                        break;
                    case R.id.radioButton2:
                        radio_select = 1;
                        choose_time_ll1.setVisibility(View.VISIBLE);
                        bgm_ln_result.setVisibility(View.INVISIBLE);
                        BleLog.e("zbf", "----------->2");
                        break;
                    case R.id.radioButton3:
                        BleLog.e("zbf", "----------->3");
                        radio_select = 2;
                        choose_time_ll1.setVisibility(View.VISIBLE);
                        bgm_ln_result.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.radioButton4:
                        // Bedtime has no before/after step, so the second chooser is hidden and
                        // the write is handled here with dialog code 6.
                        choose_time_ll1.setVisibility(View.INVISIBLE);
                        BleLog.e("zbf", "----------->4");
                        BgmBean bean = new BgmBean();
                        bean.setBg_data_sleep_before(bgmvalue);
                        // A non-empty bedtime slot asks before replacing. An empty one is written
                        // immediately and checked with the before-meal rule.
                        if (!bgmBeen.get(0).getBg_data_sleep_before().equals("")) {
                            if (updataShow) {
                                showUpdataMDialog("提示", "睡前测量数据已有是否替换？", "朕决定了", "容朕想想", 6);
                                updataShow = false;
                            }
                        } else {
                            ifhavechange = true;
                            db.updataBgm(BgmActivity.this, bgmBeen.get(0).getId(), bean);
                            bgm_ln_result.setVisibility(View.VISIBLE);
                            resultInit(1);
                            dataInit();
                        }

                        break;
                }
            }
        });


        radioGroup1 = (RadioGroup) findViewById(R.id.choose_time_rg1);
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                BleLog.e("zbf", "---->" + radioGroup + " " + i);
            }
        });

        // A click listener fires even when the button is already checked, so each tap calls
        // updataData.
        radioButton11 = (RadioButton) findViewById(R.id.radioButton11);
        radioButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // qbhou 0 selects the first slot of the meal (br_null, lu_before or di_before) and
                // 1 selects the second.
                updataData(radio_select, 0);
            }
        });
        radioButton12 = (RadioButton) findViewById(R.id.radioButton12);
        radioButton12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updataData(radio_select, 1);
            }
        });
        // util is created here, before startscan needs it; if the shared adapter is missing or
        // disabled, getBLEAdapter is called, and adapter then copies whatever the static field
        // holds.
        util = new BgmBLueToothLEUtil(this, 0, progressBar, searchButton);
        if (BgmBLueToothLEUtil.mBluetoothAdapter == null || !BgmBLueToothLEUtil.mBluetoothAdapter.isEnabled()) {
            util.getBLEAdapter();
        }
        adapter = BgmBLueToothLEUtil.mBluetoothAdapter;
        //注册监听器，监听广播
        LocalBroadcastManager.getInstance(this).registerReceiver(uARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    RadioButton radioButton11;
    RadioButton radioButton12;
    private int radio_select;

    /**
     * Each of the six branches sets one slot: if today's value is non-empty it opens the replace
     * dialog with code radio_select * 2 + qbhou, otherwise it writes, rates and reloads. After the
     * switch the result panel is shown and dataInit runs on every path; a radio_select outside 0
     * to 2 writes nothing.
     */
    private void updataData(int radio_select, int qbhou) {
        BgmBean bean = new BgmBean();
        // Set on entry even if the replace dialog is then declined, so the row survives onDestroy.
        ifhavechange = true;
        switch (radio_select) {
            case 0:
                if (qbhou == 0) {
                    bean.setBg_data_br_null(bgmvalue);
                    if (!bgmBeen.get(0).getBg_data_br_null().equals("")) {
                        if (updataShow) {
                            showUpdataMDialog("提示", "早餐前测量数据已有是否替换？", "朕决定了", "容朕想想", 0);
                            updataShow = false;
                        }
                    } else {
                        db.updataBgm(this, bgmBeen.get(0).getId(), bean);
                        BleLog.e("zbf", "db:!!!!~~~~" + bean.getBg_data_br_null());
                        dataInit();
                        resultInit(0);
                    }
                } else {
                    bean.setBg_data_br_full(bgmvalue);
                    if (!bgmBeen.get(0).getBg_data_br_full().equals("")) {
                        if (updataShow) {
                            showUpdataMDialog("提示", "早餐后测量数据已有是否替换？", "朕决定了", "容朕想想", 1);
                            updataShow = false;
                        }
                    } else {
                        db.updataBgm(this, bgmBeen.get(0).getId(), bean);
                        resultInit(2);
                        dataInit();
                    }
                }
                break;
            case 1:
                if (qbhou == 0) {
                    bean.setBg_data_lu_before(bgmvalue);
                    if (!bgmBeen.get(0).getBg_data_lu_before().equals("")) {
                        if (updataShow) {
                            showUpdataMDialog("提示", "午餐前前测量数据已有是否替换？", "朕决定了", "容朕想想", 2);
                            updataShow = false;
                        }
                    } else {
                        db.updataBgm(this, bgmBeen.get(0).getId(), bean);
                        resultInit(1);
                        dataInit();
                    }
                } else {
                    bean.setBg_data_lu_after(bgmvalue);
                    if (!bgmBeen.get(0).getBg_data_lu_after().equals("")) {
                        if (updataShow) {
                            showUpdataMDialog("提示", "午餐后测量数据已有是否替换？", "朕决定了", "容朕想想", 3);
                            updataShow = false;
                        }
                    } else {
                        db.updataBgm(this, bgmBeen.get(0).getId(), bean);
                        resultInit(2);
                        dataInit();
                    }
                }
                break;
            case 2:
                if (qbhou == 0) {
                    bean.setBg_data_di_before(bgmvalue);
                    if (!bgmBeen.get(0).getBg_data_di_before().equals("")) {
                        if (updataShow) {
                            showUpdataMDialog("提示", "晚餐前测量数据已有是否替换？", "朕决定了", "容朕想想", 4);
                            updataShow = false;
                        }
                    } else {
                        db.updataBgm(this, bgmBeen.get(0).getId(), bean);
                        resultInit(1);
                        dataInit();
                    }
                } else {
                    bean.setBg_data_di_after(bgmvalue);
                    if (!bgmBeen.get(0).getBg_data_di_after().equals("")) {
                        if (updataShow) {
                            showUpdataMDialog("提示", "晚餐后测量数据已有是否替换？", "朕决定了", "容朕想想", 5);
                            updataShow = false;
                        }
                    } else {
                        db.updataBgm(this, bgmBeen.get(0).getId(), bean);
                        resultInit(2);
                        dataInit();
                    }
                }
                break;
        }
        // Also runs while a replace dialog is pending, so the panel shows the previous evaluation
        // text until the dialog is confirmed.
        bgm_ln_result.setVisibility(View.VISIBLE);
        dataInit();
    }

    /**
     * Reads the value from PublicStatics.BGM_VALUE_MG. Integer.valueOf throws
     * NumberFormatException if that text is not a whole number. A value of 0 is never rated
     * normal. For example, 120 is high for fasting (above 100), high before a meal (above 99; below
     * 70 is low), and normal after a meal (below 140).
     */
    private void resultInit(int code) {
        int bs = 0;
        bs = Integer.valueOf(PublicStatics.BGM_VALUE_MG);
        // A code other than 0, 1 or 2 leaves evaluationTv unchanged.
        switch (code) {
            case 0:  //空腹血糖
                // Boundary: 100 is rated normal and 101 high; 0 is also rated high.
                if (bs == 0 || bs > 100) {
                    evaluationTv.setText("血糖值偏高");
                } else {
                    evaluationTv.setText("血糖值正常");
                }
                break;
            case 1://餐前
                // Zero or any value above 99 takes this branch. Values below 70 are rated low.
                if (bs == 0 || bs > 99) {
                    evaluationTv.setText("血糖值偏高");
                } else if (70 > bs) {
                    evaluationTv.setText("血糖值偏低");
                } else {
                    evaluationTv.setText("血糖值正常");
                }
                break;
            case 2: //餐后2小时
                // Boundary: 139 is rated normal and 140 high; 0 is rated high.
                if (bs != 0 && bs < 140) {
                    evaluationTv.setText("血糖值正常");
                } else {
                    evaluationTv.setText("血糖值偏高");
                }
                break;
        }
    }

    /**
     * Every action added in makeGattUpdateIntentFilter has a case here.
     */
    private BroadcastReceiver uARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "com.brivevia.healthapplication.ACTION_GATT_CONNECTED":
                    // dia_connect exists here because startscan creates it before any scan starts.
                    dia_connect.dismiss();
                    tv_bgm_connectstate.setText("已连接");
                    // Shows the first entry of util's device name array as the connected meter.
                    tv_device.setText(BgmBLueToothLEUtil.BLUEtOOTH_DEVICES[0]);
                    changeCantrlBtn(true);
                    mState = UART_PROFILE_CONNECTED;
                    break;
                case "com.brivevia.healthapplication.ACTION_GATT_DISCONNECTED":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("tag", "UART_DISCONNECT_MSG");
                            tv_device.setText(resources.getString(R.string.tv_device_noconnected));
                            mState = UART_PROFILE_DISCONNECTED;
                            // The connection is closed before the retry dialog is shown; choosing
                            // retry calls startscan again.
                            util.close();
                            String msg = "很抱歉，与连接断开，点击重新搜索再次连接设备，取消返回主页面";
                            String positive = "重新搜索";
                            String negative = "取消";
                            String title = "连接断开";
                            showMDialog(title, msg, positive, negative);
                            changeCantrlBtn(false);
                            tv_bgm_connectstate.setText("连接断开");
                        }
                    });
                    break;
                case "com.brivevia.healthapplication.ACTION_GATT_SERVICES_DISCOVERED":
                    // Notifications are enabled only after services are discovered, which lets
                    // readings arrive as ACTION_DATA_AVAILABLE.
                    util.enableTXNotification();
                    break;
                case "com.brivevia.healthapplication.ACTION_DATA_AVAILABLE":
                    //解析数据
                    String date = intent.getStringExtra("date");
                    String unitType = intent.getStringExtra("unit");
                    String rate = intent.getStringExtra("rate");
                    String cs = intent.getStringExtra("cs");
                    long timeSave = System.currentTimeMillis();
                    bgmData.setDate(date);
                    bgmData.setRate(rate);
                    bgmData.setUnitType(unitType);
                    bgmData.setCs(cs);
                    // The time-to-test field is always stored as "0".
                    bgmData.setTimeToTest("0");
                    bgmData.setTimeSave(timeSave + "");
                    // A reading is saved only if it is more than 8000 ms newer than the first
                    // stored row returned. Example: stored 1,000,000 ms and new 1,005,000 gives
                    // 5,000, so it is dropped; 1,009,000 gives 9,000, so it is saved. A dropped
                    // reading does not update the screen or bgmvalue.
                    List<BgmData> bgmDatas = DataBaseAccess.queryAllBgmData(context);
                    if (bgmDatas != null && bgmDatas.size() > 0) {
                        BgmData bgmData1 = bgmDatas.get(0);
                        long toSaveBGMDataTime = Long.valueOf(bgmData.getTimeSave());
                        long dbBGMDataTime = Long.valueOf(bgmData1.getTimeSave());
                        if (toSaveBGMDataTime - dbBGMDataTime > 1000 * 8) {
                            updateData(context, bgmData);
                        }
                    } else {
                        // With a null or empty table the reading is always saved.
                        updateData(context, bgmData);
                    }
                    break;
                case "com.brivevia.healthapplication.DEVICE_DOES_NOT_SUPPORT_UART":
                    // A meter without the expected UART service is disconnected; no dialog is
                    // shown here.
                    util.disconnect();
                    break;
                case "com.brivevia.healthapplication.ACTION_INVALVABLE_DEVICE_SEARCH":
                    Toast.makeText(BgmActivity.this, resources.getString(R.string.tv_bluetooth_disabled), Toast.LENGTH_SHORT).show();
                    break;
                case "com.brivevia.healthapplication.ACTION_SEARCH_START":
                    Toast.makeText(BgmActivity.this, resources.getString(R.string.inSearching), Toast.LENGTH_SHORT).show();
                    break;
                case "zbf.bgm.disscan":
                    // The scan ended without finding a meter: close the connecting dialog and
                    // offer a retry.
                    dia_connect.dismiss();
                    showMDialog("搜索失败", "对不起，没有搜索到对应的蓝牙设备，点击重新搜索继续搜寻设备，取消返回主页面。", "重新搜索", "取消");
                    break;
            }

        }
    };

    /**
     * A new dialog is built on every scan; its cancel button closes the activity.
     */
    private void connectDiaLogInit() {
        dia_connect = new MaterialDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_dialog_pb, null);
        tv_dia_connect = (TextView) view.findViewById(R.id.item_dialog_tv);
        dia_connect.setView(view)
            .setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dia_connect.dismiss();
                    finish();
                }
            })
            .show();
    }

    private static long index0;

    /**
     * Stores the new row id in the static index0, reveals the meal chooser, shows timeSave
     * formatted by BgmDataAdapter, then displays the reading.
     */
    private void updateData(Context context, BgmData bgmData) {
        index0 = DataBaseAccess.insertBgm(context, bgmData);
        choose_time_ll.setVisibility(View.VISIBLE);
        String dateStr = BgmDataAdapter.longToStringTime(bgmData.getTimeSave()).toString();
        BleLog.e("zbf", "----->" + dateStr);
        tv_date.setText("" + dateStr);
        setEvaluate(bgmData, 0);
    }

    /**
     * Unit "0" uses label index 0 of R.array.tv_unit and unit "1" uses index 1; any other unit
     * type leaves the labels and bgmvalue unchanged.
     */
    private void setEvaluate(BgmData bgmData, int timeToTest) {
        if ("0".equals(bgmData.getUnitType())) {
            String rate = bgmData.getRate() + "";
            tv_blood_sugar_concentration.setText(rate);
            tv_blood_sugar_concentration2.setText(resources.getStringArray(R.array.tv_unit)[0]);
            bgmvalue = bgmData.getRate();
        } else if ("1".equals(bgmData.getUnitType())) {
            String rate = bgmData.getRate() + "";
            tv_blood_sugar_concentration.setText(rate);
            tv_blood_sugar_concentration2.setText(resources.getStringArray(R.array.tv_unit)[1]);
            BleLog.e("zbf", "--->" + bgmData.getRate());
            // Both unit types set bgmvalue, the mmol/L value the daily slots are filled from.
            bgmvalue = bgmData.getRate();
            BleLog.e("zbf", "11212--->" + rate);
        }
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(Color.parseColor("#9c3095"));
        StatusBarUtil.setColor(this, Color.parseColor("#9c3095"), 0);
    }

    @TargetApi(18)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in viewInit.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uARTStatusChangeReceiver);
        util.disconnect();
        util.close();
        // Deletes the placeholder row when no slot-writing path ran. Example: on a new day
        // dataInit inserts a blank row and sets the flag false; leaving without filing a reading
        // removes it. If dataInit found an existing row, the flag stays true and nothing is
        // deleted.
        if (!ifhavechange) {
            db.deleteBgm(this, bgmBeen.get(0));
        }
        BleLog.e("zbf", "------>" + ifhavechange);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in setSupportActionBar closes this screen.
            case android.R.id.home:
                finish();
                break;

            case R.id.history:
                // Opens history through HomeActivity.openHistoryPage with 3, then closes this
                // screen with the history animation.
                HomeActivity homeActivity = new HomeActivity();
                homeActivity.openHistoryPage(this, 3);
                finish();
                overridePendingTransition(R.anim.history_layout_in, R.anim.history_layout_out);
                break;

            case R.id.share:
                Share share = new Share();
                // Shares through Share using the "health/screenshots" path.
                share.share(this, "health/screenshots");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only actions listed here reach the receiver; a new action needs both an entry here and a
     * case there.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brivevia.healthapplication.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.brivevia.healthapplication.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.brivevia.healthapplication.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.brivevia.healthapplication.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.brivevia.healthapplication.DEVICE_DOES_NOT_SUPPORT_UART");
        intentFilter.addAction("zbf.bgm.disscan");
        intentFilter.addAction("com.brivevia.healthapplication.ACTION_INVALVABLE_DEVICE_SEARCH");
        intentFilter.addAction("com.brivevia.healthapplication.ACTION_SEARCH_START");
        return intentFilter;
    }
}
