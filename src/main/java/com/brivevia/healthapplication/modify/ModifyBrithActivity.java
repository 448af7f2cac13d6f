/*
 * Edits the user's birthday on its own screen and saves it to the server, then locally. onCreate
 * inflates the views and prefills the date field from preferences. Pressing the amend button calls
 * Modify_Brith. That method builds a full resident record, taking the new birthday from the date
 * field and every other field from stored preferences or application-wide values, and posts it.
 * Only after a successful reply is the new birthday written to preferences and the home screen
 * opened.
 */
package com.brivevia.healthapplication.modify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.HomeActivity;
import com.brivevia.healthapplication.activity.UserInfoActivity;
import com.brivevia.healthapplication.bean.RegisterBean;
import com.brivevia.healthapplication.utils.CalendarText;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

public class ModifyBrithActivity extends AppCompatActivity {

    private RelativeLayout mRlback;
    private Button mBtnAmend;
    ProgressDialog mProgressDialog;
    SharedPreferencesUtils utils;
    /**
     * Holds the date the user picks. Its text is read twice, once for the request and once for
     * saving after success.
     */
    CalendarText ct_birthday;
    UserInfoActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_brith);
        initView();

        // The preferences helper is created after initView, so ct_birthday already exists when it
        // is filled.
        utils = new SharedPreferencesUtils(this);
        // The birthday field is prefilled only when a stored nickname exists. Otherwise it keeps
        // the layout's default text.
        if (utils.getUserNickname() != null) {
            ct_birthday.setText(utils.getDateofbirth());
        }
    }

    private void initView() {
        ct_birthday = findViewById(R.id.ct_birthday);
        mRlback = findViewById(R.id.rl_back);
        mBtnAmend = findViewById(R.id.btn_amend);
        mBtnAmend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Modify_Brith();
            }
        });

        // The back bar closes the screen without saving anything.
        mRlback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    //修改生日
    public void Modify_Brith (){
        // The progress dialog stays up until the callback dismisses it on the UI thread.
        mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.change_data_ing),
                getResources().getString(R.string.please_wait));
        // The sync endpoint takes a complete record, so unchanged fields must be resent with their
        // current stored values.
        String url = Contans.getUrl() +"/api/common/sync/resident-info";
        utils = new SharedPreferencesUtils(this);
        RegisterBean requestBean = new RegisterBean();
        requestBean.name = utils.getUserNickname(); // 用户名
        requestBean.sexId = utils.getSexId(); // 性别代码
        requestBean.sexName = utils.getSex(); // 性别
        // This is the only field taken from the screen. The name, sex and phone come from
        // preferences, so they are resent unchanged.
        requestBean.birthday = ct_birthday.getText().toString(); // 生日
        requestBean.mobilePhone = utils.getTellNumber(); //手机号
        // The phone number doubles as the user id, matching the other sync requests.
        requestBean.userId = utils.getTellNumber(); // 用户id
        requestBean.enable = "1"; //是否生效，默认有效 1
        requestBean.tradeId = MyApplication.tradeId; // 所属行业代码
        requestBean.tradeName = MyApplication.tradeName; // 所属行业名称
        requestBean.projectId = MyApplication.projectId; // 合同工程项目代码
        requestBean.projectName = MyApplication.projectName; // 合同工程项目名称
        requestBean.serviceCenterId = MyApplication.serviceCenterId;// 服务中心ID
        requestBean.serviceCenterName = MyApplication.serviceCenterName;// 服务中心名称
        requestBean.clientId = MyApplication.clientId;
        requestBean.clientName = MyApplication.clientName;
        requestBean.areaId = MyApplication.areaId;
        requestBean.areaName = MyApplication.areaName;

        HttpsUtils.returnBeanFromWeb_post(url, requestBean, new HttpsUtils.OnResultFromWebImpl() {

            @Override
            public void onResult( String className, IBean bean) {
                // Switching to the UI thread is needed because the callback updates dialogs,
                // Toasts and activities.
                ModifyBrithActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        // On a null reply the screen stays open, so the user can retry with the
                        // same date.
                        if (bean == null) {
                            Toast.makeText(ModifyBrithActivity.this, getResources().getText(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                            return ;
                        }

                        final RegisterBean bean1 = (RegisterBean) bean;
                        // On a server-reported failure the message is shown, and nothing is saved
                        // locally.
                        if (!bean1.isSuccess) {
                            Toast.makeText(ModifyBrithActivity.this, bean1.msg, Toast.LENGTH_SHORT).show();

                        } else {

                            if (bean1.isSuccess) {
                                Toast.makeText(ModifyBrithActivity.this, getResources().getString(R.string.modify_successfully), Toast.LENGTH_SHORT).show();
                                // Preferences are updated only after the server has accepted the
                                // change, so the stored birthday matches what was synced.
                                utils.setDateofbirth(ct_birthday.getText().toString()); //存储修改的生日
                                // Home is started and this screen finished, so Back from home does
                                // not return to the editor.
                                startActivity(new Intent(ModifyBrithActivity.this, HomeActivity.class)); //进入HomeActivity界面
                                finish();
                            }
                        }
                    }
                });
            }
        });
    }
}
