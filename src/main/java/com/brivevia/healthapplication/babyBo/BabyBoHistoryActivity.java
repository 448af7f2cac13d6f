/*
 * Shows the resident's exam report list: a single POST asks for the first page of up to 100
 * reports of type "02". The results go into a ListView through BabyBoHistoryItemAdapter. A failed
 * call, a server failure flag or an empty result hides the list and shows the no-data text
 * instead. The resident id used in the request comes from preferences, and MyApplication.isZH
 * picks which stored id is used.
 */
package com.brivevia.healthapplication.babyBo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.ResidentData_New;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class BabyBoHistoryActivity extends AppCompatActivity {
    private RelativeLayout mLlTitle;
    private LinearLayout mLlBack;
    private TextView mTxtNoData;
    private ListView mListview;
    SharedPreferencesUtils mUtils;
    List<ResidentData_New> mBabyBoBeans;
    BabyBoHistoryItemAdapter babyBoHistoryItemAdapter;
    /**
     * Stays empty only if the preference getters return nothing; it is read before setData runs in
     * onCreate.
     */
    String mResidentId = "";
    ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_bo_history);
        mLlTitle = (RelativeLayout) findViewById(R.id.ll_title);
        mLlBack = (LinearLayout) findViewById(R.id.ll_back);
        mTxtNoData = (TextView) findViewById(R.id.txt_no_data);
        mListview = (ListView) findViewById(R.id.listview);
        mUtils = new SharedPreferencesUtils(this);
        // The language flag picks between two differently stored resident ids, so the request
        // depends on which one was saved.
        if (!MyApplication.isZH) {
            mResidentId = mUtils.getmResidentId();
        } else {
            mResidentId = mUtils.getresidentId();
        }
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setData();
    }

    public void setData() {
        String mUrl = Contans.getUrl() + "/api/common/search/examining-report-exam";
        // The dialog is dismissed first thing in the callback, so every outcome clears it.
        mProgressDialog = ProgressDialog.show(BabyBoHistoryActivity.this, getResources().getString(R.string.search_data_ing), getResources().getString(R.string.please_wait));
        SearchExamReportBean mSearchExamReportBean = new SearchExamReportBean();
        mSearchExamReportBean.page = 1;
        mSearchExamReportBean.pageLimit = 100;
        mSearchExamReportBean.pageStart = 1;
        mSearchExamReportBean.residentId = mResidentId;
        mSearchExamReportBean.areaId = "46223";
        mSearchExamReportBean.areaName = "上海";
        mSearchExamReportBean.clientId = "108";
        mSearchExamReportBean.clientName = "APP";
        mSearchExamReportBean.projectId = "100";
        mSearchExamReportBean.projectName = "示例机构";
        mSearchExamReportBean.serviceCenterId = "101";
        mSearchExamReportBean.serviceCenterName = "示例机构";
        mSearchExamReportBean.tradeId = "100";
        mSearchExamReportBean.tradeName = "企业";
        mSearchExamReportBean.typeId = "02";
        HttpsUtils.returnBeanFromWeb_post(mUrl, mSearchExamReportBean, new HttpsUtils.OnResultFromWebImpl() {
            @Override
            public void onResult(String className, final IBean bean) {
                super.onResult(className, bean);
                // The response is handled on the UI thread because it changes views and shows
                // toasts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        // A null bean is reported as a connection failure, while a false isSuccess
                        // below is reported as a data failure; both show the no-data text.
                        if (bean == null) {
                            mListview.setVisibility(View.GONE);
                            mTxtNoData.setVisibility(View.VISIBLE);
                            Toast.makeText(BabyBoHistoryActivity.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SearchExamReportBean mSearchExamReportBean = (SearchExamReportBean) bean;
                        if (!mSearchExamReportBean.isSuccess) {
                            mListview.setVisibility(View.GONE);
                            mTxtNoData.setVisibility(View.VISIBLE);
                            Toast.makeText(BabyBoHistoryActivity.this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A null or empty result list shows the no-data text with no toast.
                        if (mSearchExamReportBean.resultBean != null && mSearchExamReportBean.resultBean.size() > 0) {
                            mListview.setVisibility(View.VISIBLE);
                            mTxtNoData.setVisibility(View.GONE);
                            // The adapter gets a new list holding the result's entries, and it is
                            // replaced on each load.
                            mBabyBoBeans = new ArrayList<>();
                            mBabyBoBeans.addAll(mSearchExamReportBean.resultBean);
                            babyBoHistoryItemAdapter = new BabyBoHistoryItemAdapter(BabyBoHistoryActivity.this, mBabyBoBeans);
                            mListview.setAdapter(babyBoHistoryItemAdapter);
                        } else {
                            mListview.setVisibility(View.GONE);
                            mTxtNoData.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }
}
