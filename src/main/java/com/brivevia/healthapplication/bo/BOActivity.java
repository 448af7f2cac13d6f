/*
 * Runs one pulse-oximeter measurement screen: it scans for a Bluetooth LE oximeter, connects it
 * through one of two device drivers, shows live SpO2, pulse rate and PI, rates the finished
 * reading, saves it, and lists past readings. Device callbacks do not change views themselves;
 * they post numbered messages to myHandler, which makes the UI changes and runs the progress loop.
 * That loop is a self-repeating message 18 that adds 5% every 1.5 s and stops whenever
 * ifLockprogress is set by a disconnect or a probe-off report. At 100% upDataProgress calls
 * calculateAva, which posts upLoadBoData; that method saves the reading and pushes it onto
 * mDataSource, the history list loaded in onCreate. MyApplication.isZH decides, where history is
 * loaded and where a reading is saved, between shared preferences plus server calls and the local
 * database.
 */
package com.brivevia.healthapplication.bo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevia.devices.UniversalBluetoothUtil4;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.xyy.CMS50D_Device_4;
import com.brivevia.devices.xyy.Pod_Device_4;
import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.BaseActivity;
import com.brivevia.healthapplication.activity.HistoryActivity;
import com.brivevia.healthapplication.activity.HomeActivity;
import com.brivevia.healthapplication.adapter.BoAdapter;
import com.brivevia.healthapplication.bean.BloodOxBean;
import com.brivevia.healthapplication.bean.ResidentData_New;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBean;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBeans;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.DataOptionUtils;
import com.brivevia.healthapplication.utils.DateTimeUtil;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;
import com.brivevia.healthapplication.widget.HeartBeatView;
import com.brivevia.zbf.pod.base.BaseDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for the measuring screen; its fields hold the live run state that the handler, both
 * driver callbacks and the chongshi button all read and write.
 */
public class BOActivity extends BaseActivity
{

    private static final String TAG = "BOActivity";
    /**
     * Scanner whose callback hands the first device with a matching name to one of the two drivers
     * below, then stops scanning.
     */
    UniversalBluetoothUtil4 mBluetoothUtil4;

    /**
     * Driver for devices whose advertised name carries one of the first group of name markers; its
     * callback also reports a probe flag and a temperature value.
     */
    Pod_Device_4 mPod_device_4;

    /**
     * Driver for devices whose name contains "SpO2"; its callback has no probe flag and sends
     * readings without a PI value to the display.
     */
    CMS50D_Device_4 mCMS50D_device_4;
    /**
     * Static, so it outlives each activity instance; handler case 2 appends every wave batch to
     * it, and nothing in this class clears it.
     */
    public static List<BaseDate.Wave> SPO_WAVE = new ArrayList<>();
    /**
     * Handler message for the heart flash.
     */
    public static final byte MSG_DATA_PULSE = 3;

    private ImageView bo_iv_connect;
    private TextView tv_instruction;
    TextView tv_tiwei;
    private TextView tv_bo_result;

    private TextView spo;
    private TextView pr;
    private TextView pi;
    private Button his;
    private Button chongshi;

    private LinearLayout spo2_test_layout;
    private LinearLayout spo2_show_result;
    private LinearLayout bo_ln_datatitle;

    private ProgressBar spo2_test_progress;
    private TextView spo2_tv_progress;
    /**
     * Percent complete, moved in steps of 5 from 0 to 100. Handler cases 6 and 8 and the chongshi
     * button set it back to 0, and OnGetSpO2Param restarts the loop whenever it sees 0.
     */
    private int progress;

    private ListView lv_his;

    private BoAdapter adapter_list;
    private HeartBeatView hview;
    private ImageView img_heart;
    private TextView tv_device;
    private BoView mBoview;


    /**
     * Filled only once progress reaches 30; calculateAva rates the values shown in the spo, pr and
     * pi views, not these lists.
     */
    private List<Integer> spo2s = new ArrayList<>(); // 血氧值集合
    private List<Integer> hearts = new ArrayList<>(); // 脉率值集合
    private List<Float> pis = new ArrayList<>();// pi值集合

    /**
     * Grows from nothing to full size around the view's centre; each accepted reading resets its
     * duration from the SpO2 value.
     */
    private ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

    // 是否终止进度
    private boolean ifLockprogress = false;
    //提交数据库的数据集合
    List<ResidentHealthExamDataBean> beans = new ArrayList<>();
    //脉率值
    int lastPulseRate = 0;

    //居民ID
    String mResidentId = "";
    //从数据库或者网络获取的数据
    List<BloodOxBean> mDataSource = new ArrayList<>();

    /**
     * Lets a probe-off report through once. While it is 1, a probe-off reading sends message 6,
     * and case 6 sets it to 2 so later probe-off readings send nothing. It returns to 1 when a
     * locked run sees an SpO2 other than "0".
     */
    int probeOffGate = 1;
    /**
     * 消息处理
     */
    private Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Resources res = getResources();
            switch (msg.what)
            {
                case 7:
                    // Case 7 carries SpO2 in arg1, pulse rate in arg2 and PI as obj. The
                    // CMS50D_Device_4 callback passes no obj, so PI keeps whatever text it last
                    // had.
                    spo.setText(msg.arg1 + "");
                    pr.setText(msg.arg2 + "");
                    if (msg.obj != null)
                    {
                        pi.setText("" + msg.obj);
                    }
                    break;
                case 24:
                    Toast.makeText(BOActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                // Flashes the heart: shows it now and queues case 16 to hide it 65 ms later.
                case MSG_DATA_PULSE:
                    //模拟心跳
                    img_heart.setVisibility(View.VISIBLE);
                    //等待0.065秒
                    myHandler.sendEmptyMessageDelayed(16, 65);
                    break;
                case 16:
                    img_heart.setVisibility(View.INVISIBLE);
                    break;
                case 17:
                    img_heart.setVisibility(View.VISIBLE);
                    break;
                // One tick of the measuring loop; upDataProgress queues the next tick itself.
                case 18:
                    upDataProgress();
                    break;
                // Case 8 comes from allDeviceState 9 on either driver. It hides results and
                // history, stops the wave view, zeroes progress, sets saving back on and clears
                // the lock, so the next reading starts a fresh run from 0%.
                case 8:
                    // 进度和波形图复位
                    spo2_show_result.setVisibility(View.GONE);
                    chongshi.setVisibility(View.GONE);
                    bo_ln_datatitle.setVisibility(View.GONE);
                    lv_his.setVisibility(View.GONE);
                    his.setVisibility(View.GONE);

                    if (mBoview != null)
                    {

                        mBoview.stopThread();
                    }
                    ifSave = true;
                    progress = 0;
                    spo2_test_progress.setProgress(progress);
                    spo2_tv_progress.setText(progress + "%");
                    tv_device.setText(getResources().getString(R.string.bo_activity_deviceonline));
                    Drawable connect =
                            res.getDrawable(R.drawable.ble_icon_connected);
                    bo_iv_connect.setImageDrawable(connect);
                    ifLockprogress =  false;
                    break;
                // Case 5 (Pod_Device_4 state 5, CMS50D_Device_4 state 4) and case 4 (state 3) only
                // change the icon and status text; they leave progress and the lock as they are.
                case 5:
                    Drawable connectFailed =
                            res.getDrawable(R.drawable.ble_icon_disconnected);
                    bo_iv_connect.setImageDrawable(connectFailed);
                    tv_device.setText(getResources().getString(R.string.dialog_tv_connectfailed));
                    break;
                case 4:
                    Drawable connecting =
                            res.getDrawable(R.drawable.ble_icon_disconnected);
                    bo_iv_connect.setImageDrawable(connecting);
                    tv_device.setText(getResources().getString(R.string.connecting));
                    break;
                // Case 1 (state 1 from either driver) also locks progress, so the next pending
                // tick ends the loop without queuing another.
                case 1:
                    Drawable disconnected =
                            res.getDrawable(R.drawable.ble_icon_disconnected);
                    bo_iv_connect.setImageDrawable(disconnected);
                    tv_device.setText(getResources().getString(R.string.not_connect));
                    //设置进度中断
                    ifLockprogress =  true;
                    break;
                case 2:
                    // The cast is unchecked; a sender must put a List of BaseDate.Wave in obj, or
                    // addAll fails here.
                    List<BaseDate.Wave> wave = (List<BaseDate.Wave>) msg.obj;
                    SPO_WAVE.addAll(wave);
                    break;
                // Case 6 is sent once per probe-off (see probeOffGate). It locks and zeroes
                // progress and sets saving back on, so a run that is cut short starts again from
                // 0% instead of picking up where it stopped.
                case 6:
                    BleLog.e(TAG,"handleMessage: " +  ifLockprogress);
                    // 设置进度中断
                    ifLockprogress = true;
                    probeOffGate = 2;
                    ifSave = true;
                    // 检测中断处理;已检测进度置于0;
                    progress = 0;
                    spo2_test_progress.setProgress(progress);
                    spo2_tv_progress.setText(progress + "%");
                    Toast.makeText(BOActivity.this, getResources().getString(R.string.bo_activity_lose), Toast.LENGTH_SHORT).show();


                    break;

                default:
                    break;
            }

        }
    };
    private boolean ifSave = true;; // 是否保存标记
    /**
     * Address of the device last handed to a driver by the scan callback; onDestroy sets it back
     * to null.
     */
    private String mCurAddress = null;

    /**
     * 测量进度的更新
     */
    private void upDataProgress()
    {
        BleLog.e(TAG,"upDataProgress111: " +  ifLockprogress);
        if (!ifLockprogress)
        {
            // The cast assumes the view holds a String; the value is only logged.
            String spo = (String) this.spo.getText();
            BleLog.e(TAG,"upDataProgress:111 " + spo);
            if (!pr.getText().toString().isEmpty())
            {
                progress += 5;
                spo2_test_progress.setProgress(progress);
                spo2_tv_progress.setText(progress + "%");
                BleLog.e(TAG,"upDataProgress: " + progress );

                // Exact equality works because steps of 5 from 0 land on 100; this is what stops
                // the loop.
                if (progress != 100)
                {
                    BleLog.e(TAG,"upDataProgress: " + progress );
                    myHandler.sendEmptyMessageDelayed(18, 1500);
                }

            }

            // ifSave lets each run rate and upload only once. Handler cases 6 and 8 and the retry
            // button set it back to true.
            if (progress == 100 && ifSave)
            {
                ifSave = false;
                Toast.makeText(this, getResources().getString(R.string.bo_activity_testfinish), Toast.LENGTH_SHORT).show();
                try
                {
                    // Any value that fails to parse ends calculateAva before it posts the upload,
                    // but the result layout and the chongshi button below are still shown.
                    calculateAva();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                spo2_show_result.setVisibility(View.VISIBLE);
                spo2_show_result.setFocusable(true);
                chongshi.setVisibility(View.VISIBLE);
            }
        }

    }

    //血氧值正常与否的标志;正常为NORMAL;低则为LOW,高为HIGH
    String XYB;


    /**
     * Rates the reading from the text now shown: below 94 is LOW in yellow, above 100 is HIGH, and
     * anything else is NORMAL in green. For example, 96 shows the normal string in #aadb01 and
     * sets XYB to "NORMAL". XYB has to be set here before the upload runs, because upLoadBoData
     * puts it on the SpO2 record.
     */
    private void calculateAva()
    {
        int spo2av = Integer.parseInt(spo.getText().toString());
        int prav = Integer.parseInt(pr.getText().toString());
        // Only the Pod_Device_4 path writes PI text, so after a CMS50D_Device_4 run this parses
        // whatever the pi view held before.
        double piav = Double.parseDouble(pi.getText().toString());
        String tiwei = "";
        // An empty temperature view becomes "--", so the bean's tw field is never an empty string.
        if ("".equals(tv_tiwei.getText().toString()))
        {
            tiwei = "--";
        } else
        {
            tiwei = tv_tiwei.getText().toString();
        }

        BleLog.e(TAG, "calculateAva: spo2:" + spo2av + "------ pr:" + prav + "===== pi: " + piav);

        if (spo2av < 94)
        {
            tv_bo_result.setText(getResources().getString(R.string.bo_activity_resultlow));
            tv_bo_result.setTextColor(Color.parseColor("#fdd601"));
            XYB = "LOW";
        } else if (spo2av > 100)
        {
            tv_bo_result.setText(getResources().getString(R.string.bo_activity_resultlower));
            tv_bo_result.setTextColor(Color.parseColor("#f04a08"));
            XYB = "HIGH";
        } else
        {
            tv_bo_result.setText(getResources().getString(R.string.bo_activity_resultnormal));
            tv_bo_result.setTextColor(Color.parseColor("#aadb01"));
            XYB = "NORMAL";
        }

        final BloodOxBean bean = new BloodOxBean();
        bean.setHeartall(prav);
        bean.setPi(piav);
        bean.setSpo2(spo2av);
        bean.setTw(tiwei);
        // The upload is posted to the handler with a 500 ms delay, so onDestroy's
        // removeCallbacksAndMessages cancels it if the screen closes first.
        myHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                upLoadBoData(bean);
            }
        }, 500);

    }

    /**
     * Created in onCreate before anything reads the resident id or the cached history.
     */
    SharedPreferencesUtils mUtils ;
    /**
     * Views are bound first because most handler cases use them without null checks. Scanning
     * starts, both drivers are built with their callbacks, and then the history source is chosen
     * by MyApplication.isZH.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bo);
        setUpActionBar();
        viewInit();
        mUtils = new SharedPreferencesUtils(this);
        //开始扫描蓝牙设备
        UniversalBluetoothUtil();

        // Each reading from this driver may start the progress loop, unlocks a locked run once
        // SpO2 is nonzero again, drops out-of-range values, posts the rest to the display, and
        // finally checks the probe flag for the probe-off path.
        mPod_device_4 = new Pod_Device_4(this, new Pod_Device_4.Pod_Device_4_CallBack()
        {

            @Override
            public void OnGetSpO2Param(String nSpO, String nPR, String fPI, boolean bProbe, String temperature)
            {
                BleLog.e(TAG,"OnGetSpO2Param: " + progress);

                {
                    // While progress is 0, every reading sends a tick. Message 18 is queued ahead
                    // of the message 7 sent below, so the first tick can find pr still empty and
                    // do nothing; the next reading then sends 18 again.
                    if (progress == 0)
                    {
                        myHandler.sendEmptyMessage(18);
                    }

                    // A locked run resumes as soon as SpO2 is anything but "0", and the probe-off
                    // gate opens again. Progress is left as it is here; case 6 has already set it
                    // to 0 after a probe-off.
                    if (ifLockprogress && !"0".equals(nSpO))
                    {
                        ifLockprogress = false;
                        BleLog.e(TAG,"OnGetSpO2Param111111: " + probeOffGate );
                        probeOffGate = 1;
                    }


                    // Drops readings with a pulse rate of 250 or more or an SpO2 over 100.
                    // Integer.valueOf throws on text that is not a whole number, which ends the
                    // callback before any view is updated.
                    if (Integer.valueOf(nPR) < 250 && Integer.valueOf(nSpO) < 101)
                    {
                        // Only readings from 30% onward are collected, which leaves out the start
                        // of each run.
                        if (progress >= 30)
                        {
                            spo2s.add(Integer.valueOf(nSpO));
                            hearts.add(Integer.valueOf(nPR));
                            pis.add(Float.valueOf(fPI));
                        }
                        int spo2 = Integer.valueOf(nSpO);
                        // Animation period in ms, derived from SpO2: 60.0 / 98 * 1000 = 612.2,
                        // cast to 612. For an SpO2 of 0 the division gives Infinity and the cast
                        // gives Integer.MAX_VALUE.
                        int durationMs = (int) (60.0 / spo2 * 1000);
                        // The heart flashes only when the pulse rate differs from the previous
                        // reading, not on every reading.
                        if (Integer.valueOf(nPR) != lastPulseRate)
                        {
                            lastPulseRate = Integer.valueOf(nPR);
                            myHandler.sendEmptyMessage(MSG_DATA_PULSE);
                        }

                        scale.setDuration(durationMs);
                        scale.setFillAfter(false);
                        scale.setRepeatCount(Animation.INFINITE);
                        scale.setRepeatMode(Animation.REVERSE);

                        // Values go through case 7 so the TextViews are changed on the main
                        // thread.
                        Message msg = myHandler.obtainMessage(7, Integer.valueOf(nSpO), Integer.valueOf(nPR), fPI);
                        myHandler.sendMessage(msg);

                        BleLog.e(TAG,"nSpO="+nSpO+",nPR="+nPR+",fPI="+fPI+",bProbe="+ bProbe);
                    }
                    // A true probe flag locks the run. Message 6 goes out only while probeOffGate
                    // is 1, so a stream of probe-off readings resets progress and shows the toast
                    // once.
                    if (bProbe)
                    {

                        BleLog.e(TAG,"myHandler="+ bProbe);
                        BleLog.e(TAG,"myHandler="+probeOffGate);

                        ifLockprogress =  bProbe;
                        if (probeOffGate == 1)
                        {
                            BleLog.e(TAG,"myHandler="+probeOffGate);
                            myHandler.sendEmptyMessage(6);
                        }


                    }
                }
            }

            @Override
            public void OnGetSpO2Wave(int nWaveData, int nIntervalTag, int nSearch)
            {
                // Wave samples go straight from the driver callback to mBoview, not through
                // myHandler.
                mBoview.collectingData(nWaveData);
            }

            /**
             * nTemperatureStatue 温度状态
             * strTemperatureValue 温度值
             * */
            @Override
            public void onSP20TempValue(int nTemperatureStatue, String strTemperatureValue)
            {
                // runOnUiThread keeps this TextView update on the main thread; the text is later
                // read by calculateAva as the temperature.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tv_tiwei.setText(strTemperatureValue);
                    }
                });

            }

            @Override
            public void OnGetDeviceVer(String MCUVer, String DSP_FPGAVer, String CMOD_PIVer)
            {

            }

            @Override
            public void OnWorkingStatus(int nWorkingMode, int nWorkingStatus, int nLightIntensity, int nAverageTime, int nSensitivityMode, String StutterTimes, String strModel)
            {

            }

            @Override
            public void onAP20Params(int resp)
            {

            }

            // Maps driver states to handler cases: 9 to case 8, 1 to case 1, 3 to case 4, and 5 to
            // case 5. Any other state is only logged.
            @Override
            public void allDeviceState(int state)
            {
                BleLog.e(TAG, " allDeviceState: " + state);
                if (state == 9)
                {
                    myHandler.sendEmptyMessage(8);
                } else if (state == 1)
                {
                    myHandler.sendEmptyMessage(1);
                } else if (state == 3)
                {
                    myHandler.sendEmptyMessage(4);
                } else if (state == 5)
                {
                    myHandler.sendEmptyMessage(5);
                }

            }


            @Override
            public void onAP20Wave(int nSpo2Wave, int nPrWave)
            {

            }
        });


        // Runs the same start, filter and display steps as the other driver, but has no probe
        // flag, never changes the lock or the gate, and collects no PI values.
        mCMS50D_device_4 = new CMS50D_Device_4(this, new CMS50D_Device_4.CMS50D_Device_4_CallBack()
        {


            @Override
            public void OnGetSpO2Param(String nSpO2, String nPR, String fPI)
            {
              if (progress == 0)
                {
                    myHandler.sendEmptyMessage(18);
                }

                if (Integer.valueOf(nPR) < 250 && Integer.valueOf(nSpO2) < 101)
                {
                    if (progress >= 30)
                    {
                        spo2s.add(Integer.valueOf(nSpO2));
                        hearts.add(Integer.valueOf(nPR));

                    }
                    int spo2 = Integer.valueOf(nSpO2);
                    // Same period calculation as the other driver, for example 60.0 / 95 * 1000 =
                    // 631.6, cast to 631.
                    int durationMs = (int) (60.0 / spo2 * 1000);
                    if (Integer.valueOf(nPR) != lastPulseRate)
                    {
                        lastPulseRate = Integer.valueOf(nPR);
                        myHandler.sendEmptyMessage(MSG_DATA_PULSE);
                    }


                    scale.setDuration(durationMs);
                    scale.setFillAfter(false);
                    scale.setRepeatCount(Animation.INFINITE);
                    scale.setRepeatMode(Animation.REVERSE);

                    Message msg = myHandler.obtainMessage(7, Integer.valueOf(nSpO2), Integer.valueOf(nPR));
                    myHandler.sendMessage(msg);
                    BleLog.e(TAG, "OnGetSpO2Param=" + nSpO2 + ",nPR=" + nPR + ",fPI=" + fPI + ",bProbe=" );
                }

            }

            @Override
            public void OnGetWaveAndPulseBeat(int nWaveTemp, boolean bWaveTemp, int NPulseRate)
            {
                mBoview.collectingData(nWaveTemp);
            }

            // Same mapping as the other driver, except that state 4, not 5, becomes case 5.
            @Override
            public void allDeviceState(int state)
            {
                BleLog.e(TAG,"mCMS50D_device_4  allDeviceState: " + state);
                if (state == 9)
                {
                    myHandler.sendEmptyMessage(8);
                } else if (state == 1)
                {
                    myHandler.sendEmptyMessage(1);
                } else if (state == 3)
                {
                    myHandler.sendEmptyMessage(4);
                } else if (state == 4)
                {
                    myHandler.sendEmptyMessage(5);
                }

            }

        });
        Log.e(TAG, "run: " + MyApplication.isZH);
        // With isZH set, history comes from shared preferences and is fetched from the server only
        // when that list is empty; otherwise it is read from the local database with three item
        // codes.
        if (MyApplication.isZH)
        {
            mResidentId = mUtils.getresidentId();
            mDataSource = mUtils.getDataList(SharedPreferencesUtils.Bo);
            BleLog.e(TAG,"onCreate: " +mDataSource.size());
            if (mDataSource.size() == 0)
            {
                searchAllBoData();
            }
        } else
        {
            mResidentId = mUtils.getmResidentId();
            Log.e(TAG, "onCreate: "+mResidentId );

            // Records come back flat. Each saved reading is a set of records that share one
            // documentSerialNumber, so they are grouped by that key before rows are built.
            DataOptionUtils.getInstance().selectRESIDENT_HEALTH_DATA_exem(mResidentId, "SPO2", "PULSE_RATE", "PI", new DataOptionUtils.OnResultFromDBImpl()
            {
                @Override
                public void onResultForRESIDENT_HEALTH_DATA_exem(boolean isSuccess, String message, List<ResidentHealthExamDataBean> BeansList)
                {
                    super.onResultForRESIDENT_HEALTH_DATA_exem(isSuccess, message, BeansList);
                    mDataSource.clear();

                    if (isSuccess)
                    {
                        Map<String, List<ResidentHealthExamDataBean>> map = new HashMap<>();
                        for (ResidentHealthExamDataBean bean : BeansList)
                        {
                            String key = bean.documentSerialNumber;
                            if (!map.containsKey(key))
                            {
                                map.put(key, new ArrayList<ResidentHealthExamDataBean>());
                            }
                            map.get(key).add(bean);
                        }

                        for (Map.Entry<String, List<ResidentHealthExamDataBean>> bigEntry : map.entrySet())
                        {
                            List<ResidentHealthExamDataBean> longList = bigEntry.getValue();
                            // Only a group of exactly three records becomes a row; groups of any
                            // other size are skipped.
                            if (longList.size() != 3)
                            {
                                continue;
                            }
                            BloodOxBean bean = new BloodOxBean();
                            for (ResidentHealthExamDataBean bigBean : longList)
                            {
                                //这里要返回SPO2、PULSE_RATE脉率、PI
                                if ("SPO2".equals(bigBean.itemCode))
                                {
                                    try
                                    {
                                        // A value that fails to parse becomes 0, so the row is
                                        // kept rather than dropped.
                                        bean.spo2 = Integer.valueOf(bigBean.value);
                                    } catch (Exception e)
                                    {
                                        bean.spo2 = 0;
                                    }

                                } else if ("PULSE_RATE".equals(bigBean.itemCode))
                                {
                                    try
                                    {
                                        bean.heartall = Integer.valueOf(bigBean.value);
                                    } catch (Exception e)
                                    {
                                        bean.heartall = 0;
                                    }
                                } else if ("PI".equals(bigBean.itemCode))
                                {
                                    try
                                    {
                                        bean.pi = Float.valueOf(bigBean.value);
                                    } catch (Exception e)
                                    {
                                        bean.pi = 0f;
                                    }
                                }
                                // Date fields are cut from fixed positions, so createTime must
                                // follow the yyyy-MM-dd HH:mm:ss layout: year at 0-3, month at
                                // 5-6, day at 8-9, time from 11 on. Every record in the group
                                // writes these fields, so the last record's time is the one kept.
                                bean.year = Integer.valueOf(bigBean.createTime.substring(0, 4));
                                bean.month = Integer.valueOf(bigBean.createTime.substring(5, 7));
                                bean.day = Integer.valueOf(bigBean.createTime.substring(8, 10));
                                bean.hour = bigBean.createTime.substring(11);
                                // Removing '-', ' ' and ':' turns a stamp in that layout into a
                                // 14-digit number that the sort below parses as a long.
                                bean.sortedDate = bigBean.createTime.replaceAll("-","").replaceAll(" ","").replaceAll(":","");


                            }
                            mDataSource.add(bean);
                        }

                        Log.e(TAG, "onResultForRESIDENT_HEALTH_DATA_exem: "+ mDataSource.size() );

                        // Newest first: comparing second to first reverses the natural order,
                        // which matches upLoadBoData inserting new readings at index 0.
                        Collections.sort(mDataSource, new Comparator<BloodOxBean>()
                        {
                            @Override
                            public  int compare(BloodOxBean o1,BloodOxBean o2){
                                final long first = Long.parseLong(o1.sortedDate);
                                final long second = Long.parseLong(o2.sortedDate);
                                return Long.compare(second, first);
                            }
                        });
                    }
                }
            });
        }
        BleLog.e(TAG,"onCreate: "+mResidentId);
    }

    /**
     * Starts an LE scan and connects to the first device whose name matches either driver's
     * markers. Scanning stops before connect, so devices found later are ignored.
     */
    public void UniversalBluetoothUtil()
    {
        mBluetoothUtil4 = new UniversalBluetoothUtil4(this, new UniversalBluetoothUtil4.LeScanListenter()
        {
            @Override
            public void leScanCallBack(final BluetoothDevice device, int rssi, byte[] scanRecord)
            {
                String deviceNmae = device.getName();
                String deviceAddress = device.getAddress();
                BleLog.e(TAG, "leScanCallBack: name: " + deviceNmae + " address: " + deviceAddress);
                // Devices with a null or empty name are skipped before any name test.
                if (TextUtils.isEmpty(device.getName()))
                {
                    return;
                }

                // A name with any of these markers goes to Pod_Device_4. A name with none of them
                // that contains "SpO2" goes to CMS50D_Device_4.
                if (deviceNmae.contains("POD") || deviceNmae.contains("PC-60NW") || deviceNmae.contains("PC-66B") || deviceNmae.contains("PC-68B") ||
                        deviceNmae.contains("PC-60F_") || deviceNmae.contains("AP-20") || deviceNmae.contains("SP-20"))
                {
                    // A device type is set for only three of the markers; a device with one of the
                    // other markers keeps whatever type the driver already holds.
                    if (deviceNmae.contains("PC-60F_"))
                    {
                        mPod_device_4.setDeviceType(Pod_Device_4.Pod_Device_4_Type.Pod_Device_4_Type_60F);
                    }
                    if (deviceNmae.contains("PC-60NW") || deviceNmae.contains("PC-66B"))
                    {
                        mPod_device_4.setDeviceType(Pod_Device_4.Pod_Device_4_Type.Pod_Device_4_Type_66B_60NW_SP20);
                    }
                    if (deviceNmae.contains("SP-20") )
                    {
                        mPod_device_4.setDeviceType(Pod_Device_4.Pod_Device_4_Type.Pod_Device_4_Type_66B_60NW_SP20);
                    }

                    mBluetoothUtil4.stopScanLeDevice();
                    mCurAddress = deviceAddress;
                    mPod_device_4.connect(mCurAddress);
                } else  if (deviceNmae.contains("SpO2"))
                {
                    mBluetoothUtil4.stopScanLeDevice();
                    mCurAddress = deviceAddress;
                    mCMS50D_device_4.connect(mCurAddress);

                }

            }
        });
        mBluetoothUtil4.scanLeDevice(true);

    }


    /**
     * Binds every view field and sets up the two buttons. It must run before any handler message
     * is processed.
     */
    private void viewInit()
    {

        bo_iv_connect = findViewById(R.id.bo_iv_connect);

        mBoview = findViewById(R.id.boview);

        tv_tiwei = findViewById(R.id.tv_tiwei);

        spo = findViewById(R.id.tv_spo2);

        pr = findViewById(R.id.tv_pr);

        pi = findViewById(R.id.tv_pi);

        tv_bo_result = findViewById(R.id.tv_bo_result);

        hview = findViewById(R.id.hbview);

        img_heart = findViewById(R.id.img_heart);

        tv_device = findViewById(R.id.tv_device);


        spo2_test_progress = findViewById(R.id.spo2_test_progress);
        spo2_tv_progress = findViewById(R.id.spo2_tv_progress);

        spo2_test_layout = findViewById(R.id.spo2_test_layout);

        spo2_show_result = findViewById(R.id.spo2_show_result);

        chongshi = findViewById(R.id.btn_chongshi);
        // Asks the system to turn Bluetooth on, then resets the run. After a finished run it
        // restarts the loop itself by sending 18, clears the temperature to "--" and sets saving
        // back on. Mid-run it only zeroes progress, and the next reading restarts ticking because
        // progress is 0.
        chongshi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                HomeActivity.adapter = BluetoothAdapter.getDefaultAdapter();
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
                chongshi.setVisibility(View.INVISIBLE);
                if (progress == 100)
                {
                    progress = 0;

                    spo2_show_result.setVisibility(View.GONE);
                    myHandler.sendEmptyMessage(18);
                    lv_his.setVisibility(View.INVISIBLE);
                    bo_ln_datatitle.setVisibility(View.INVISIBLE);
                    his.setVisibility(View.INVISIBLE);

                    tv_tiwei.setText("--");
                    ifSave = true;
                } else
                {
                    progress = 0;
                    lv_his.setVisibility(View.INVISIBLE);
                    bo_ln_datatitle.setVisibility(View.INVISIBLE);
                    his.setVisibility(View.INVISIBLE);
                }

            }
        });
        tv_instruction = (TextView) findViewById(R.id.textView3);

        his = (Button) findViewById(R.id.btn_bo_his);
        // Opens history at index 0 and closes this screen, so returning from history does not come
        // back here.
        his.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openHistoryPage(0);
                finish();
            }
        });
        lv_his = (ListView) findViewById(R.id.lv_bo_his);

        bo_ln_datatitle = (LinearLayout) findViewById(R.id.bo_ln_datatitle);
    }

    /**
     * 根据ListView子项的数量计算ListView高度
     *
     * @param list
     */
    private static void setListViewHeightBasedOnChildren(ListView list)
    {

        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter == null)
        {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            // Each row view is built and measured, but only the fixed 200 goes into the total.
            View listItem = listAdapter.getView(i, null, list);
            //对子项进行测量
            listItem.measure(0, 0);
            //每个子项按固定高度200计算
            totalHeight += 200;
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeight
                + (list.getDividerHeight() * (listAdapter.getCount() - 1));
        list.setLayoutParams(params);
    }

    /**
     * Goes through message 24, so network callbacks can show a toast through the main-thread
     * handler whatever thread they run on.
     */
    private void makeToast(String msg)
    {
        Message message = myHandler.obtainMessage(24);
        message.obj = msg;
        myHandler.sendMessage(message);
    }


    @Override
    protected void onDestroy()
    {
        BleLog.e(TAG, "BOActivity销毁");
        myHandler.removeCallbacksAndMessages(null);
        mCurAddress = null;
        mDataSource.clear();
        if (mBluetoothUtil4 != null)
        {
            mBluetoothUtil4.stopScanLeDevice();
            mBluetoothUtil4 = null;
        }
        if (mPod_device_4 != null)
        {
            mPod_device_4.release();
            mPod_device_4 = null;
        }
        if (mCMS50D_device_4 != null)
        {
            mCMS50D_device_4.release();
            mCMS50D_device_4 = null;
        }


        if (mBoview != null)
        {
            mBoview.stopThread();
        }
        super.onDestroy();

    }

    private void setUpActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_back_heart));

        }
    }

    private void openHistoryPage(int i)
    {

        Intent intent = new Intent(this, HistoryActivity.class);
        intent.putExtra("index", i);
        startActivity(intent);
        overridePendingTransition(R.anim.history_layout_in, R.anim.history_layout_out);

    }


    /**
     * The action bar's up arrow closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //上传数据
    public void upLoadBoData(final BloodOxBean bean)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.e(TAG, "run: " + mResidentId);
                String createTime2 = DateTimeUtil.getCurrentTime2();
                //生成本次数据的报告单流水号
                String id = "E-R-E-" + mResidentId + "-" + DateTimeUtil.getCurrentTime4();

                //四条数据
                beans.clear();
                // Only this SpO2 record carries the XYB rating; the other three leave that field
                // empty.
                ResidentHealthExamDataBean bean1 = new ResidentHealthExamDataBean( //id为null
                        null,
                        // 1.    报告单流水号-----相同的报告单流水号是一组数据
                        id,
                        //成员报告单流水号
                        "",
                        //人id------此处为单个id
                        mResidentId,
                        // 2.    方案id
                        "100",
                        //方案名称
                        "企业",
                        // 3.    服务中心id
                        "100",
                        //服务中心名称
                        "云杉",
                        //4.    项目id
                        "101",
                        //项目名称
                        "云杉",
                        //5.    客户端id----此处手动设置为108
                        "108",
                        //客户端name
                        "APP",
                        //6.    客户定义区域id----此处手动设置为46223
                        "46223",
                        //客户定义区域name
                        "上海",
                        // 7.    数据项编码----参考数据项编码、类型、缩写
                        "SPO2",
                        // 8.    数据项名称
                        "血氧饱和度",
                        // 9.    数据项类型
                        "NUMBER",
                        // 10.    数据具体值
                        String.valueOf(bean.spo2),
                        // 11.    数据最终判定定义
                        XYB,
                        // 12.    数据单位
                        "%",
                        // 13.    数据参考值
                        "",
                        // 14.    数据有效标识-----1-有效
                        "1",
                        // 15.    数据扩展字段
                        "",
                        // 16.    数据扩展字段
                        "",
                        //17.    创建时间-----
                        createTime2);
                beans.add(bean1);
                // 2.	脉率
                ResidentHealthExamDataBean bean2 = new ResidentHealthExamDataBean( //id为null
                        null,
                        // 1.    报告单流水号-----相同的报告单流水号是一组数据
                        id,
                        //成员报告单流水号
                        "",
                        //人id------此处为单个id
                        mResidentId,
                        // 2.    方案id
                        "100",
                        //方案名称
                        "企业",
                        // 3.    服务中心id
                        "100",
                        //服务中心名称
                        "云杉",
                        //4.    项目id
                        "101",
                        //项目名称
                        "云杉",
                        //5.    客户端id----此处手动设置为108
                        "108",
                        //客户端name
                        "APP",
                        //6.    客户定义区域id----此处手动设置为46223
                        "46223",
                        //客户定义区域name
                        "上海",
                        // 7.    数据项编码----参考数据项编码、类型、缩写
                        "PULSE_RATE",
                        // 8.    数据项名称
                        "脉率",
                        // 9.    数据项类型
                        "NUMBER",
                        // 10.    数据具体值
                        String.valueOf(bean.heartall),
                        // 11.    数据最终判定定义
                        "",
                        // 12.    数据单位
                        "次/分",
                        // 13.    数据参考值
                        "",
                        // 14.    数据有效标识-----1-有效
                        "1",
                        // 15.    数据扩展字段
                        "",
                        // 16.    数据扩展字段
                        "",
                        //17.    创建时间-----
                        createTime2);
                beans.add(bean2);
                // 3.	pi
                ResidentHealthExamDataBean bean3 = new ResidentHealthExamDataBean( //id为null
                        null,
                        // 1.    报告单流水号-----相同的报告单流水号是一组数据
                        id,
                        //成员报告单流水号
                        "",
                        //人id------此处为单个id
                        mResidentId,
                        // 2.    方案id
                        "100",
                        //方案名称
                        "企业",
                        // 3.    服务中心id
                        "100",
                        //服务中心名称
                        "云杉",
                        //4.    项目id
                        "101",
                        //项目名称
                        "云杉",
                        //5.    客户端id----此处手动设置为108
                        "108",
                        //客户端name
                        "APP",
                        //6.    客户定义区域id----此处手动设置为46223
                        "46223",
                        //客户定义区域name
                        "上海",
                        // 7.    数据项编码----参考数据项编码、类型、缩写
                        "PI",
                        // 8.    数据项名称
                        "血流灌注指数",
                        // 9.    数据项类型
                        "NUMBER",
                        // 10.    数据具体值
                        String.valueOf(bean.pi),
                        // 11.    数据最终判定定义
                        "",
                        // 12.    数据单位
                        "%",
                        // 13.    数据参考值
                        "",
                        // 14.    数据有效标识-----1-有效
                        "1",
                        // 15.    数据扩展字段
                        "",
                        // 16.    数据扩展字段
                        "",
                        //17.    创建时间-----
                        createTime2);
                beans.add(bean3);
                // 4.	体温
                ResidentHealthExamDataBean bean4 = new ResidentHealthExamDataBean( //id为null
                        null,
                        // 1.    报告单流水号-----相同的报告单流水号是一组数据
                        id,
                        //成员报告单流水号
                        "",
                        //人id------此处为单个id
                        mResidentId,
                        // 2.    方案id
                        "100",
                        //方案名称
                        "企业",
                        // 3.    服务中心id
                        "100",
                        //服务中心名称
                        "云杉",
                        //4.    项目id
                        "101",
                        //项目名称
                        "云杉",
                        //5.    客户端id----此处手动设置为108
                        "108",
                        //客户端name
                        "APP",
                        //6.    客户定义区域id----此处手动设置为46223
                        "46223",
                        //客户定义区域name
                        "上海",
                        // 7.    数据项编码----参考数据项编码、类型、缩写
                        "TEMP",
                        // 8.    数据项名称
                        "体温",
                        // 9.    数据项类型
                        "NUMBER",
                        // 10.    数据具体值
                        String.valueOf(bean.tw),
                        // 11.    数据最终判定定义
                        "",
                        // 12.    数据单位
                        "℃",
                        // 13.    数据参考值
                        "",
                        // 14.    数据有效标识-----1-有效
                        "1",
                        // 15.    数据扩展字段
                        "",
                        // 16.    数据扩展字段
                        "",
                        //17.    创建时间-----
                        createTime2);
                beans.add(bean4);
                //判断选择中英文---不同的数据上传方式
                Log.e(TAG, "run: " + MyApplication.isZH);
                // With isZH set, the four records go to the server as one report, in the order
                // SpO2, PI, pulse rate, temperature. Otherwise the beans list goes to the local
                // database. Failures only toast or log; the reading is still added to the list
                // below.
                if (MyApplication.isZH)
                {
                    ArrayList<ResidentHealthExamDataBean> mListBeans = new ArrayList<>();
                    mListBeans.clear();
                    mListBeans.add(bean1);
                    mListBeans.add(bean3);
                    mListBeans.add(bean2);
                    mListBeans.add(bean4);
                    final ResidentHealthExamDataBeans mDataBeans = new ResidentHealthExamDataBeans();
                    ResidentData_New mDataNew = new ResidentData_New();
                    // age and typeId are fixed strings here, not taken from the resident.
                    mDataNew.age = "10";
                    mDataNew.typeId = "01";
                    mDataNew.documentSerialNumber = id;
                    mDataNew.residentId = mResidentId;
                    mDataNew.examTime = createTime2;
                    mDataNew.createTime = createTime2;
                    mDataNew.residentHealthExamDataBeans = mListBeans;
                    mDataBeans.jsonBeans.add(mDataNew);
                    HttpsUtils.returnBeanFromWeb_post(Contans.getUrl() + "/api/common/delete-and-create/examining-report-exams", mDataBeans, new HttpsUtils.OnResultFromWebImpl()
                    {
                        @Override
                        public void onResult(String className, IBean mIBean)
                        {
                            // A null result is shown as one failure message, and a result with
                            // isSuccess false as another.
                            if (mIBean == null)
                            {
                                makeToast(getResources().getString(R.string.connection_failed));
                                return;
                            }
                            ResidentHealthExamDataBeans beans = (ResidentHealthExamDataBeans) mIBean;
                            BleLog.e(TAG, "onResult: 上传成功" + beans.isSuccess);
                            if (!beans.isSuccess)
                            {
                                makeToast(getResources().getString(R.string.connection_failed1));

                            } else
                            {
                                BleLog.e(TAG, "onResult: 上传成功");
                            }
                        }
                    });
                } else
                {
                    DataOptionUtils.getInstance().saveRESIDENT_HEALTH_DATA_EXAM_exem(BOActivity.this, beans, new DataOptionUtils.OnResultFromDBImpl()
                    {
                        @Override
                        public void onResult(boolean isSuccess, String message)
                        {
                            super.onResult(isSuccess, message);
                            Log.e(TAG, "onResult: " + isSuccess);
                            if (isSuccess)
                            {
                                BleLog.e(TAG, "血氧upLoadBoData: 保存成功");
                            }
                        }
                    });
                }
                // Same fixed-position parse as the loaders, so getCurrentTime2 must return the
                // yyyy-MM-dd HH:mm:ss layout.
                bean.year = Integer.valueOf(createTime2.substring(0, 4));
                bean.month = Integer.valueOf(createTime2.substring(5, 7));
                bean.day = Integer.valueOf(createTime2.substring(8, 10));
                bean.hour = createTime2.substring(11);
                bean.sortedDate = createTime2.replaceAll("-","").replaceAll(" ","").replaceAll(":","");

                //将数据添加到集合中
                mDataSource.add(0, bean);
                lv_his.setVisibility(View.VISIBLE);
                bo_ln_datatitle.setVisibility(View.VISIBLE);
                // The history button appears only once there are at least three readings.
                if (mDataSource.size() >= 3)
                {
                    his.setVisibility(View.VISIBLE);
                }
                // A new adapter is made for each upload rather than updating the old one, and the
                // list height is then worked out again for the new count.
                adapter_list = new BoAdapter(BOActivity.this, mDataSource);

                lv_his.setAdapter(adapter_list);
                setListViewHeightBasedOnChildren(lv_his);

                // With isZH set, the whole list is written back to shared preferences, so the next
                // onCreate finds it there and skips the server fetch.
                if (MyApplication.isZH)
                {
                    mUtils.setDataList(SharedPreferencesUtils.Bo, mDataSource);
                    BleLog.e(TAG,"upLoadBoData: " + mDataSource.size());
                }
            }
        });

    }

    /**
     * Fetches this resident's past readings from the server on the isZH path and merges them into
     * mDataSource. The request names three item codes and gives empty start and end times. Rows
     * are appended and sorted here, but the ListView is not refreshed; they appear once
     * upLoadBoData rebuilds the adapter.
     */
    private void searchAllBoData()
    {
        String url = Contans.getUrl() + "/api/common/search/resident-health-exam-data";
        XYBHDBean bean = new XYBHDBean();
        // 1.数据项编码集合 itemCodes
        bean.itemCodes = Arrays.asList("SPO2", "PULSE_RATE", "PI");
        // 2.居民id residentId
        bean.residentId = mResidentId;
        // 3.数据有效标识 1有效, 0无效
        bean.enable = "1";
        // 4.1.数据创建开始时间
        bean.startTime = "";
        // 4.2.数据创建结束时间
        bean.endTime = "";
        // 5.1.项目名称   projectName
        bean.projectName = "云杉";
        // 5.2.项目id     projectId
        bean.projectId = "100";
        // 6.1.方案名称   tradeName
        bean.tradeName = "企业";
        // 6.2.方案编号   tradeId
        bean.tradeId = "100";
        // 7.1.客户定义区域名称    areaName
        bean.areaName = "上海";
        // 7.2.客户定义区域id     areaId
        bean.areaId = "46223";
        // 8.客户端类型id     clientId
        bean.clientId = "108";
        // 9.客户端名称     clientName
        bean.clientName = "APP";
        // 10.1.服务中心名称     serviceCenterName
        bean.serviceCenterName = "云杉";
        // 10.2.服务中心id     serviceCenterId
        bean.serviceCenterId = "101";

        BleLog.e(TAG, "searchAllBoData: "+bean );
        HttpsUtils.returnBeanFromWeb_post(url, bean, new HttpsUtils.OnResultFromWebImpl()
        {
            @Override
            public void onResult(String className, IBean mIBean)
            {
                super.onResult(className, mIBean);
                // A null reply returns with no message, while a reply with isSuccess false shows a
                // toast.
                if (mIBean == null)
                {
                    return;
                }
                XYBHDBean beans = (XYBHDBean) mIBean;
                if (!beans.isSuccess)
                {
                    makeToast(getResources().getString(R.string.connection_failed1));
                    return;
                }
                List<XYBHDBean.ResultBeanBean> list = beans.resultBean;
                if (beans.resultBean == null)
                {
                    return;
                }
                Map<String, List<XYBHDBean.ResultBeanBean>> mapTemp = new HashMap<>();

                for (XYBHDBean.ResultBeanBean bean : list)
                {
                    String key = bean.documentSerialNumber;
                    if (!mapTemp.containsKey(key))
                    {
                        mapTemp.put(key, new ArrayList<XYBHDBean.ResultBeanBean>());
                    }
                    mapTemp.get(key).add(bean);


                }
                for (Map.Entry<String, List<XYBHDBean.ResultBeanBean>> bigEntry : mapTemp.entrySet())
                {
                    List<XYBHDBean.ResultBeanBean> longList = bigEntry.getValue();
                    // Only groups of exactly three records count, so the TEMP branch below fills
                    // tw only in a group where TEMP takes the place of one of the other three
                    // items.
                    if (longList.size() != 3)
                    {
                        continue;
                    }
                    BloodOxBean bean = new BloodOxBean();
                    for (XYBHDBean.ResultBeanBean bigBean : longList)
                    {
                        //这里要返回SPO2、PULSE_RATE脉率、PI
                        if ("SPO2".equals(bigBean.itemCode))
                        {
                            try
                            {
                                bean.spo2 = Integer.valueOf(bigBean.value);
                            } catch (Exception e)
                            {
                                bean.spo2 = 0;
                            }

                        } else if ("PULSE_RATE".equals(bigBean.itemCode))
                        {
                            try
                            {
                                bean.heartall = Integer.valueOf(bigBean.value);
                            } catch (Exception e)
                            {
                                bean.heartall = 0;
                            }
                        } else if ("PI".equals(bigBean.itemCode))
                        {
                            try
                            {
                                bean.pi = Float.valueOf(bigBean.value);
                            } catch (Exception e)
                            {
                                bean.pi = 0f;
                            }
                        }else if ("TEMP".equals(bigBean.itemCode))
                        {
                            try
                            {
                                // Parsing and then formatting again means "36.5" stays "36.5"
                                // while "36" becomes "36.0"; text that does not parse becomes
                                // "0.0".
                                bean.tw = String.valueOf(Float.valueOf(bigBean.value));
                            } catch (Exception e)
                            {
                                bean.tw = String.valueOf(0f);
                            }
                        }
                        bean.year = Integer.valueOf(bigBean.createTime.substring(0, 4));
                        bean.month = Integer.valueOf(bigBean.createTime.substring(5, 7));
                        bean.day = Integer.valueOf(bigBean.createTime.substring(8, 10));
                        bean.hour = bigBean.createTime.substring(11);
                        bean.sortedDate = bigBean.createTime.replaceAll("-","").replaceAll(" ","").replaceAll(":","");
                    }
                    mDataSource.add(bean);
                }

                // Sorting after the append puts server rows in the same newest-first order as the
                // database path.
                Collections.sort(mDataSource, new Comparator<BloodOxBean>()
                {
                    @Override
                    public  int compare(BloodOxBean o1,BloodOxBean o2){
                        final long first = Long.parseLong(o1.sortedDate);
                        final long second = Long.parseLong(o2.sortedDate);
                        return Long.compare(second, first);
                    }
                });

            }
        });
    }
}
