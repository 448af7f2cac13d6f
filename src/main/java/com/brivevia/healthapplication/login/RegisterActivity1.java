/*
 * Drives a registration screen that checks a mobile number, requests a six-digit SMS code, and
 * creates a resident account once the typed code matches. Tapping the code button validates the
 * phone, generates the code, posts it to the SMS endpoint and starts a 120-second countdown. A
 * Timer thread sends ticks to the Handler `hd`, which updates the button label on the UI thread.
 * Tapping register validates the form and compares the typed code with the stored `code`. It then
 * chains two posts: a resident-info search by phone, then, if no record exists, a create request.
 * On success it opens the login screen.
 */
package com.brivevia.healthapplication.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.BaseActivity;
import com.brivevia.healthapplication.bean.RegisterBean;
import com.brivevia.healthapplication.bean.ResidentinfoBean;
import com.brivevia.healthapplication.bean.Verification_SmsBean;
import com.brivevia.healthapplication.utils.CalendarText;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.DateTimeUtil;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.RadioButtonGroup_Flexbox;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity1 extends BaseActivity {
    private static final String TAG = "RegisterActivity";
    /**
     * The timer sends TIME before decrementing it as msg.what, so a value of 1 marks the last
     * tick. When TIME was 1, what is 1 and TIME has become 0.
     */
    private static final int CODE_REPEAT = 1;
    EditText register_usre;
    EditText register_iphone;
    EditText register_code;
    EditText register_password;
    EditText register_ok_password;
    RadioButtonGroup_Flexbox flexboxLayout_radionbutton;
    CalendarText ct_birthday;
    RelativeLayout tv_zhuce;
    TextView tv_code;
    TextView txt_ljzc;
    /**
     * Holds the last generated code. It stays 0 until one is sent, and generated codes are never
     * below 100000, so 0 cannot match a real code.
     */
    int code = 0;
    /**
     * Both lists are reused for every SMS request and cleared before each fill.
     */
    List<String> phoneNumbers = new ArrayList<>();
    List<String> params = new ArrayList<>();
    Verification_SmsBean bean;
    RegisterBean beans;
    ResidentinfoBean residentinfoBean;
    String registercode;
    private Timer tm;
    private TimerTask tt;
    /**
     * Countdown in seconds. The timer thread decrements it, and the handler reads it and resets it
     * to 120 when the countdown ends.
     */
    private int TIME = 120;

    /**
     * Initial tick handler. CountDown replaces it with one of identical logic, and the TimerTask
     * reads the field on every tick, so it always posts to the current handler.
     */
    Handler hd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CODE_REPEAT) {
                tv_code.setClickable(true);
                tm.cancel();
                tt.cancel();
                TIME = 120;
                tv_code.setText(getResources().getText(R.string.register_Get_VerifficationCode));
            } else {
                tv_code.setText(TIME + "s");
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout1);
        viewInit();
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        // Drops queued tick messages so no label update runs after the activity is gone.
        hd.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void viewInit() {
        register_usre = (EditText) findViewById(R.id.register_usre);
        register_iphone = (EditText) findViewById(R.id.register_iphone);

        register_code = (EditText) findViewById(R.id.register_code);
        register_password = (EditText) findViewById(R.id.register_password);
        register_ok_password = (EditText) findViewById(R.id.register_ok_password);

        flexboxLayout_radionbutton = (RadioButtonGroup_Flexbox) findViewById(R.id.flexboxLayout_radionbutton);
        ct_birthday = (CalendarText) findViewById(R.id.ct_birthday);

        tv_zhuce = (RelativeLayout) findViewById(R.id.tv_zhuce);
        tv_code = (TextView) findViewById(R.id.tv_code);
        txt_ljzc = (TextView) findViewById(R.id.txt_ljzc);

    }

    /**
     * Returns true only if the number has 11 characters and passes
     * RegisterActivity.isMobileNumberValid. Each failure sets an error on the field.
     */
    public boolean checkPhoneInput() {
        boolean isOk = true;

        String mobile = register_iphone.getText().toString();
        if (mobile.length() != 11) {
            register_iphone.setError(getString(R.string.number_valid));
            isOk = false;
        }
        // Skipped for empty input, which the length check already rejects. When both checks fail,
        // this message replaces the length message. The language follows MyApplication.isZH.
        if (!TextUtils.isEmpty(mobile) && !RegisterActivity.isMobileNumberValid(mobile)) {
            register_iphone.setError(MyApplication.isZH ? "手机号码格式有误，请确认后再次填写" : "The mobile phone number is not valid. Please re-try!");
            isOk = false;
        }

        return isOk;
    }

    /**
     * Validates the code, password and confirmation fields, setting an error on each field that
     * fails. It also stores the code text in registercode, which the register branch parses after
     * this returns true.
     */
    public boolean setZhuCe() {
        boolean b = true;
        registercode = register_code.getText().toString();
        String userpassword = register_password.getText().toString();
        String userok_password = register_ok_password.getText().toString();
        if (TextUtils.isEmpty(registercode) && "".equals(registercode)) {
            register_code.setError(getString(R.string.number_code));
            b = false;
        }

        if (TextUtils.isEmpty(userpassword) && "".equals(userpassword)) {
            register_password.setError(getString(R.string.number_password));
            b = false;
        }

        // Uses an exact, case-sensitive comparison, so an empty confirmation fails against any
        // non-empty password.
        if (!userpassword.equals(userok_password)) {
            register_ok_password.setError(getString(R.string.number_password1));
            b = false;
        }

        return b;
    }

    /**
     * Dispatches by view id: the send-code button, the register button, and the link back to
     * login.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_code:
                // 判断手机号是否正确
                    if (checkPhoneInput()) {
                        // Every callback branch below dismisses this dialog, including a null
                        // response.
                        final ProgressDialog progressDialog = ProgressDialog.show(RegisterActivity1.this, getResources().getString(R.string.sending1), getResources().getText(R.string.please_wait));
                        // 调用倒计时方法
                        CountDown();
                        //请求验证码
                        params.clear();
                        // nextInt(900000) yields 0 to 899999, so adding 100000 gives a six-digit
                        // code from 100000 to 999999.
                        phoneNumbers.clear();
                        int code1 = new SecureRandom().nextInt(900000) + 100000;
                        params.add(String.valueOf(code1));
                        // The generated code and the literal "2" are the template parameters sent
                        // with the number. The nation code is fixed at 86.
                        params.add("2");
                        phoneNumbers.add(register_iphone.getText().toString());
                        bean = new Verification_SmsBean();
                        bean.nationCode = "86";
                        bean.phoneNumbers = phoneNumbers;
                        bean.params = params;
                        final String url1 = Contans.getUrl() + "/api/common/send/single-verification-sms";
                        // The flag is raised only for this request and cleared as soon as its
                        // callback runs.
                        HttpsUtils.sSMS = true;
                        HttpsUtils.returnBeanFromWeb_post(url1, bean, new HttpsUtils.OnResultFromWebImpl() {
                            @Override
                            public void onResult(String className, IBean bean) {
                                HttpsUtils.sSMS = false;
                                // A null bean means no parsed response arrived, and it is reported
                                // as a connection failure.
                                if (bean == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            Toast.makeText(RegisterActivity1.this, getResources().getText(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    return;
                                }

                                if (((Verification_SmsBean) bean).isSuccess) {
                                    progressDialog.dismiss();
                                }else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            Toast.makeText(RegisterActivity1.this, getResources().getText(R.string.code_request_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            }
                        });
                        // The code is stored right after the request is issued, whatever the send
                        // result. The register branch compares against this value.
                        code = code1;
                    }
                break;
            case R.id.tv_zhuce:
                if (checkPhoneInput()) {
                    if(setZhuCe()) {
                        final ProgressDialog progressDialog = ProgressDialog.show(this, getResources().getText(R.string.registering1), getResources().getText(R.string.please_wait));
                        // A typed 123456 becomes the int 123456, which is then compared with the
                        // stored code.
                        int code2 = Integer.parseInt(registercode);
                        // code为0表示尚未发送验证码
                        if (code == 0 || code != code2) {
                            // This branch is taken when no code was sent (code is 0) or the
                            // numbers differ. Registration stops before any network call.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(RegisterActivity1.this,getResources().getText(R.string.codeinput_error), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // First checks whether a resident record already exists for this phone
                        // number.
                        final String url = Contans.getUrl() + "/api/common/search/resident-info";
                        residentinfoBean = new ResidentinfoBean();
                        residentinfoBean.userId = register_iphone.getText().toString();
                        // Paging fields ask for the first page of up to 100 rows. Only the
                        // presence of resultBean is used.
                        residentinfoBean.pageStart = 1;
                        residentinfoBean.pageLimit = 100;
                        residentinfoBean.page = 1;
                        residentinfoBean.tradeId = MyApplication.tradeId;
                        residentinfoBean.tradeName = MyApplication.tradeName;
                        residentinfoBean.projectId = MyApplication.projectId;
                        residentinfoBean.projectName = MyApplication.projectName;
                        residentinfoBean.serviceCenterId = MyApplication.serviceCenterId;
                        residentinfoBean.serviceCenterName = MyApplication.serviceCenterName;
                        HttpsUtils.returnBeanFromWeb_post(url, residentinfoBean, new HttpsUtils.OnResultFromWebImpl() {
                            @Override
                        public void onResult(String className, IBean bean) {
                            // The UI work in the callback is posted to the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    if (bean == null) {
                                        Toast.makeText(RegisterActivity1.this, getResources().getText(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    ResidentinfoBean residentinfoBean = (ResidentinfoBean) bean;
                                    // A non-null resultBean is treated as an existing
                                    // registration, so no create request is sent.
                                    if (residentinfoBean.resultBean != null) {
                                        progressDialog.dismiss();
                                        Toast.makeText(RegisterActivity1.this, getResources().getText(R.string.Mobile_phone_registered), Toast.LENGTH_SHORT).show();
                                    } else {

                                        // The create request is issued only from inside the search
                                        // callback, so the two posts always run in this order.
                                        final String url = Contans.getUrl() + "/api/common/create/resident-info";
                                        beans = new RegisterBean();
                                        beans.archivingTime = DateTimeUtil.getCurrentTime2();
                                        beans.birthday = ct_birthday.getText().toString();
                                        beans.userId = register_iphone.getText().toString();
                                        beans.password = register_password.getText().toString();
                                        // Sex is sent as both the checked option's id and its
                                        // display value from the radio group.
                                        beans.sexId = flexboxLayout_radionbutton.getCheckedID();
                                        beans.sexName = flexboxLayout_radionbutton.getCheckedValue();
                                        beans.tradeId = MyApplication.tradeId;
                                        beans.tradeName = MyApplication.tradeName;
                                        beans.projectId = MyApplication.projectId;
                                        beans.projectName = MyApplication.projectName;
                                        beans.serviceCenterId = MyApplication.serviceCenterId;
                                        beans.serviceCenterName = MyApplication.serviceCenterName;
                                        beans.clientId = MyApplication.clientId;
                                        beans.clientName = MyApplication.clientName;
                                        beans.areaId = MyApplication.areaId;
                                        beans.areaName = MyApplication.areaName;
                                        HttpsUtils.returnBeanFromWeb_post(url, beans, new HttpsUtils.OnResultFromWebImpl() {
                                            @Override
                                            public void onResult(String className, final IBean bean1) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog.dismiss();
                                                        if (bean1 == null) {
                                                            Toast.makeText(RegisterActivity1.this, getResources().getText(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                                                            return;
                                                        }
                                                        RegisterBean registerBean = (RegisterBean) bean1;
                                                        // On failure the server's own message is shown and
                                                        // the screen stays open.
                                                        if (!registerBean.isSuccess) {
                                                            Toast.makeText(RegisterActivity1.this, registerBean.msg, Toast.LENGTH_SHORT).show();
                                                            return;
                                                        }
                                                        if (registerBean.isSuccess) {
                                                            Toast.makeText(RegisterActivity1.this, getResources().getString(R.string.login_was_successful1), Toast.LENGTH_SHORT).show();
                                                            Intent intent = new Intent(RegisterActivity1.this, LoginActivity1.class);
                                                            startActivity(intent);
                                                            // Cancels the countdown before finishing, so the
                                                            // timer thread stops posting ticks.
                                                            stopTimer();
                                                            finish();

                                                        }
                                                    }
                                                });

                                            }
                                        });
                                    }

                                }
                            });
                        }
                    });
                    }

                }

                break;
            case R.id.txt_ljzc:
                // The login link opens LoginActivity1 and closes this screen.
                Intent intent = new Intent(this, LoginActivity1.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 取消计时
     */
    private void stopTimer() {
        // Each timer object is cancelled and nulled only if present, so calling this twice, or
        // before any countdown, is harmless.
        if (tm != null) {
            tm.cancel();
            tm = null;
        }

        if (tt != null) {
            tt.cancel();
            tt = null;
        }
        // Sets TIME to 0, not 120, so the countdown value is left at zero.
        TIME = 0;
    }

    /**
     * 倒计时
     */
    public void CountDown() {
        // Shows the code-sent toast and disables the button until the countdown completes.
        Toast.makeText(this, getResources().getText(R.string.codesent),Toast.LENGTH_SHORT).show();
        tv_code.setClickable(false);
        tm = new Timer();
        tt = new TimerTask() {
            @Override
            public void run() {
                // With TIME at 120, the first tick sends 120 and leaves TIME at 119. The handler
                // reads TIME when it runs, so the label shows the decremented value.
                hd.sendEmptyMessage(TIME--);
            }
        };

        // The first tick fires immediately, then once per second.
        tm.schedule(tt, 0, 1000);

        // A new handler is created on the calling UI thread and replaces `hd`. Ticks already
        // queued on the old handler still run on it.
        hd = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On the final tick, both timer objects are cancelled, TIME is reset to 120 for
                // the next request, and the button is made clickable again.
                if (msg.what == CODE_REPEAT) {
                    tv_code.setClickable(true);
                    tm.cancel();
                    tt.cancel();
                    TIME = 120;
                    tv_code.setText(getResources().getText(R.string.register_Get_VerifficationCode));
                } else {
                    tv_code.setText(TIME + "s");
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes to the login screen and consumes the event. Other keys return false without
        // calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, LoginActivity1.class);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }
}
