/*
 * Drives the third-party sign-in screen, where the buttons open phone registration, start a QQ
 * authorization or send a WeChat authorization request. The QQ result reaches LogInListener
 * through onActivityResult. The listener parses the token JSON, sets the token and open id on the
 * shared Tencent instance, then asks for the user's profile with that session. registerUser places
 * the token and profile in the static fields for RegisterActivity to read. The activity also
 * registers itself in PublicStatics.Login so a later screen can close it.
 */
package com.brivevia.healthapplication.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.HomeActivity;
import com.brivevia.healthapplication.bean.QQBean;
import com.brivevia.healthapplication.bean.QQ_Token;
import com.brivevia.healthapplication.utils.PublicStatics;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;
import com.jaeger.library.StatusBarUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class LoginActivity extends AppCompatActivity {
    private LogInListener mListener;  // QQ 登录监听
    /**
     * Shared with RegisterActivity, which reads these two when it was opened with "where" set to
     * "qq"; registerUser fills them before starting it.
     */
    public static QQ_Token qq_token;
    public static QQBean qq_bean;
    private static final String TAG = "LoginActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mListener = new LogInListener();

        StatusBarUtil.setTransparent(this);

        // Kept so RegisterActivity.toHome can finish this screen after it moves to HomeActivity.
        PublicStatics.Login = LoginActivity.this;

        viewInit();
    }
    private void viewInit(){
        // Outside the Chinese locale the frame is hidden with INVISIBLE, so it still takes up its
        // layout space.
        if (!MyApplication.isZH){
            findViewById(R.id.ll_frame).setVisibility(View.INVISIBLE);
        }
    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_wechat:
                // 手机号登陆
                Intent intent = new Intent(this, RegisterActivity1.class);
                // The "where" extra tells the next screen which sign-in path it came from.
                intent.putExtra("where", "sns");
                startActivity(intent);
                break;
            case R.id.login_btn_qq:
                BleLog.e(TAG, "---->QQ登录点击事件");
                //QQ登陆
                if (!MyApplication.mTencent.isSessionValid()){
                    MyApplication.mTencent.login(this, "all", mListener);
                }
                MyApplication.mTencent.logout(this);
                break;
            case R.id.login_btn_duanxin:
                BleLog.e(TAG, "---->微信登录点击事件");
                SendAuth.Req req = new SendAuth.Req();
                // The scope asks WeChat for access to the user's profile.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                MyApplication.iwxapi.sendReq(req);

                break;
        }
    }

    /**
     * Queries the profile with the token already stored on MyApplication.mTencent, not with the
     * argument; the argument only travels on to startLogIn, and a non-zero ret in the reply stops
     * the flow without a message.
     */
    private void getUserInfo(final QQ_Token token){
        QQToken qqToken = MyApplication.mTencent.getQQToken();
        UserInfo info = new UserInfo(this, qqToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // The SDK hands back a JSON object, and Gson maps its string form onto QQBean.
                QQBean qqBean = new Gson().fromJson(o.toString(), QQBean.class);
                BleLog.e(TAG, qqBean.toString());
                int ret = qqBean.getRet();
                if (ret == 0){
                    startLogIn(token, qqBean);
                }

            }

            @Override
            public void onError(UiError uiError) {
                BleLog.e(TAG, "getUserInfo_onError:\n" + uiError);
            }

            @Override
            public void onCancel() {
                BleLog.e(TAG, "getUserInfo_onCancel\n");
            }
        });
    }

    private void startLogIn(QQ_Token qq_token, QQBean qqBean) {
        BleLog.e(TAG, "startLogIn\n");
    }

    /**
     * Stores the pair in the statics first, because RegisterActivity reads them from there rather
     * than from the intent.
     */
    private void registerUser(QQ_Token token, QQBean qqBean) {
        BleLog.e(TAG, "registerUser: ");
        qq_token = token;
        qq_bean = qqBean;
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("where", "qq");
        startActivity(intent);


    }

    /**
     * Copies the QQ profile into SharedPreferences under the given phone number, then replaces
     * this screen with HomeActivity.
     */
    private void logIn(String phoneNumber, QQ_Token qq_token, QQBean qqBean) {
        BleLog.e(TAG, "logIn: ");

        // 设置头像
        String headimgurl = qqBean.getFigureurl_qq_2();
        SharedPreferencesUtils sp = new SharedPreferencesUtils(this);
        sp.setTellNumber(phoneNumber);
        sp.setSex(qqBean.getGender());
        sp.setIconUrl(headimgurl);
        sp.setOpenID(qq_token.getOpenid());
        PublicStatics.saveUserIcon(this, headimgurl, phoneNumber);

        sp.setUserNickname(qqBean.getNickname());
        sp.setQQNickName(qqBean.getNickname());


        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BleLog.e(TAG, "onActivityResult: ");
        // The QQ SDK delivers its login result through this call, to the same listener that was
        // passed to login.
        Tencent.onActivityResultData(requestCode,resultCode,data, mListener);
    }

    private class LogInListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            BleLog.e(TAG, "onComplete: ");
            Toast.makeText(LoginActivity.this, "授权成功！", Toast.LENGTH_LONG).show();
            final QQ_Token qq_token = new Gson().fromJson(o.toString(), QQ_Token.class);
            BleLog.e(TAG, qq_token.toString());
            int ret = qq_token.getRet();
            if (ret == 0){
                // The expiry is turned into a string with +"" because setAccessToken takes it as a
                // string.
                MyApplication.mTencent.setAccessToken(qq_token.getAccess_token(), qq_token.getExpires_in()+"");
                MyApplication.mTencent.setOpenId(qq_token.getOpenid());
            }
            // Runs even when ret is non-zero; in that case the session keeps whatever token it
            // held before.
            getUserInfo(qq_token);
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(LoginActivity.this, "授权出错！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "授权取消！", Toast.LENGTH_LONG).show();
        }
    }
}
