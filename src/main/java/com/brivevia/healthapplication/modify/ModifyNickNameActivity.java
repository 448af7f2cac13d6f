/*
 * Edits the user's nickname on its own screen and syncs it to the server. onCreate inflates the
 * views and prefills the text box with the stored nickname. Pressing the amend button first runs
 * checkoutData, and only if that passes does it call Modify_Nick_Name. That method posts a full
 * resident record, with the name taken from the text box and all other fields from preferences and
 * application-wide values. After a successful reply, the nickname is saved locally and the home
 * screen is opened.
 */
package com.brivevia.healthapplication.modify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.HomeActivity;
import com.brivevia.healthapplication.bean.LoginBean;
import com.brivevia.healthapplication.bean.RegisterBean;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

public class ModifyNickNameActivity extends AppCompatActivity {

    private RelativeLayout mRlback;
    private Button mBtnAmend;
    private EditText mEdName;
    LoginBean loginBean;
    ProgressDialog mProgressDialog;
    /**
     * This helper is created in onCreate and created again in Modify_Nick_Name. The success
     * callback uses whichever instance was assigned last.
     */
    SharedPreferencesUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick_name);
        initView();
        // initView must run first so that mEdName exists before it is prefilled.
        utils = new SharedPreferencesUtils(this);
        // When no nickname is stored, the box keeps the layout's default text.
        if (utils.getUserNickname() != null) {
            mEdName.setText(utils.getUserNickname());
        }
    }

    private void initView() {
        mRlback = findViewById(R.id.rl_back);
        mBtnAmend = findViewById(R.id.btn_amend);
        mEdName = findViewById(R.id.ed_name);
        //点击事件
        mBtnAmend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //用户名非空验证
                if (checkoutData()) {
                    Modify_Nick_Name();

                }

            }
        });

        // The back bar simply closes the screen, dropping any unsaved edit.
        mRlback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在此完成返回界面的功能,调用finish()方法即可
                finish();
            }
        });
    }

    //修改昵称
    public void Modify_Nick_Name (){
        // The progress dialog blocks the screen until the callback dismisses it.
        mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.change_data_ing),
                getResources().getString(R.string.please_wait));
        // The sync endpoint replaces the whole record, so sex, birthday and phone are resent from
        // preferences unchanged.
        String url = Contans.getUrl() +"/api/common/sync/resident-info";
        utils = new SharedPreferencesUtils(this);
        RegisterBean requestBean = new RegisterBean();
        // The name is sent exactly as typed, with no trimming. For example, "  Tom " is sent with
        // its spaces.
        requestBean.name = mEdName.getText().toString(); // 用户名
        requestBean.sexId = utils.getSexId(); // 性别代码
        requestBean.sexName = utils.getSex(); // 性别
        requestBean.birthday = utils.getDateofbirth(); // 生日
        requestBean.mobilePhone = utils.getTellNumber(); //手机号
        // The phone number is reused as the user id, as in the other profile edits.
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
                // The network result is moved to the UI thread before the dialog, Toast or
                // activity calls.
                ModifyNickNameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        // A null reply counts as a connection failure. The screen stays open, so
                        // the user can retry.
                        if (bean == null) {
                            Toast.makeText(ModifyNickNameActivity.this, getResources().getText(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                            return ;
                        }

                        final RegisterBean bean1 = (RegisterBean) bean;
                        // A reply that reports failure shows the server's message, and the local
                        // nickname is left as it was.
                        if (!bean1.isSuccess) {
                            Toast.makeText(ModifyNickNameActivity.this, bean1.msg, Toast.LENGTH_SHORT).show();

                        } else {

                            if (bean1.isSuccess) {
                                Toast.makeText(ModifyNickNameActivity.this, getResources().getString(R.string.modify_successfully), Toast.LENGTH_SHORT).show();
                                // The text box is read again here rather than reusing the sent
                                // value. Any edit typed while waiting would be saved.
                                utils.setUserNickname(mEdName.getText().toString());
                                // The home screen is opened and this screen finished, so Back does
                                // not return here.
                                startActivity(new Intent(ModifyNickNameActivity.this, HomeActivity.class)); //进入HomeActivity界面
                                finish();

                            }
                        }
                    }
                });
            }
        });
    }






    private boolean checkoutData(){
        // TextUtils.isEmpty rejects only a zero-length string. A name of "  " is not empty, so it
        // passes and is sent.
        if (TextUtils.isEmpty(mEdName.getText().toString())){
            Toast.makeText(this,"修改用户名不能为空！",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;

    }

}
