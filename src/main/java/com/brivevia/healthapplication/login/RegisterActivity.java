/*
 * Phone-number and SMS-code registration screen that stores the user's profile and then moves to
 * HomeActivity. Field watchers in viewInit enable the resend button only for a valid 11-digit
 * number and the register button only for a six-digit code. TimeCount shows a seconds countdown on
 * the resend button. toHome chooses what to save by whereFrom: the WeChat profile held in
 * WXEntryActivity, the QQ statics in LoginActivity, or just the number for the "sns" path.
 */
package com.brivevia.healthapplication.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.HomeActivity;
import com.brivevia.healthapplication.utils.PublicStatics;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;
import com.brivevia.healthapplication.wxapi.WXEntryActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends AppCompatActivity {
    private EditText tellnumber;
    private EditText code;
    private Button btn_resend;
    private Button btn_zhuce;
    private static final String TAG = "RegisterActivity";

    private TimeCount time;
    private boolean needToUpdate = false;
    private boolean isSNSNew = false;
    private String whereFrom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout1);
    }

    private void viewInit(){
        tellnumber = (EditText)findViewById(R.id.register_phonenumber);
        tellnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any length other than 11 disables resend; at 11 a failed pattern check only
                // marks the field and returns, leaving the button as it was, and a passing one
                // enables it.
                int length = s.length();
                String tellNumber = s.toString();
                if (length != 11) {
                    btn_resend.setEnabled(false);
                } else if (!TextUtils.isEmpty(tellNumber)) {
                    if (!isMobileNumberValid(tellNumber)) {
                        tellnumber.setError(MyApplication.isZH ? "手机号码格式有误，请确认后再次填写" : "The mobile phone number is not valid. Please re-try!");
                        return;
                    }
                    btn_resend.setEnabled(true);
                }
            }
        });
        // Leaving the field with a length other than 11 marks it, even when the text watcher
        // raised no error.
        tellnumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int length = tellnumber.getText().toString().length();
                if (!hasFocus && length != 11){
                    tellnumber.setError(getString(R.string.number_valid));
                }
            }
        });
        code = (EditText)findViewById(R.id.register_code);
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // At exactly six characters, six digits enable registering while anything else
                // shows an error without disabling the button; any other length disables it.
                if (s.length() == 6){
                    if (isSMSCodeValid(s.toString())){
                        btn_zhuce.setEnabled(true);
                    } else {
                        code.setError(MyApplication.isZH ? "验证码格式错误" : "The verification code is not correct. Please try again!\n");
                    }
                } else {
                    btn_zhuce.setEnabled(false);
                }
            }
        });

        // The watchers above use these buttons, so they must be bound before any text change
        // reaches the watchers.
        btn_resend = (Button) findViewById(R.id.register_resend);
        btn_zhuce = (Button) findViewById(R.id.register_zhuce);

    }

    public  void onClick(View v) {
        switch (v.getId()){
            case R.id.register_cancle:
                finish();
                break;
            case R.id.register_resend:
                String trim = String.valueOf(tellnumber.getText());
                checkTelNumber(trim);
                break;
            case R.id.register_zhuce:
                checkRegisterMessage();
                break;
        }
    }

    /**
     * 检查telnumber
     *
     * @param tellnumber
     */
    private void checkTelNumber(String tellnumber) {
        BleLog.e("TAG", "发送短信");
        // An empty number stops here and leaves the resend button enabled.
        if (TextUtils.isEmpty(tellnumber)) {
            BleLog.e("TAG", "电话号码为空");
            return;
        }
        btn_resend.setEnabled(false);


    }

    private void sendRegisterMessage(final String phoneNumber) {
        boolean isZH = MyApplication.isZH;
    }

    /**
     * Counts down on the resend button and re-enables it when the time runs out.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btn_resend.setText(MyApplication.isZH ? "重新发送" : "Re-send");
            btn_resend.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division drops the fraction, e.g. 59500 ms left shows as 59.
            String msg = millisUntilFinished / 1000 + (MyApplication.isZH ? "秒" : " Seconds");
            btn_resend.setText(msg);
        }
    }

    private void checkRegisterMessage() {
        String tellNumber = tellnumber.getText().toString();
        String smsCode = code.getText().toString();
    }

    /**
     * 设置，存储全局变量
     * @param tellNumber
     */
    private void toHome(String tellNumber) {

        // whereFrom must be set before the switch, since switching on a null String throws
        // NullPointerException; a value matching no case saves only the phone number below.
        final SharedPreferencesUtils sp = new SharedPreferencesUtils(this);
        String headimgurl;
        switch (whereFrom){
            case "weChat":
                // 更新头像
                headimgurl = WXEntryActivity.UserInfo.getHeadimgurl();
                // A sex code of 1 is stored as 男; every other value, including 0, is stored as 女.
                if (WXEntryActivity.UserInfo.getSex() == 1){
                    sp.setSex("男");
                } else {
                    sp.setSex("女");
                }
                sp.setUnionID(WXEntryActivity.UserInfo.getUnionid());
                sp.setUserNickname(WXEntryActivity.UserInfo.getNickname());
                sp.setWeChatNickName(WXEntryActivity.UserInfo.getNickname());
                sp.setIconUrl(headimgurl);
                PublicStatics.saveUserIcon(this, headimgurl, tellNumber);
                break;
            case "sns":
                sp.setUserNickname(tellNumber);
                break;
            case "qq":
                // Reads the statics that LoginActivity.registerUser filled before it opened this
                // screen.
                headimgurl = LoginActivity.qq_bean.getFigureurl_qq_2();
                sp.setSex(LoginActivity.qq_bean.getGender());
                sp.setIconUrl(headimgurl);
                sp.setOpenID(LoginActivity.qq_token.getOpenid());
                PublicStatics.saveUserIcon(this, headimgurl, tellNumber);

                sp.setUserNickname(LoginActivity.qq_bean.getNickname());
                sp.setQQNickName(LoginActivity.qq_bean.getNickname());
                break;
        }
        // Saved on every path, after the fields specific to the sign-in source.
        sp.setTellNumber(tellNumber);
        startActivity(new Intent(this, HomeActivity.class));
        // Also closes the sign-in screen registered in PublicStatics.Login, so Back from
        // HomeActivity does not reach it; this needs LoginActivity to have been created.
        PublicStatics.Login.finish();
        finish();
    }

    /**
     * 判断手机格式是否正确  -- 正则表达式
     */
    public static boolean isMobileNumberValid(String phoneNumber) {
        // A leading 1, a second digit from 2 to 9, then nine more digits: "13812345678" matches,
        // while "11812345678" and any 10-digit input do not.
        Pattern pattern = Pattern.compile("^[1][2-9][0-9]{9}$");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }
    public static boolean isSMSCodeValid(String smsCode){
        // Exactly six digits with nothing else, e.g. "123456" passes and "12345a" fails.
        return smsCode.matches("^\\d{6}$");
    }

    private void showToast(String str){
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
}
