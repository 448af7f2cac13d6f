/*
 * Resets the resident's profile to placeholder values after the user confirms in a dialog shown
 * over the profile screen. The constructor inflates the layout and wires the OK and Cancel
 * buttons. OK closes the dialog, asks CheckData whether the profile already holds the
 * placeholders, and only if it does not, calls Clear_Data to post the reset record to the server.
 * On a successful reply, local preferences are wiped and every tracked activity is finished so the
 * user lands on the login screen.
 */
package com.brivevia.healthapplication.modify;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.brivevia.healthapplication.ActivityManager;
import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.UserInfoActivity;
import com.brivevia.healthapplication.bean.RegisterBean;
import com.brivevia.healthapplication.login.LoginActivity1;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

//用于清空个人信息的弹出框
public class ClearDialogActivity extends Dialog {
    private final String TAG = "ClearDialogActivity";
    private Button mBtnOk, mBtnCancel;
    ProgressDialog mProgressDialog;
    /**
     * Must be the launching UserInfoActivity. CheckData reads its on-screen fields, and the
     * success path finishes it.
     */
    UserInfoActivity mContext;
    SharedPreferencesUtils utils;

    public ClearDialogActivity(@NonNull Context context) {
        super(context, R.style.MyDialog);
        // The cast throws ClassCastException if the dialog is opened from any other kind of
        // context.
        mContext = (UserInfoActivity) context;
        initview(context);
    }

    private void initview(Context context) {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.activity_clear_dialog,
                null);
        // Tapping outside the dialog cancels it, which has the same effect as the Cancel button.
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // An alpha of 0.9 makes the whole dialog window slightly see-through.
        params.alpha = 0.9f;
        this.getWindow().setAttributes(params);
        this.setContentView(view);
        // This must come after setContentView, because findViewById searches the content view that
        // was just set.
        findViews();
    }

    private void findViews() {
        mBtnOk = findViewById(R.id.btn_ok);
        mBtnCancel = findViewById(R.id.btn_cancel);

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the check runs, so it disappears even when CheckData
                // refuses the clear.
                dismiss();
                if (CheckData()){
                    Clear_Data();
                }
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
    //清空数据
    public void Clear_Data() {
        mProgressDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.clear_data_ing),
                mContext.getResources().getString(R.string.please_wait));
        // This is the same sync endpoint the nickname and birthday screens use, so a full record
        // is sent rather than only the changed fields.
        String url = Contans.getUrl() +"/api/common/sync/resident-info";
        utils = new SharedPreferencesUtils(mContext);
        RegisterBean requestBean = new RegisterBean();
        // These placeholder strings must match the ones CheckData compares against, or a repeat
        // clear would no longer be detected.
        requestBean.name = "未命名"; // 用户名
        requestBean.sexId = "04"; // 性别代码
        requestBean.sexName = "未说明";// 性别
        requestBean.birthday = "0001-01-01"; // 生日
        // The stored phone number is sent as both the mobile number and the user id.
        requestBean.mobilePhone = utils.getTellNumber(); //手机号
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
            public void onResult(String className, IBean bean) {
                // The result is handed to the UI thread before any Toast or dialog is touched.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        // A null bean is treated as a connection failure, and no local data is
                        // cleared.
                        if (bean == null) {
                            Toast.makeText(mContext, mContext.getResources().getText(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                            dismiss();
                            return;
                        }

                        // The cast relies on the response for this request being a RegisterBean.
                        final RegisterBean bean1 = (RegisterBean) bean;
                        if (!bean1.isSuccess) {
                            Toast.makeText(mContext, bean1.msg, Toast.LENGTH_SHORT).show();
                            dismiss();
                        } else {

                            if (bean1.isSuccess) {
                                // The Handler is created inside the UI-thread runnable, so the
                                // delayed work also runs on the main thread, 1000 ms later.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.modify_successfully), Toast.LENGTH_SHORT).show();
                                        // Local preferences are wiped only after the server has
                                        // confirmed the reset.
                                        utils.clear();
                                        mProgressDialog.dismiss();
                                        mContext.startActivity(new Intent(mContext, LoginActivity1.class));
                                        // The tracked activities are finished after the login
                                        // screen is started, so the login screen is left as the
                                        // visible task.
                                        ActivityManager.getInstance().finishAllActivities();
                                        mContext.finish();

                                    }
                                }, 1000);
                            }
                        }
                    }
                });
            }



        });
    }

    public boolean CheckData(){


        // Returns false only when all three profile fields show the placeholders. For example, a
        // nickname of "未命名" with a real birthday still allows clearing.
        if (mContext.nickName.getText().equals("未命名")
                && mContext.userinfosex.getText().equals("未说明")
                && mContext.userinfodateofbirth.getText().equals("0001-01-01") ){

            Toast.makeText(mContext, "不可重复清空", Toast.LENGTH_LONG).show();

            return false;} else return true;


    }
}
