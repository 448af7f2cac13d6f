/*
 * Lets the user pick a sex option, sends the whole resident profile to the server, and saves the
 * choice locally once the server accepts it. onCreate inflates the layout, wires the back and
 * confirm buttons, and preselects the stored sex. Confirm shows a blocking progress dialog, builds
 * a RegisterBean from stored preferences, the current radio selection and static MyApplication
 * fields, then posts it. The callback moves to the UI thread, dismisses the dialog, and on success
 * stores the new sex and opens HomeActivity. The dialog and preferences fields are shared between
 * the request and its callback.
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
import com.brivevia.healthapplication.bean.RegisterBean;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.RadioButtonGroup_Flexbox;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

public class ModifySexActivity extends AppCompatActivity {

    private RelativeLayout mRlBack;
    private Button mBtnOK;
    RadioButtonGroup_Flexbox flexboxLayout_radionbutton;
    ProgressDialog mProgressDialog;
    SharedPreferencesUtils utils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_sex);
        initView();
        // The helper is created after initView, so the radio group already exists when the stored
        // sex id is applied to it.
        utils=new SharedPreferencesUtils(this);
        // Preselection depends on a stored nickname, not on the sex id itself, so a stored sex id
        // is ignored when no nickname is stored.
        if (utils.getUserNickname()!=null){
            flexboxLayout_radionbutton.setChecedkByIDString(utils.getSexId());
        }
    }

    private void initView() {
        mRlBack= (RelativeLayout) findViewById(R.id.rl_back);
        mBtnOK= (Button) findViewById(R.id.btn_amend);
        flexboxLayout_radionbutton=(RadioButtonGroup_Flexbox) findViewById(R.id.flexboxLayout_radionbutton);
        mRlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Modify_Sex();
            }
        });
    }
    public void Modify_Sex() {
        // The dialog is kept in a field so the asynchronous callback can dismiss it; each confirm
        // tap replaces the reference.
        mProgressDialog = ProgressDialog.show(ModifySexActivity.this,
                this.getResources().getString(R.string.change_data_ing),
                this.getResources().getString(R.string.please_wait));
        // 请求url
        String url = Contans.getUrl() + "/api/common/sync/resident-info";
        // This replaces the helper made in onCreate, and the callback later uses this new
        // instance.
        utils=new SharedPreferencesUtils(this);
        // 参数
        RegisterBean registerBean=new RegisterBean();
        // Every field except sex is filled from stored values, so the request resends the rest of
        // the profile unchanged.
        registerBean.name=utils.getUserNickname();
        registerBean.birthday=utils.getDateofbirth();
        registerBean.mobilePhone=utils.getTellNumber();
        // userId gets the same stored phone number as mobilePhone.
        registerBean.userId=utils.getTellNumber();
        registerBean.enable="1";
        // Sex id and name come from the live selection, not from preferences, so the server
        // receives the new choice before it is saved locally.
        registerBean.sexId=flexboxLayout_radionbutton.getCheckedID();
        registerBean.sexName=flexboxLayout_radionbutton.getCheckedValue();


        // These organisation fields are read from static MyApplication fields at the moment of the
        // request.
        registerBean.tradeId= MyApplication.tradeId;
        registerBean.tradeName= MyApplication.tradeName;
        registerBean.projectId= MyApplication.projectId;
        registerBean.projectName= MyApplication.projectName;
        registerBean.serviceCenterId= MyApplication.serviceCenterId;
        registerBean.serviceCenterName= MyApplication.serviceCenterName;
        registerBean.clientId= MyApplication.clientId;
        registerBean.clientName= MyApplication.clientName;
        registerBean.areaId= MyApplication.areaId;
        registerBean.areaName= MyApplication.areaName;

        HttpsUtils.returnBeanFromWeb_post(url, registerBean, new HttpsUtils.OnResultFromWebImpl() {
            @Override
            public void onResult(String className, final IBean baseBean) {
                // The result is posted to the UI thread because it touches the dialog, toasts and
                // activity navigation.
                ModifySexActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 当提交成功时执行，直接跳转首页HomeActivity
                        // 当提交失败时执行，提示用户
                        mProgressDialog.dismiss();

                        // A null bean is treated as a connection failure; the screen stays open so
                        // the user can retry.
                        if (baseBean == null) {

                            Toast.makeText(ModifySexActivity.this,ModifySexActivity.this.getResources().getText(R.string.connection_failed),Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The cast assumes the helper returns a RegisterBean for this request.
                        RegisterBean resultBean = (RegisterBean) baseBean;
                        if (!resultBean.isSuccess) {
                            // On a rejected request the server's own message is shown.
                            Toast.makeText(ModifySexActivity.this,resultBean.msg,Toast.LENGTH_SHORT).show();
                            return;
                        } else if (resultBean.isSuccess) {
                            Toast.makeText(ModifySexActivity.this,ModifySexActivity.this.getResources().getString(R.string.modify_successfully),Toast.LENGTH_SHORT).show();
                            // Preferences change only after the server confirms, and the selection
                            // is read again here.
                            utils.setSexId(flexboxLayout_radionbutton.getCheckedID());
                            utils.setSex(flexboxLayout_radionbutton.getCheckedValue());
                            // HomeActivity is started and this screen is finished, so pressing
                            // back does not return to it.
                            ModifySexActivity.this.startActivity(new Intent(ModifySexActivity.this,HomeActivity.class));
                            ModifySexActivity.this.finish();
                        }
                    }
                });
            }
        });
    }
}
