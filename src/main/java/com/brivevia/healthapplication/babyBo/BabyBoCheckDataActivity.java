/*
 * Loads one resident's baby oximetry exam, which is split into examCount segments, by posting one
 * request per segment and merging each segment's SPO2, PI and pulse-rate rows into one sample per
 * timestamp. The callbacks run on the UI thread and append to mBabyBoHistoryBeans, while a Timer
 * polls that list until it holds one entry per segment. The poll then flattens and time-sorts the
 * samples and hands them to getMinAndMax, which feeds the monitor view in history mode and fills
 * the summary fields. Parsing raises errornumber for low SPO2 readings, and a failed segment
 * request ends the screen.
 */
package com.brivevia.healthapplication.babyBo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.xyy.boforbaby.BoForBabyData;
import com.brivevia.devices.xyy.boforbaby.BoForBabyMonitorView;
import com.brivevia.devices.xyy.boforbaby.OnBoForBabyListener;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.ResidentData_New;
import com.brivevia.healthapplication.bo.XYBHDBean;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.DateTimeUtil;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BabyBoCheckDataActivity extends AppCompatActivity {
    private RelativeLayout mLlTitle;
    private LinearLayout mLlBack;
    private LinearLayout mLlShare;
    private TextView mBabySex;
    private TextView mBabyMonthNumber;
    private TextView mBabyMonitorDuration;
    private TextView mBabySpo2Min;
    private TextView mBabySpo2Max;
    private TextView mBabyPrMin;
    private TextView mBabyPrMax;
    private TextView mBabyPiMin;
    private TextView mBabyPiMax;
    private TextView mTxtBabyBoReferenceValue;
    private TextView mBabyErrorNumber;
    private BoForBabyMonitorView mBabyView;
    private static final String TAG = "BabyBoCheckDataActivity";
    private TextView mTxtBabySPO2Value;
    private TextView mTxtBabyPRValue;
    private TextView mTxtBabyPIValue;
    private TextView mTxtBabyBoTempValue;
    Bundle bundle;
    ResidentData_New residentData_new;
    /**
     * Count of SPO2 rows below the threshold computed in getBoForBabyData2, summed over every
     * segment; it is only displayed once all segments are drawn.
     */
    int errornumber = 0;
    /**
     * One entry per segment response, in arrival order; the poll compares its size with examCount
     * to decide that loading is done.
     */
    List<BabyBoHistoryBean> mBabyBoHistoryBeans;
    List<BoForBabyData> mBoForBabyData;
    /**
     * Polling timer; it is set to null once the data is drawn, so the back handler and onDestroy
     * skip cancelling it.
     */
    Timer timer;
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_bo_check_data);
        mLlTitle = (RelativeLayout) findViewById(R.id.ll_title);
        mLlBack = (LinearLayout) findViewById(R.id.ll_back);
        mLlShare = (LinearLayout) findViewById(R.id.ll_share);
        mBabySex = (TextView) findViewById(R.id.baby_sex);
        mBabyMonthNumber = (TextView) findViewById(R.id.baby_month_number);
        mBabyMonitorDuration = (TextView) findViewById(R.id.baby_monitor_duration);
        mBabySpo2Min = (TextView) findViewById(R.id.baby_spo2_min);
        mBabySpo2Max = (TextView) findViewById(R.id.baby_spo2_max);
        mBabyPrMin = (TextView) findViewById(R.id.baby_pr_min);
        mBabyPrMax = (TextView) findViewById(R.id.baby_pr_max);
        mBabyPiMin = (TextView) findViewById(R.id.baby_pi_min);
        mBabyPiMax = (TextView) findViewById(R.id.baby_pi_max);
        mTxtBabyBoReferenceValue = (TextView) findViewById(R.id.txt_baby_bo_reference_value);
        mBabyErrorNumber = (TextView) findViewById(R.id.baby_error_number);
        mBabyView = (BoForBabyMonitorView) findViewById(R.id.baby_view);
        mTxtBabySPO2Value = (TextView) findViewById(R.id.txt_Baby_SPO2_value);
        mTxtBabyPRValue = (TextView) findViewById(R.id.txt_Baby_PR_value);
        mTxtBabyPIValue = (TextView) findViewById(R.id.txt_Baby_PI_value);
        mTxtBabyBoTempValue = (TextView) findViewById(R.id.txt_baby_bo_temp_value);
        bundle = getIntent().getExtras();
        // The launching intent must carry a ResidentData_New under this key; its examCount,
        // baseValue and other fields drive the whole screen.
        residentData_new = (ResidentData_New) bundle.getSerializable("ResidentData_New");
        GetData(residentData_new);
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nulling the view after stopDraw keeps onDestroy from stopping it a second time;
                // the poll stops with it, so segments arriving later draw nothing.
                if (mBabyView != null) {
                    mBabyView.stopDraw();
                    mBabyView = null;
                }
                if (timer != null) {
                    timer.cancel();
                }
                finish();
            }
        });
        // Live readout callback from the monitor view: it copies the reported sample's SPO2, PI
        // and pulse rate into the three value labels.
        mBabyView.setOnBoForBabyListener(new OnBoForBabyListener() {
            @Override
            public void getFHR(int pVCode, BoForBabyData pdata) {
                mTxtBabySPO2Value.setText(pdata.spo2 + "");
                mTxtBabyPIValue.setText(pdata.pi + "");
                mTxtBabyPRValue.setText(pdata.pr + "");
            }
        });
    }

    /**
     * Fires every segment request up front and starts the poll; responses may come back in any
     * order, because the time sort at the end restores chronology.
     */
    public void GetData(final ResidentData_New mResidentData_new) {
        if (mBabyView != null) {
            mBabyView.setConnect(true);
            mBabyView.setPause(false);
        }
        mProgressDialog = ProgressDialog.show(BabyBoCheckDataActivity.this, getResources().getString(R.string.search_data_ing), getResources().getString(R.string.please_wait));
        timer = new Timer();
        mBabyBoHistoryBeans = new ArrayList<>();
        String mUrl = Contans.getUrl() + "/api/common/search/resident-health-exam-data";
        // Segments are numbered from 1 to examCount inclusive; examCount must parse as an integer,
        // and 0 sends no requests.
        for (int i = 1; i <= Integer.valueOf(mResidentData_new.examCount); i++) {
            XYBHDBean xybhdBean = new XYBHDBean();
            xybhdBean.itemCodes = Arrays.asList(new String[]{"BABY_SPO2","BABY_PI","BABY_PULSE_RATE"});
            xybhdBean.residentId = mResidentData_new.residentId;
            xybhdBean.enable = "1";
            xybhdBean.startTime = "";
            xybhdBean.endTime = "";
            xybhdBean.areaId = "46223";
            xybhdBean.areaName = "上海";
            xybhdBean.clientId = "108";
            xybhdBean.clientName = "APP";
            xybhdBean.serviceCenterId = "101";
            xybhdBean.serviceCenterName = "示例机构";
            xybhdBean.projectId = "100";
            xybhdBean.projectName = "示例机构";
            xybhdBean.tradeId = "100";
            xybhdBean.tradeName = "企业";
            // The segment is addressed by the exam's serial number plus "-i", for example serial
            // "A7" and i = 2 give "A7-2".
            xybhdBean.documentSerialNumber = mResidentData_new.documentSerialNumber + "-" + i;
            // Copied into a final local so the callback can record which segment its data came
            // from.
            final int index = i;
            BleLog.e(TAG, "GetData: " + xybhdBean);
            HttpsUtils.returnBeanFromWeb_post(mUrl, xybhdBean, new HttpsUtils.OnResultFromWebImpl() {
                @Override
                public void onResult(String className, final IBean bean) {
                    super.onResult(className, bean);
                    // Results are handled on the UI thread, so list appends and view updates never
                    // overlap with the poll, which also runs there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A missing response, a server failure flag or a null result list each
                            // show a toast, drop the progress dialog and close the screen.
                            if (bean == null) {
                                Toast.makeText(BabyBoCheckDataActivity.this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                                mProgressDialog.dismiss();
                                finish();
                                return;
                            }
                            XYBHDBean mXYBHDBean = (XYBHDBean) bean;
                            if (!mXYBHDBean.isSuccess) {
                                Toast.makeText(BabyBoCheckDataActivity.this, getResources().getString(R.string.upload_data_fail_1), Toast.LENGTH_SHORT).show();
                                BleLog.e(TAG, "服务器请求失败");
                                mProgressDialog.dismiss();
                                finish();
                                return;
                            }
                            List<XYBHDBean.ResultBeanBean> resultBean = mXYBHDBean.resultBean;
                            if (mXYBHDBean.resultBean == null) {
                                Toast.makeText(BabyBoCheckDataActivity.this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                                mProgressDialog.dismiss();
                                finish();
                                return;
                            }
                            BleLog.e(TAG, "onResult: " + " List<XYBHDBean.ResultBeanBean>-->" + resultBean.size());
                            List<BoForBabyData> boForBabyData = new ArrayList<>();
                            // If baseValue does not parse, the segment is re-parsed with 0 as the
                            // base, which flags no non-negative SPO2 reading.
                            try {
                                boForBabyData = Getdata(resultBean, boForBabyData, Float.valueOf(mResidentData_new.baseValue));
                            } catch (Exception e) {
                                boForBabyData = Getdata(resultBean, boForBabyData, 0.0f);
                            }
                            BabyBoHistoryBean mBabyBoHistoryBean = new BabyBoHistoryBean();
                            mBabyBoHistoryBean.index = index;
                            mBabyBoHistoryBean.mBoForBabyData = boForBabyData;
                            // The size of this list is what the poll checks, so each response must
                            // add exactly one entry.
                            mBabyBoHistoryBeans.add(mBabyBoHistoryBean);
                        }
                    });
                }
            });
        }
        // Polls every 2 s after a 1 s delay. It draws only when one result per segment has arrived
        // and there is at least one, with at least one sample; with examCount 0 that never happens.
        // Leaving the screen cancels it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBabyBoHistoryBeans.size() == Integer.valueOf(mResidentData_new.examCount) && mBabyBoHistoryBeans.size() > 0) {
                            // The list is rebuilt on each successful poll by concatenating the
                            // segments' samples in the order their responses arrived.
                            mBoForBabyData = new ArrayList<>();
                            for (int i = 0; i < mBabyBoHistoryBeans.size(); i++) {
                                for (int j = 0; j < mBabyBoHistoryBeans.get(i).mBoForBabyData.size(); j++) {
                                    mBoForBabyData.add(mBabyBoHistoryBeans.get(i).mBoForBabyData.get(j));
                                }
                            }
                            BleLog.e(TAG, "run: " + mBabyBoHistoryBeans);
                            // Orders samples by their time string parsed through strToDateHHMMSS;
                            // Collections.sort is stable, so samples with equal times keep their
                            // segment order.
                            Collections.sort(mBoForBabyData, new Comparator<BoForBabyData>() {
                                @Override
                                public int compare(BoForBabyData data1, BoForBabyData data2) {
                                    Date ldata1 = DateTimeUtil.strToDateHHMMSS(data1.date);
                                    Date ldata2 = DateTimeUtil.strToDateHHMMSS(data2.date);
                                    if (ldata1.after(ldata2)) {
                                        return 1;
                                    }
                                    if (ldata1.equals(ldata2)) {
                                        return 0;
                                    }
                                    return -1;
                                }
                            });
                            // Collections.min and max in getMinAndMax throw on an empty list, so
                            // an exam with no samples gets no summary.
                            if (!mBoForBabyData.isEmpty()) {
                                getMinAndMax(mBoForBabyData);
                            }
                            mProgressDialog.dismiss();
                            // Cancelling after the first successful draw stops later ticks from
                            // rebuilding and re-adding the same data.
                            timer.cancel();
                            timer.purge();
                            timer = null;
                        }
                    }
                });
            }
        }, 1 * 1000, 2 * 1000);
    }

    /**
     * Switches the view to history mode, hands it all the samples, then shows the min and max of
     * each vital and the resident's details; the list must not be empty.
     */
    public void getMinAndMax(final List<BoForBabyData> boForBabyData) {
        List<Integer> spo2List = new ArrayList<>();
        List<Float> piList = new ArrayList<>();
        List<Integer> prList = new ArrayList<>();
        // History mode is entered before addData, so the samples are drawn as a recorded series.
        mBabyView.startHistoryMode();
        for (int i = 0; i < boForBabyData.size(); i++) {
            spo2List.add(boForBabyData.get(i).spo2);
            prList.add(boForBabyData.get(i).pr);
            piList.add(boForBabyData.get(i).pi);
        }
        BleLog.e(TAG, "getMinAndMax: " + " List<BoForBabyData>-->" + boForBabyData.size());
        mBabyView.addData(boForBabyData);
        BleLog.e(TAG, "getMinAndMax: " + boForBabyData.toString());
        int mSPO2_Min = Collections.min(spo2List);
        int mSPO2_Max = Collections.max(spo2List);
        float mPI_Min = Collections.min(piList);
        float mPI_Max = Collections.max(piList);
        int mPR_Min = Collections.min(prList);
        int mPR_Max = Collections.max(prList);
        mBabySpo2Min.setText(mSPO2_Min + "");
        mBabySpo2Max.setText(mSPO2_Max + "");
        mBabyPiMin.setText(mPI_Min + "");
        mBabyPiMax.setText(mPI_Max + "");
        mBabyPrMin.setText(mPR_Min + "");
        mBabyPrMax.setText(mPR_Max + "");
        mBabySex.setText(residentData_new.sexName);
        mBabyMonthNumber.setText(residentData_new.ageDay);
        try {
            // examDuration is in seconds; if it does not parse, the duration label keeps its
            // layout text.
            String hourMin = getHourMinS(Integer.valueOf(residentData_new.examDuration));
            mBabyMonitorDuration.setText(hourMin);
        } catch (Exception e) {

        }
        try {
            // The "#" pattern shows no decimals, rounding half-even: 95.6 shows "96" and 94.5
            // shows "94".
            DecimalFormat df = new DecimalFormat("#");
            mTxtBabyBoReferenceValue.setText(df.format(Float.valueOf(residentData_new.baseValue)));
        } catch (Exception e) {

        }
        // A null or empty temperature shows "-".
        mTxtBabyBoTempValue.setText(TextUtils.isEmpty(residentData_new.tempValue) ? "-" : residentData_new.tempValue);
        mBabyErrorNumber.setText(errornumber + "");
    }

    /**
     * Folds the item rows into samples: the first row starts a new sample and each later row is
     * merged by createTime through getBoForBabyData. For example, rows (t1, SPO2, 97), (t1, PI,
     * 1.2), (t1, PULSE_RATE, 130) and (t2, SPO2, 95) give two samples.
     */
    public List<BoForBabyData> Getdata(List<XYBHDBean.ResultBeanBean> resultBean, List<BoForBabyData> boForBabyData, float baseValue) {
        for (int i = 0; i < resultBean.size(); i++) {
            if (boForBabyData.size() > 0) {
                boForBabyData = getBoForBabyData(boForBabyData, resultBean.get(i), baseValue);
            } else {
                boForBabyData.add(getBoForBabyData2(new BoForBabyData(), resultBean.get(i), baseValue));
            }
        }
        return boForBabyData;
    }

    /**
     * Linear search for a sample with the row's createTime; on a match that sample is updated in
     * place, otherwise a new sample is appended. The passed list is mutated and returned.
     */
    public List<BoForBabyData> getBoForBabyData(List<BoForBabyData> boForBabyData, XYBHDBean.ResultBeanBean mResultBeanBean, float baseValue) {
        for (int i = 0; i < boForBabyData.size(); i++) {
            if (mResultBeanBean.createTime.equals(boForBabyData.get(i).date)) {
                boForBabyData.set(i, getBoForBabyData2(boForBabyData.get(i), mResultBeanBean, baseValue));
                return boForBabyData;
            }
        }
        boForBabyData.add(getBoForBabyData2(new BoForBabyData(), mResultBeanBean, baseValue));
        return boForBabyData;
    }

    /**
     * Writes one row into the sample: the date is always set, and only the field matching itemCode
     * is filled. Rows with any other code change nothing else.
     */
    public BoForBabyData getBoForBabyData2(BoForBabyData boForBabyData, XYBHDBean.ResultBeanBean mResultBeanBean, float baseValue) {
        boForBabyData.date = mResultBeanBean.createTime;
        if ("BABY_SPO2".equals(mResultBeanBean.itemCode)) {
            try {
                // Integer.valueOf runs first, so a decimal value such as "97.5" throws, leaving
                // spo2 at 0 and skipping the warning check and the count.
                boForBabyData.spo2 = Integer.valueOf(mResultBeanBean.value);
                float valueFloat = Float.valueOf(mResultBeanBean.value);
                // The threshold is 96% of the base: with a base of 95 it is 91.2, so 91 is flagged
                // and counted while 92 is not. Each flagged row adds one, so a repeated SPO2 row
                // at the same time counts twice.
                baseValue = (float) (baseValue - 0.04 * baseValue);
                if (valueFloat < baseValue) {
                    boForBabyData.warning = true;
                    errornumber++;
                } else {
                    boForBabyData.warning = false;
                }
            } catch (Exception e) {
                boForBabyData.spo2 = 0;
            }
        } else if ("BABY_PI".equals(mResultBeanBean.itemCode)) {
            try {
                boForBabyData.pi = Float.valueOf(mResultBeanBean.value);
            } catch (Exception e) {
                boForBabyData.pi = 0;
            }
        } else if ("BABY_PULSE_RATE".equals(mResultBeanBean.itemCode)) {
            try {
                boForBabyData.pr = Integer.valueOf(mResultBeanBean.value);
            } catch (Exception e) {
                boForBabyData.pr = 0;
            }
        }
        return boForBabyData;
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds: 3725 gives 1 h, remainder 125, 2
     * min and 5 s, so "01:02:05". Hours of 10 or more are not capped, and negative parts fall back
     * to "00".
     */
    public String getHourMinS(int time) {
        String hour = "00";
        String min = "00";
        String s = "00";
        int hourTemp = time / 3600;
        int remainder = time % 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;
        if (hourTemp > 0 && hourTemp < 10) {
            hour = "0" + hourTemp;
        } else if (hourTemp >= 10) {
            hour = hourTemp + "";
        }
        if (minutes > 0 && minutes < 10) {
            min = "0" + minutes;
        } else if (minutes >= 10) {
            min = minutes + "";
        }
        if (seconds > 0 && seconds < 10) {
            s = "0" + seconds;
        } else if (seconds >= 10) {
            s = seconds + "";
        }
        String times = hour + ":" + min + ":" + s;
        return times;
    }

    /**
     * Mirrors the back handler; because mBabyView and timer are null-checked, a second stop or
     * cancel is skipped.
     */
    @Override
    protected void onDestroy() {
        if (mBabyView != null) {
            mBabyView.stopDraw();
            mBabyView = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
