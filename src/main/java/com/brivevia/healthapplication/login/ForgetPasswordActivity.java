/*
 * Lets a registered user reset their password with a six-digit SMS code. Pressing tv_code checks
 * the phone number and asks the server whether a resident exists for it. Only then does it
 * generate a random code, store it in code and ask the server to send it by SMS; after a
 * successful send, a 120-second countdown disables the button. Pressing tv_zhuce checks the phone
 * number, the code and both password fields, compares the entered code with the stored one and
 * posts the new password; on success it returns to LoginActivity1. Network callbacks route every
 * UI change through runOnUiThread, and the timer, its task and the handler share the TIME counter.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.BaseActivity;
import com.brivevia.healthapplication.bean.ResidentPasswordBean;
import com.brivevia.healthapplication.bean.ResidentinfoBean;
import com.brivevia.healthapplication.bean.Verification_SmsBean;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//用户忘记密码时候从登录页面跳到的界面。
public class ForgetPasswordActivity extends BaseActivity{

    /**
     * Its text is the phone number, used as the user id for the lookup and the password change,
     * and as the SMS recipient.
     */
    TextView register_iphone;//手机号码
    /**
     * Recipient list for the SMS request; cleared and refilled with one number each time a code is
     * requested.
     */
    List<String> phoneNumbers = new ArrayList<String>();  //存储手机号码

    TextView register_code;//验证码
    /**
     * SMS parameters: the generated code followed by the fixed value "2".
     */
    List<String> params = new ArrayList<String>();//存储验证码

    TextView register_password;//密码
    TextView register_ok_password;//确定密码

    //注册按钮tv_zhuce（relatlayout）
    RelativeLayout tv_zhuce;

    /**
     * Code text last read by setZhuCe; onClick parses it right after that check passes.
     */
    String registercode;
    /**
     * Last code generated and sent; 0 means none has been requested yet, which a generated code
     * can never equal because codes start at 100000.
     */
    int code = 0;
    //获取验证码
    TextView tv_code;
    Verification_SmsBean beans ;
    ResidentPasswordBean passwordBean;
    ResidentinfoBean residentinfoBean;

    private TimerTask tt;
    private Timer tm;
    /**
     * Seconds left in the countdown; the timer thread decrements it and the handler resets it to
     * 120 when the countdown ends.
     */
    private int TIME = 120;
    /**
     * Message code that ends the countdown; because the timer posts TIME as the message code, it
     * arrives as the message sent while TIME is 1.
     */
    private static final int CODE_REPEAT = 0x01;    //标识

    /**
     * Runs on the main thread. A CODE_REPEAT message re-enables the button, cancels the timer and
     * task and restores 120 seconds; any other message shows the seconds remaining.
     */
    Handler hd = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if (msg.what == CODE_REPEAT) {
                tv_code.setClickable(true);
                tm.cancel();
                tt.cancel();
                TIME = 120;
                tv_code.setText(getResources().getText(R.string.register_Get_VerifficationCode));
            } else {
                tv_code.setText(TIME+"s");
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
    }

    public void initView() {
        register_iphone = (TextView) findViewById(R.id.register_iphone);
        register_code = (TextView) findViewById(R.id.register_code);
        register_password = (TextView) findViewById(R.id.register_password);
        register_ok_password = (TextView) findViewById(R.id.register_ok_password);
        tv_zhuce = (RelativeLayout) findViewById(R.id.tv_zhuce);
        tv_code = (TextView) findViewById(R.id.tv_code);

    }

    /**
     * Returns false and sets an error when the number is not 11 characters long or fails
     * RegisterActivity.isMobileNumberValid; both checks run, so the second error text can replace
     * the first.
     */
    public boolean checkPhoneInput() {
        String register_name = register_iphone.getText().toString();
        boolean flag = true ;

        if (register_name.length()!= 11){
            register_iphone.setError(getString(R.string.number_valid));
            flag = false ;
        }
        if (!TextUtils.isEmpty(register_name) && !RegisterActivity.isMobileNumberValid(register_name)) {
            register_iphone.setError(MyApplication.isZH ? "手机号码格式有误，请确认后再次填写" : "The mobile phone number is not valid. Please re-try!");
            flag = false;
        }
        return  flag;
    }
    /**
     * Stores the code in registercode and checks that the code and password are non-empty and that
     * both password fields match, marking each failing field; all checks run, so every error shows
     * at once.
     */
    public boolean setZhuCe() {
        registercode= register_code.getText().toString();//验证码
        String password = register_password.getText().toString();//密码
        String ok_password = register_ok_password.getText().toString();//确定密码
        boolean flag = true;
        // Both conditions hold only for an empty string.
        if (TextUtils.isEmpty(registercode) && registercode.equals("")){
            register_code.setError(getString(R.string.number_code));
            flag = false;
        }
        if (TextUtils.isEmpty(password)&& password.equals("")){
            register_password.setError(getString(R.string.number_password));
            flag = false;
        }
        if (!password.equals(ok_password)){
            register_ok_password.setError(getString(R.string.number_password1));
            flag = false;
        }

        return  flag;
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_zhuce ://修改密码
                if (checkPhoneInput()) {
                    if (setZhuCe()) {
                        // The check above only ensures the code is non-empty; it is parsed as an
                        // int so it can be compared with the generated number.
                        int code1 = Integer.parseInt(registercode);
                        // code为0表示尚未发送验证码
                        if (code == 0 || code != code1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ForgetPasswordActivity.this, getResources().getText(R.string.codeinput_error), Toast.LENGTH_SHORT).show();
                                }
                            });

                            return;
                        }
                        // The dialog is dismissed in every branch of the callback below.
                        final ProgressDialog progressDialog = ProgressDialog.show(ForgetPasswordActivity.this, getResources().getText(R.string.Modification_under_way), getResources().getText(R.string.please_wait));
                        String url = Contans.getUrl() + "/api/common/change/resident-info-password";

                        // The phone number is the user id whose password is replaced.
                        passwordBean = new ResidentPasswordBean();
                        passwordBean.userId = register_iphone.getText().toString();
                        passwordBean.password = register_password.getText().toString();

                        HttpsUtils.returnBeanFromWeb_post(url, passwordBean, new HttpsUtils.OnResultFromWebImpl() {
                            @Override
                            public void onResult(String className, final IBean bean) {

                                BleLog.e("data", "ResidentPasswordBean: " + className+"--bean: "+bean);
                                // A null bean is treated as a connection failure.
                                if (bean == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            Toast.makeText(ForgetPasswordActivity.this, getResources().getText(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    return;
                                }
                                if (((ResidentPasswordBean)bean).isSuccess ){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            Toast.makeText(ForgetPasswordActivity.this, getResources().getText(R.string.password_modification), Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity1.class);
                                            startActivity(intent);
                                            // Stops any countdown still running before leaving for
                                            // the login screen.
                                            stopTimer();
                                            finish();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            Toast.makeText(ForgetPasswordActivity.this, MyApplication.isZH ? "密码修改失败，请稍后重试" : "Password change failed. Please re-try!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }



                            }
                        });
                    }

                }
                break;
            case R.id.tv_code://获取验证码
                // Requesting a code chains two posts, a resident lookup and then the SMS send; the
                // progress dialog stays up until the last one answers.
                if (checkPhoneInput()) {
                    final ProgressDialog progressDialog = ProgressDialog.show(ForgetPasswordActivity.this, getResources().getString(R.string.sending1), getResources().getText(R.string.please_wait));
                    String url = Contans.getUrl() + "/api/common/search/resident-info";

                    // Lookup for this phone number, with the trade, project and service-centre
                    // values held in MyApplication and paging fields set to page 1, limit 100.
                    residentinfoBean = new ResidentinfoBean();
                    residentinfoBean.userId = register_iphone.getText().toString();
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
                            BleLog.e("data", "ResidentinfoBean: " + className+"---bean: "+bean);
                            if (bean == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        Toast.makeText(ForgetPasswordActivity.this, getResources().getText(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }

                            ResidentinfoBean resident = (ResidentinfoBean) bean;
                            // A non-null resultBean counts as a registered number; otherwise the
                            // user is told the number is not registered.
                            if (resident.resultBean != null) {
                                params.clear();
                                phoneNumbers.clear();

                                // 六位随机验证码
                                int verifyCode = 100000 + new SecureRandom().nextInt(900000);
                                // nextInt(900000) yields 0 to 899999, so the code spans 100000 to
                                // 999999 and always has six digits; a draw of 23456, for example,
                                // becomes 123456.
                                params.add(String.valueOf(verifyCode));
                                params.add("2");
                                phoneNumbers.add(register_iphone.getText().toString());

                                beans = new Verification_SmsBean();
                                beans.nationCode = "86";
                                beans.phoneNumbers = phoneNumbers;
                                beans.params = params;
                                // Set just before the SMS post and cleared first thing in its
                                // callback, so it is on only while this request is pending.
                                HttpsUtils.sSMS = true;
                                HttpsUtils.returnBeanFromWeb_post(Contans.getUrl() + "/api/common/send/single-verification-sms", beans, new HttpsUtils.OnResultFromWebImpl() {
                                    @Override
                                    public void onResult(String className, final IBean bean) {
                                        HttpsUtils.sSMS = false;
                                        BleLog.e("data", "Verification_SmsBean: " + className+"--bean: "+bean);
                                        if (bean == null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    Toast.makeText(ForgetPasswordActivity.this, getResources().getText(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            return;
                                        }
                                        // Only a successful send starts the countdown; a failure
                                        // leaves the button clickable.
                                        if (((Verification_SmsBean)bean).isSuccess){

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    //请求成功
                                                    CountDown();

                                                }
                                            });

                                            BleLog.e("data", "onResult:验证码请求成功 ");
                                        }else{

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    Toast.makeText(ForgetPasswordActivity.this, getResources().getText(R.string.code_request_failed), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                });
                                // The code is stored as soon as the send is posted, before the
                                // server answers, so submissions are checked against it even if
                                // the SMS request later fails.
                                code = verifyCode;
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        Toast.makeText(ForgetPasswordActivity.this, getResources().getText(R.string.number_not_yet_registered), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 结束计时器
     * <p>
     * 1.将计时器取消
     * 2.取消计时任务
     * 3.将计时时间置为0
     */
    private void stopTimer() {
        // The null checks allow this to run when no countdown was ever started, as onDestroy and
        // the success path may do.
        if (tm != null) {
            tm.cancel();
            tm = null;
        }
        if (tt != null) {
            tt.cancel();
            tt = null;
        }

        // Leaves TIME at 0; only the handler's CODE_REPEAT branch restores 120.
        TIME = 0;
    }

    /**
     * Must run on the main thread because it shows a toast and changes tv_code; the success
     * callback calls it through runOnUiThread.
     */
    public void CountDown() {
        Toast.makeText(ForgetPasswordActivity.this,getResources().getText(R.string.codesent),Toast.LENGTH_SHORT).show();
        // The button stays unclickable until the handler receives CODE_REPEAT.
        tv_code.setClickable(false);
        tm = new Timer();
        tt = new TimerTask() {
            @Override
            public void run() {
                // Posts the current TIME as the message code, then decrements it: with TIME at 120
                // the first message carries 120, and the message carrying 1 ends the countdown.
                hd.sendEmptyMessage(TIME--);
                BleLog.e("data", "run: " + TIME);
            }
        };

        // The first tick runs at once, then one follows every second.
        tm.schedule(tt, 0, 1000);

        // Replaces hd with a handler that behaves the same; messages already posted to the
        // previous handler are still handled by it.
        hd = new Handler() {
            public void handleMessage(android.os.Message msg) {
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

            ;
        };
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks before the handler's pending messages are removed.
        stopTimer();
        hd.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens LoginActivity1 and finishes this screen instead of the default back
        // behaviour; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity1.class);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

}
