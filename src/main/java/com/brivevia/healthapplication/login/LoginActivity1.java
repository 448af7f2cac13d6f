/*
 * Phone-number and password login. onClick validates the two fields, shows a progress dialog, and
 * posts a LoginBean carrying the credentials plus the trade, project and service-center values
 * held on MyApplication. It then branches on the reply code: "300001" stores the number and
 * resident id and opens HomeActivity, and "300011" shows a password error. Any other code, or no
 * reply at all, shows a failure toast. The other two clickable views open registration or password
 * recovery and close this screen.
 */
package com.brivevia.healthapplication.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.BaseActivity;
import com.brivevia.healthapplication.activity.HomeActivity;
import com.brivevia.healthapplication.bean.LoginBean;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

public class LoginActivity1 extends BaseActivity {

    private static final String TAG = "LoginActivity1";
    /**
     * Views bound once by initView, which onCreate calls; every later access relies on that
     * binding.
     */
    TextView txt_zc, txt_ljzc, register_usre, register_password;
    RelativeLayout tv_login;
    Intent intent;
    LoginBean loginBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login1);
        initView();
    }

    public void initView() {
        txt_zc = (TextView) findViewById(R.id.txt_zc);
        txt_ljzc = (TextView) findViewById(R.id.txt_ljzc);
        register_usre = (TextView) findViewById(R.id.register_usre);
        register_password = (TextView) findViewById(R.id.register_password);
        tv_login = (RelativeLayout) findViewById(R.id.tv_login);
    }

    /**
     * Checks every rule instead of stopping at the first, so each failing field gets its error
     * mark; when both the length and the pattern fail, the pattern message set later is the one
     * shown. For example "1381234567" (10 digits) fails both, while "13812345678" passes both.
     */
    public boolean checkLoginInput() {
        boolean isOK = true;
        String tellnumber = register_usre.getText().toString();
        String passd = register_password.getText().toString();
        if (tellnumber.length() != 11) {
            register_usre.setError(getString(R.string.number_valid));
            isOK = false;
        }
        if (!TextUtils.isEmpty(tellnumber)) {
            if (!RegisterActivity.isMobileNumberValid(tellnumber)) {
                register_usre.setError(MyApplication.isZH ? "手机号码格式有误，请确认后再次填写" : "The mobile phone number is not valid. Please re-try!");


                isOK = false;
            }
        }
        // Both tests are true only for an empty password, so only an empty field is rejected here.
        if (TextUtils.isEmpty(passd) && "".equals(passd)) {
            register_password.setError(getString(R.string.number_password));
            isOK = false;
        }
        return isOK;
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_zc:
                intent = new Intent(LoginActivity1.this, RegisterActivity1.class);
                startActivity(intent);
                // Each navigation finishes this screen, so Back from the opened screen does not
                // return here.
                finish();
                break;
            case R.id.txt_ljzc:
                intent = new Intent(LoginActivity1.this, ForgetPasswordActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_login:
                if (checkLoginInput()) {

                    // The dialog is final so the callback can dismiss it on every branch.
                    final ProgressDialog progressDialog = ProgressDialog.show(this, getResources().getText(R.string.Logging_in),
                            getResources().getText(R.string.please_wait));
                    loginBean = new LoginBean();
                    loginBean.userId = register_usre.getText().toString();
                    loginBean.password = register_password.getText().toString();
                    // Besides the credentials, the request carries the organization values held in
                    // MyApplication's static fields.
                    loginBean.tradeId = MyApplication.tradeId;
                    loginBean.tradeName = MyApplication.tradeName;
                    loginBean.projectId = MyApplication.projectId;
                    loginBean.projectName = MyApplication.projectName;
                    loginBean.serviceCenterId = MyApplication.serviceCenterId;
                    loginBean.serviceCenterName = MyApplication.serviceCenterName;
                    // Contans.getUrl() supplies the server base, and the endpoint path is appended
                    // to it.
                    String toService = Contans.getUrl() + "/api/common/resident-login";
                    HttpsUtils.returnBeanFromWeb_post(toService, loginBean,
                            new HttpsUtils.OnResultFromWebImpl() {
                                @Override
                                public void onResult(String className, IBean bean) {

                                    BleLog.e("data", "LoginBean: " + className + "--" + "bean: " + bean);
                                    // A null bean is treated as a failed connection, and the
                                    // return keeps the cast below from running.
                                    if (bean == null) {
                                        // Dismissal and toasts go through runOnUiThread so they
                                        // run on the main thread whatever thread delivers
                                        // onResult.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                Toast.makeText(LoginActivity1.this, getResources().getText(R.string.connection_failed), Toast.LENGTH_SHORT).show();

                                            }
                                        });
                                        return;
                                    }
                                    // The reply is read as a LoginBean, and its code string
                                    // decides which of the three branches runs.
                                    LoginBean loginBean = (LoginBean) bean;
                                    if ("300001".equals(loginBean.code)) {
                                        SharedPreferencesUtils sp = new SharedPreferencesUtils(LoginActivity1.this);
                                        sp.setTellNumber(register_usre.getText().toString());
                                        BleLog.e(TAG, "onResult: " + loginBean.resultBean.residentId);
                                        // The resident id is saved next to the phone number so
                                        // later screens can read both from SharedPreferences.
                                        sp.setresidentId(loginBean.resultBean.residentId);
                                        startActivity(new Intent(LoginActivity1.this, HomeActivity.class));
                                        progressDialog.dismiss();
                                        finish();
                                    } else if ("300011".equals(loginBean.code)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                Toast.makeText(LoginActivity1.this, getResources().getText(R.string.Password_Input_Error), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                Toast.makeText(LoginActivity1.this, getResources().getText(R.string.does_not_exist), Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    }
                                }

                            });

                }
                break;
        }
    }
}
