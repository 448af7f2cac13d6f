/*
 * Shows the home screen: a list of six measurement tiles and a navigation drawer of history and
 * setting pages. Tapping a tile records the pending screen in pageindex and calls pageJump, which
 * asks the Bluetooth adapter to enable and starts the screen at once only when Bluetooth is
 * already on. Otherwise the mBroad receiver starts the matching screen once ACTION_STATE_CHANGED
 * reports STATE_ON, then clears pageindex. check2SendMessage reads blood oxygen and blood pressure
 * records through DBOpera, builds SendMessageBean payloads, posts each as JSON and marks a record
 * pushed when the reply's errcode is "0". Back presses close the drawer first, then need two
 * presses within two seconds to finish.
 */
package com.brivevia.healthapplication.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.adapter.HomeAdapter;
import com.brivevia.healthapplication.babyBo.BabyBOActivity;
import com.brivevia.healthapplication.babyBo.BabyBoHistoryActivity;
import com.brivevia.healthapplication.bean.BloodOxBean;
import com.brivevia.healthapplication.bean.BpmBean;
import com.brivevia.healthapplication.bean.HomePageBean;
import com.brivevia.healthapplication.bean.SendMessageBean;
import com.brivevia.healthapplication.bgm.BgmActivity;
import com.brivevia.healthapplication.bgm.BgmBLueToothLEUtil;
import com.brivevia.healthapplication.bo.BOActivity;
import com.brivevia.healthapplication.bpm.BPM_Activity;
import com.brivevia.healthapplication.db.DBOpera;
import com.brivevia.healthapplication.ecg.HeartAllActivity;
import com.brivevia.healthapplication.fetalheart.FetalHeartActivity;
import com.brivevia.healthapplication.fetalheart.FetalHeartHisActivity;
import com.brivevia.healthapplication.setting.SettingActivity;
import com.brivevia.healthapplication.sleep.SSRListActivity;
import com.brivevia.healthapplication.sleep.SleepActivity;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.PublicStatics;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;
import com.brivevia.healthapplication.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 描述：功能选择界面
 */
public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "HomeActivity";
    /**
     * Created in init with mode 0; the rest of this class does not read it.
     */
    private BgmBLueToothLEUtil util;
    private ListView lv_home;
    private HomeAdapter homeAdapter;

    /**
     * Static, so one adapter reference is shared by every instance; pageJump fills it from
     * getDefaultAdapter on first use.
     */
    public static BluetoothAdapter adapter;
    /**
     * Pending destination code: 1 BOActivity, 2 BPM_Activity, 3 HeartAllActivity, 4 BgmActivity, 5
     * SleepActivity, 6 FetalHeartActivity, 7 BabyBOActivity, 0 nothing pending. The list click
     * sets it and the receiver's STATE_ON branch reads it; both pageJump and the receiver reset it
     * to 0 after starting a screen.
     */
    private int pageindex = 0;

    Handler mHandler = new Handler();

    /**
     * Assigned in onCreate; buildData_BO and buildData_BPM read the phone number from it, so they
     * need onCreate to have run first.
     */
    SharedPreferencesUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Publishes this instance through the static PublicStatics.Home field.
        PublicStatics.Home = HomeActivity.this;
        initDrawerLayout(toolbar);
        init();

        //注册广播接收，用于获取蓝牙状态改变
        final IntentFilter theFilter = new IntentFilter();
        // The receiver is unregistered in onDestroy, so registration and removal stay paired over
        // the activity's lifetime.
        theFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        theFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        theFilter.addAction(BluetoothAdapter.EXTRA_STATE);
        HomeActivity.this.registerReceiver(mBroad, theFilter);

        utils = new SharedPreferencesUtils(HomeActivity.this);
        // A random UUID is stored as the resident id only when none is saved, so later launches
        // keep the first id.
        if(null==utils.getmResidentId()){
            UUID uuid = UUID.randomUUID();
            utils.setmResidentId(""+uuid);
            BleLog.e(TAG,"Home------英文版----ResidentId"+ utils.getmResidentId());
        }
    }
    /**
     * The log labels both query results as not-yet-uploaded records. Each record becomes its own
     * POST through sendMessage2Wechat, tagged mode 0 for blood oxygen and 1 for blood pressure,
     * with the record id so the reply can mark that row.
     */
    private void check2SendMessage(String openId){
        List<BloodOxBean> bolist = db.queryBloodOx(HomeActivity.this, 9, 0, 0, 0, 0);
        List<BpmBean> bmplist = db.queryBpm(HomeActivity.this, 9, 0, 0, 0, 0);
        Gson gson = new Gson();
        HttpParams params = new HttpParams();
        BleLog.e(TAG, "未上传的bo：" + bolist.size() + "，未上传的bmp：" + bmplist.size());
        if (bolist.size() > 0) {
            BloodOxBean bobean = null;
            for (int i = 0; i < bolist.size(); i++) {
                bobean = bolist.get(i);
                params.putJsonParams(gson.toJson(buildData_BO( bobean,openId)));

                sendMessage2Wechat(params, 0,bobean.getId());
            }
        }


        if (bmplist.size() > 0) {
            BpmBean bmpbean = null;
            for (int i = 0; i < bmplist.size(); i++) {
                bmpbean = bmplist.get(i);
                params.putJsonParams(gson.toJson(buildData_BPM(bmpbean,openId)));
                sendMessage2Wechat(params, 1,bmpbean.getId());
            }
        }
    }
    /**
     *
     * @param params
     * @param mode 0-血氧 1-血压
     * @param reid 数据的id，用于更新上传后的标记
     */
    private void sendMessage2Wechat(final HttpParams params,final int mode,final int reid) {
        // The reply callback updates only the row named by mode and reid, so several posts can run
        // at once without mixing up records.
        final HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp();
        // The endpoint is the base address from Contans.getUrl followed by /wx/sendmessage.
        kjh.jsonPost(Contans.getUrl("http://wechat-push.example") + "/wx/sendmessage", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                try {
                    // errcode is compared as the string "0". Any other code, a missing key or
                    // unparsable JSON lands in the catch or skips the update, so the row keeps its
                    // previous push flag.
                    JSONObject object = new JSONObject(t);
                    String errcode = object.getString("errcode");
                    if (errcode.equals("0")) {
                        switch (mode){
                            case 0:
                                // A fresh bean carrying only the id and ispush = 1 is handed to
                                // updateBO; updateBpm gets the same treatment in mode 1.
                                BloodOxBean bloodOxBean=new BloodOxBean();
                                bloodOxBean.setId(reid);
                                bloodOxBean.setIspush(1);
                                db.updateBO(HomeActivity.this, bloodOxBean);
                            break;
                            case 1:
                                BpmBean bean2=new BpmBean();
                                bean2.setId(reid);
                                bean2.setIspush(1);
                                db.updateBpm(HomeActivity.this, bean2);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Shared by the queries in check2SendMessage and the updates in the HTTP callback.
     */
    private DBOpera db = new DBOpera();

    /**
     * SpO2 and PI are sent with a "%" suffix, and the time as "year.month.day hour". The message
     * follows the SpO2 value: above 95 is normal, 91 to 95 is low, 90 or less is lower. For
     * example, 96 gives normal, 95 gives low and 90 gives lower.
     */
    private SendMessageBean buildData_BO(BloodOxBean bobean,String openId) {

        SendMessageBean.Data_BO data = new SendMessageBean.Data_BO();
        int bo = bobean.getSpo2();
        data.setPi(bobean.getPi()+"%");
        data.setSpo2(bo + "%");
        data.setBmp(bobean.getHeartall() + "%");
        data.setTime(bobean.getYear() + "." + bobean.getMonth()
                + "." + bobean.getDay() + " "
                + bobean.getHour());
        if (bo>95)
            data.setMessage(getResources().getString(R.string.bo_activity_resultnormal));
        else if (bo>90)
            data.setMessage(getResources().getString(R.string.bo_activity_resultlow));
        else
            data.setMessage(getResources().getString(R.string.bo_activity_resultlower));

        SendMessageBean sendMessageBean=new SendMessageBean();
        sendMessageBean.setMessageMode(0);
        sendMessageBean.setOpenID(openId);
        // Long.valueOf throws NumberFormatException when the stored phone number is null or not
        // numeric, so a numeric number must be saved before a payload is built.
        sendMessageBean.setPhoneNumber(Long.valueOf(utils.getTellNumber()));
        sendMessageBean.setData(data);


        return sendMessageBean;
    }

    /**
     * The systolic and diastolic values get a "/mmhg " suffix. The text comes from
     * PublicStatics.getBpmLevel(high, low) run through messageResult, and messageMode 1 marks a
     * blood pressure payload, where buildData_BO uses 0.
     */
    private SendMessageBean buildData_BPM(BpmBean bpmbean,String openId) {
        SendMessageBean.Data_BPM data = new SendMessageBean.Data_BPM();
        int high = bpmbean.getHigh();
        int low = bpmbean.getLow();

        data.setHigh( high + "/mmhg ");
        data.setLow(low + "/mmhg ");
        data.setBmp(bpmbean.getHert() + "/bmp");
        data.setTime(bpmbean.getYear() + "." + bpmbean.getMonth()
                + "." + bpmbean.getDay() + " "
                + bpmbean.getHour());
        data.setMessage(messageResult(PublicStatics.getBpmLevel(high, low)));
        SendMessageBean sendMessageBean=new SendMessageBean();
        sendMessageBean.setMessageMode(1);
        sendMessageBean.setOpenID(openId);
        sendMessageBean.setPhoneNumber(Long.valueOf(utils.getTellNumber()));
        sendMessageBean.setData(data);

        return sendMessageBean;
    }


    /**
     * Maps levels 0 to 6 to their bpm_activity_result strings; any other value returns the empty
     * string.
     */
    public String messageResult(int num) {
        String landiao = "";
        switch (num) {
            case 0:
                landiao = getResources().getString(R.string.bpm_activity_result0);
                break;
            case 1:
                landiao = getResources().getString(R.string.bpm_activity_result1);
                break;
            case 2:
                landiao = getResources().getString(R.string.bpm_activity_result2);
                break;
            case 3:
                landiao = getResources().getString(R.string.bpm_activity_result3);
                break;
            case 4:
                landiao = getResources().getString(R.string.bpm_activity_result4);
                break;
            case 5:
                landiao = getResources().getString(R.string.bpm_activity_result5);
                break;
            case 6:
                landiao = getResources().getString(R.string.bpm_activity_result6);
                break;
        }
        return landiao;
    }



    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initDrawerLayout(Toolbar toolbar) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's menu button, and syncState sets the button
        // icon to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        headerInit(navigationView);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Only in Chinese mode does the header show the saved phone number and avatar, and tapping the
     * avatar opens UserInfoActivity; otherwise the header keeps its layout defaults.
     */
    private void headerInit(NavigationView navigationView) {
        View headerView = navigationView.getHeaderView(0);
        TextView textView = (TextView) headerView.findViewById(R.id.home_user_name);
        if (MyApplication.isZH) {
            // 中文侧边栏
            SharedPreferencesUtils utils = new SharedPreferencesUtils(this);
            textView.setText(utils.getTellNumber());
            CircleImageView cIcon = (CircleImageView) headerView.findViewById(R.id.user_icon);
            PublicStatics.setUserIcon(utils.getLocalIconUrl(), cIcon, this);
            cIcon.setOnClickListener(v -> startActivity(new Intent(this, UserInfoActivity.class)));
        }
    }

    /**
     * Builds one HomePageBean per index of souceId from the parallel arrays at the end of the
     * class, so every array must have at least souceId.length entries. The upper text always comes
     * from top, and the name and lower text use the Chinese or English arrays according to
     * MyApplication.isZH.
     */
    private void init() {
        List<HomePageBean> beans = new ArrayList<>();
        util = new BgmBLueToothLEUtil(HomeActivity.this, 0);
        lv_home = (ListView) findViewById(R.id.home_lv);
        for (int i = 0; i < souceId.length; i++) {
            HomePageBean bean = new HomePageBean();
            bean.setImageid(souceId[i]);
            bean.setUpToast(top[i]);
            if (MyApplication.isZH) {
                bean.setName(name[i]);
                bean.setBotToast(bot[i]);
            } else {
                bean.setName(name1[i]);
                bean.setBotToast(bot1[i]);
            }
            beans.add(bean);
        }

        homeAdapter = new HomeAdapter(this, beans);
        lv_home.setAdapter(homeAdapter);
        // List position maps to a pageindex code: 0 Sleep → 5 via ifVersion(2), 1 ECG → 3, 2 blood
        // pressure → 2 via ifVersion(0), 3 SpO2 → 1, 4 fetal heart → 6, 5 baby SpO2 → 7. Code 4 is
        // never set here.
        lv_home.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 5:
                    pageindex = 7;
                    pageJump(new Intent(this, BabyBOActivity.class));
                    break;
                case 4:
                    pageindex = 6;
                    pageJump(new Intent(this, FetalHeartActivity.class));
                    break;
                case 3:
                    pageindex = 1;
                    pageJump(new Intent(this, BOActivity.class));
                    break;
                case 2:
                    pageindex = 2;
                    ifVersion(0);
                    break;
                case 1:
                    pageindex = 3;
                    pageJump(new Intent(this, HeartAllActivity.class));
                    break;
                case 0:
                    pageindex = 5;
                    ifVersion(2);
                    break;
            }
        });
    }

    MaterialDialog mMaterialDialog;

    /**
     * type 0 opens BPM_Activity, 1 BgmActivity and 2 SleepActivity, each through pageJump and only
     * on API level 18 or higher, where Bluetooth Low Energy is available. If the SDK string fails
     * to parse, sdkVersion stays 0 and the version dialog is shown.
     */
    public void ifVersion(int type) {
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK); //获取版本号
        } catch (NumberFormatException e) {
            Log.e("aa", e.toString());
        }
        if (sdkVersion >= 18) {
            switch (type) {
                case 0:
                    pageJump(new Intent(this, BPM_Activity.class));
                    break;
                case 1:
                    pageJump(new Intent(this, BgmActivity.class));
                    break;
                case 2:
                    pageJump(new Intent(this, SleepActivity.class));
                    break;
            }
        } else {
            mMaterialDialog = new MaterialDialog(this)
                    .setTitle(getResources().getString(R.string.dialog_tv_hint))
                    .setMessage(getResources().getString(R.string.dialog_tv_banben))
                    .setPositiveButton(getResources().getString(R.string.dialog_tv_yes), v -> {
                        // The button closes the dialog through the field, which holds the instance
                        // built just above.
                        mMaterialDialog.dismiss();
                    });
            mMaterialDialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the back press; only a closed drawer lets the default back
        // handling run.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only STATE_ON starts the intent here. In STATE_TURNING_ON a toast is shown and pageindex
     * stays set, so the receiver opens the screen later. For example, tapping SpO2 with Bluetooth
     * off sets pageindex 1, enable() starts turning the adapter on, the state reads TURNING_ON,
     * and the later STATE_ON broadcast starts BOActivity and resets pageindex to 0.
     */
    private void pageJump(Intent intent) {
        // 启动蓝牙
        if (adapter != null) {
            if (!adapter.enable()) {
                adapter.enable();
            }
        } else {
            adapter = BluetoothAdapter.getDefaultAdapter();
            adapter.enable();
        }

        switch (adapter.getState()) {
            case BluetoothAdapter.STATE_OFF:
                // 手机蓝牙状态-关闭
                break;
            case BluetoothAdapter.STATE_ON:
                // 手机蓝牙状态-开启
                Toast.makeText(HomeActivity.this,getResources().getString(R.string.home_activity_bluetooth_opened) , Toast.LENGTH_SHORT).show();

                startActivity(intent);
                // Clearing the pending code stops the receiver from opening the same screen again
                // on the next Bluetooth on event.
                pageindex = 0;
                overridePendingTransition(R.anim.history_layout_in, R.anim.history_layout_out);
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                // 手机正在关闭蓝牙
                Toast.makeText(HomeActivity.this,getResources().getString(R.string.home_activity_bluetooth_closing) , Toast.LENGTH_SHORT).show();

                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                // 手机蓝牙正在打开
                Toast.makeText(HomeActivity.this,getResources().getString(R.string.home_activity_bluetooth_opening), Toast.LENGTH_SHORT).show();

                break;

        }

    }

    /**
     * Only ACTION_STATE_CHANGED is handled. A missing EXTRA_STATE gives Integer.MIN_VALUE, which
     * matches no case.
     */
    private final BroadcastReceiver mBroad = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {

            String action = arg1.getAction();
            BleLog.e(TAG, "----->" + action);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = arg1
                        .getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // 手机蓝牙状态-关闭
                        BleLog.e(TAG, "STATE_OFF 手机蓝牙关闭");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // 手机蓝牙状态-开启
                        BleLog.e(TAG, "STATE_ON 手机蓝牙开启");
                        // Starts the screen the user tapped while Bluetooth was coming on; with
                        // pageindex 0, turning Bluetooth on from elsewhere opens nothing.
                        switch (pageindex) {
                            case 1:
                                startActivity(new Intent(HomeActivity.this, BOActivity.class));
                                break;
                            case 2:
                                startActivity(new Intent(HomeActivity.this, BPM_Activity.class));
                                break;
                            case 3:
                                startActivity(new Intent(HomeActivity.this, HeartAllActivity.class));
                                break;
                            case 4:
                                startActivity(new Intent(HomeActivity.this, BgmActivity.class));
                                break;
                            case 5:
                                startActivity(new Intent(HomeActivity.this, SleepActivity.class));
                                break;
                            case 6:
                                startActivity(new Intent(HomeActivity.this, FetalHeartActivity.class));
                                break;
                            case 7:
                                startActivity(new Intent(HomeActivity.this, BabyBOActivity.class));
                                break;

                        }
                        pageindex = 0;

                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // 手机正在关闭蓝牙
                        BleLog.e(TAG, "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        // 手机蓝牙正在打开
                        BleLog.e(TAG, "STATE_TURNING_ON 手机蓝牙正在开启");
                        break;

                }
            }

        }

    };


    /**
     * context must be an Activity, because the cast throws ClassCastException otherwise. The
     * "index" extra selects the history list, and the drawer passes 0 for SpO2, 1 for blood
     * pressure and 2 for the ha item.
     */
    public void openHistoryPage(Context context, int devicenumber) {
        Activity activity = (Activity) context;
        Intent history = new Intent(activity, HistoryActivity.class);
        history.putExtra("index", devicenumber);
        activity.startActivity(history);
        activity.overridePendingTransition(R.anim.history_layout_in, R.anim.history_layout_out);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.user_icon:
                Toast.makeText(this,"haha",Toast.LENGTH_SHORT).show();
                break;
            case R.id.nav_baby_bo:
                startActivity(new Intent(this, BabyBoHistoryActivity.class));
                overridePendingTransition(R.anim.history_layout_in, R.anim.history_layout_out);
                break;
            case R.id.nav_bp:
                openHistoryPage(this, 1);
                break;
            case R.id.nav_ha:
                openHistoryPage(this, 2);
                break;
            case R.id.nav_sleep:
                startActivity(new Intent(this, SSRListActivity.class));
                overridePendingTransition(R.anim.history_layout_in, R.anim.history_layout_out);
                break;
            case R.id.nav_bo:
                openHistoryPage(this, 0);
                break;
            case R.id.nav_fetalheart:
                startActivity(new Intent(this, FetalHeartHisActivity.class));
                overridePendingTransition(R.anim.history_layout_in, R.anim.history_layout_out);
                break;
            case R.id.nav_setting:
                startActivity(new Intent(this, SettingActivity.class));
                overridePendingTransition(R.anim.history_layout_in, R.anim.history_layout_out);
                break;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        if (null != mBroad)  // 取消注册
            unregisterReceiver(mBroad);

    }

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
     */
    long lastBackPressTime = 0;
    /**
     * Parallel tile arrays: index i describes list position i, so this order must match the
     * position switch in init.
     */
    private int[] souceId = {R.drawable.home2_icon_sleep, R.drawable.home2_icon_ecg, R.drawable.home2_icon_bpm, R.drawable.home2_icon_bo, R.drawable.home2_icon_heart, R.drawable.home_baby_bo};
    private String[] top = {"sleep monitoring", "Ecg testing", "Blood Pressure", "Oxygen Saturation", "Fetal Heart Measurement", "Oxygen Saturation"};
    private String[] name = {"睡眠监测", "心电", "血压", "血氧", "胎心", "宝宝血氧"};
    private String[] bot = {"您的真实睡眠质量", "您的心电监测助手", "血压状况随时掌握", "实时反映血氧情况", "宝宝心跳随时听", "实时反映血氧情况"};
    private String[] bot1 = {"Sleep Analysis Report", "ECG Graphic", "Blood Pressure", "Oxygen Saturation(SpO2)", "Fetus Heart Rate", "Baby Oxygen Saturation(SpO2)"};
    private String[] name1 = {"Sleep", "ECG", "BP", "SpO2", "FH", "baby_Spo2"};

    //返回键2次连按退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (keyCode == KeyEvent.KEYCODE_BACK && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {//如果2次按键时间间隔大于2秒，则不退出
                Toast.makeText(this, this.getResources().getString(R.string.home_activity_touch)  + this.getResources().getString(R.string.app_name) , Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();//更新lastBackPressTime
            } else {//否则退出程序
                finish();
            }
        }
        return false;
    }
}
