/*
 * Invalidates the resident's account on the server after the user confirms in a dialog shown over
 * the profile screen. The constructor inflates the layout and wires the buttons. OK closes the
 * dialog and calls Logout_Data, which posts only the stored resident id. The callback then moves
 * to the UI thread and either reports the failure or, on success, clears local state and sends the
 * user to the login screen. Unlike the clear dialog, no check runs before the request is sent.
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
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.UserInfoActivity;
import com.brivevia.healthapplication.bean.LogoutBean;
import com.brivevia.healthapplication.login.LoginActivity1;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

//用于注销用户的弹出框
public class LogoutDialogActivity extends Dialog {
    private Button mBtnOk, mBtnCancel;
    ProgressDialog mProgressDialog;
    /**
     * This is the launching UserInfoActivity. The constructor casts to it, and the success path
     * finishes it.
     */
    UserInfoActivity mContext;
    SharedPreferencesUtils utils;

    public LogoutDialogActivity(@NonNull Context context) {
        super(context, R.style.MyDialog);
        // Opening this dialog from any other kind of context makes the cast throw
        // ClassCastException.
        mContext = (UserInfoActivity) context;
        initview(context);
    }

    private void initview(Context context) {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.activity_logout_dialog,
                null);
        // Touching outside the dialog dismisses it without sending anything.
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The whole window is drawn at 90% opacity.
        params.alpha = 0.9f;
        this.getWindow().setAttributes(params);
        this.setContentView(view);
        // The button lookups depend on the content view having been set just before.
        findViews();
    }

    private void findViews() {
        mBtnOk = findViewById(R.id.btn_ok);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog closes first. The ProgressDialog shown by Logout_Data
                // then stands in for it while the request runs.
                dismiss();
                Logout_Data();


            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
    //注销用户
    public void Logout_Data() {
        mProgressDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.logout_data_ing),
                mContext.getResources().getString(R.string.please_wait));
        String url = Contans.getUrl() + "/api/common/invalidate/resident-info";
        // A fresh preferences helper is created per call. The success path later uses this same
        // instance to clear stored data.
        utils = new SharedPreferencesUtils(mContext);
        LogoutBean requestBean = new LogoutBean();
        // The request carries only the resident id. The server is expected to identify the account
        // from it alone.
        requestBean.residentId = utils.getresidentId();


        HttpsUtils.returnBeanFromWeb_post(url, requestBean, new HttpsUtils.OnResultFromWebImpl() {

            @Override
            public void onResult(String className, IBean bean) {
                // The network callback switches to the UI thread before any dialog or Toast call.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is dismissed first on every outcome, so it never
                        // outlives the request.
                        mProgressDialog.dismiss();
                        // A null result means the request got no usable reply, so the user is told
                        // the connection failed and stays logged in.
                        if (bean == null) {
                            Toast.makeText(mContext, mContext.getResources().getText(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                            dismiss();
                            return;
                        }

                        // The cast assumes the reply for this endpoint is a LogoutBean.
                        final LogoutBean bean1 = (LogoutBean) bean;
                        if (!bean1.isSuccess) {
                            // The server's own message is shown as-is when it reports failure.
                            Toast.makeText(mContext, bean1.msg, Toast.LENGTH_SHORT).show();
                            dismiss();

                        } else {
                            // On success, after one second, preferences are wiped, the login
                            // screen is opened, and all tracked activities and the profile are finished. The
                            // Handler belongs to the main thread because it is created inside the
                            // UI-thread runnable.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.modify_successfully), Toast.LENGTH_SHORT).show();
                                    utils.clear();
                                    mProgressDialog.dismiss();
                                    mContext.startActivity(new Intent(mContext, LoginActivity1.class));
                                    ActivityManager.getInstance().finishAllActivities();
                                    mContext.finish();

                                }
                            }, 1000);
                        }
                    }
                });
            }
        });
    }


}
