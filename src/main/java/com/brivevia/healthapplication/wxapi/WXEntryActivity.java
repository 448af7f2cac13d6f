/*
 * Handles the WeChat SDK's callbacks and, after a successful authorization, runs four WeChat OAuth
 * requests in sequence: it trades the code for tokens, refreshes them, checks the access token,
 * and then fetches the user profile. Each request is started from the previous request's onSuccess
 * callback, so the steps run strictly in order, and nothing here moves the chain on after a
 * failure. onCreate and onNewIntent pass the incoming intent to the shared MyApplication.iwxapi,
 * which then calls back onReq or onResp. The fetched profile goes to startLogIn. logIn writes
 * profile fields to SharedPreferencesUtils, and registerUser parks the profile in the static
 * UserInfo before opening registration.
 */
package com.brivevia.healthapplication.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.activity.HomeActivity;
import com.brivevia.healthapplication.bean.WeChat_CheckToken;
import com.brivevia.healthapplication.bean.WeChat_UserInfo;
import com.brivevia.healthapplication.bean.WeChat_token;
import com.brivevia.healthapplication.login.RegisterActivity;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.PublicStatics;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    /**
     * Static and public, so it outlives this activity instance; registerUser overwrites it just
     * before starting RegisterActivity.
     */
    public static WeChat_UserInfo UserInfo = new WeChat_UserInfo();                       // 获取的用户信息

    @Override                                                                           //接收到分享以及登录的intent传递
    public void onReq(BaseReq request) {
        // Incoming requests are not processed; the activity just closes.
        this.finish();
    }

    private BaseResp resp = null;

    // 微信返回请求结果时回调该方法
    @Override
    public void onResp(BaseResp response) {
        BleLog.e(TAG, "------------>" + response.errCode);
        String result = "";
        // Only ERR_OK starts the login chain. Every other code just picks a toast message.
        switch (response.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // A successful response is treated as an authorization reply, so it is cast to
                // SendAuth.Resp to read the one-time code.
                String code = ((SendAuth.Resp) response).code;
                BleLog.e(TAG, "微信确认登录返回的code");
                getAccess_Token(code);
                result = "授权成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "发送取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "发送被拒绝";
                break;
            default:
                result = "发送返回值";
                break;
        }
        // finish follows right after the first request is queued, so the remaining steps run later
        // inside the HTTP callbacks.
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent dispatches the launching intent to onReq or onResp with this activity as
        // the handler.
        MyApplication.iwxapi.handleIntent(getIntent(), this);
    }

    // 微信发送的请求将回调到 WXEntryActivity 在onNewIntent中接收，交给 handleIntent 处理后回调 onResp
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so a later getIntent returns this one and not the
        // intent that created the activity.
        setIntent(intent);
        MyApplication.iwxapi.handleIntent(intent, this);
        this.finish();
    }

    /* 获取登录的code，通过code获取请求验证的access_token+refresh_token*/
    private void getAccess_Token(String code) {
        // Query values, including the code from the SDK, are concatenated as-is into the
        // token-exchange URL.
        String getAccess_token = Contans.getUrl("https://api.weixin.qq.com") + "/sns/oauth2/access_token?"
                + "appid=" + MyApplication.wechat_id
                + "&secret=YOUR_WECHAT_APP_SECRET"
                + "&code=" + code
                + "&grant_type=authorization_code";

        KJHttp kjHttp = new KJHttp();
        kjHttp.get(getAccess_token, new HttpCallBack() {
            // 获取接口access_token/refresh_token 访问成功，成功返回值json格式
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                BleLog.e(TAG, "微信返回的数据1");
                Gson gson = new Gson();
                WeChat_token weChat_token = gson.fromJson(t, WeChat_token.class);
                // Only the refresh token is taken from this response; the access token and openid
                // used later come from the refresh response.
                refresh_Token(weChat_token.getRefresh_token());
            }

            // 获取接口access_token/refresh_token 访问失败
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

            // 完成http访问，不管访问成功或失败都回调该方法
            @Override
            public void onFinish() {
                super.onFinish();
            }

            // 用于下载文件
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }
        });
    }

    /* 刷新access_token，不用重复获取整个json*/
    private void refresh_Token(String refresh_token) {
        // The refresh request sends the app id and the refresh token, with no secret.
        String refresh_Token = Contans.getUrl("https://api.weixin.qq.com") + "/sns/oauth2/refresh_token?"
                + "appid=" + MyApplication.wechat_id
                + "&grant_type=refresh_token"
                + "&refresh_token=" + refresh_token;
        KJHttp kjHttp = new KJHttp();
        kjHttp.get(refresh_Token, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                BleLog.e(TAG, "微信返回的数据2");
                Gson gson = new Gson();
                WeChat_token weChat_token = gson.fromJson(t, WeChat_token.class);

                // Both values are passed on as-is to the validation step, which needs the openid
                // alongside the token.
                String check_access_token = weChat_token.getAccess_token();
                String openid = weChat_token.getOpenid();
                check_Access_Token(check_access_token, openid);
            }
        });
    }

    /*校验access_token是否有效*/
    private void check_Access_Token(String access_token, String openid) {
        // The same access token and openid built here are reused for the profile request if
        // validation passes.
        String check_access_token = Contans.getUrl("https://api.weixin.qq.com") + "/sns/auth?"
                + "access_token=" + access_token
                + "&openid=" + openid;
        KJHttp httpCheck = new KJHttp();
        httpCheck.get(check_access_token, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                WeChat_CheckToken weChat_CheckToken = gson.fromJson(t, WeChat_CheckToken.class);
                // Only an errcode of 0 moves on to the profile request; any non-zero value ends
                // the chain here with nothing shown.
                if (weChat_CheckToken.getErrcode() == 0) {
                    BleLog.e(TAG, weChat_CheckToken.toString());
                    getUserInfo(access_token, openid);
                }
            }
        });
    }

    /*获取用户信息*/
    private void getUserInfo(String access_token, String openid) {
        // The same token and openid pair that passed validation is used to request the profile.
        String get_UserInfo = Contans.getUrl("https://api.weixin.qq.com") + "/sns/userinfo?"
                + "access_token=" + access_token
                + "&openid=" + openid;
        KJHttp kjHttp = new KJHttp();
        kjHttp.get(get_UserInfo, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                // The whole profile JSON is mapped onto WeChat_UserInfo and handed to startLogIn.
                WeChat_UserInfo userInfo = gson.fromJson(t, WeChat_UserInfo.class);
                BleLog.e(TAG, userInfo.toString());
                startLogIn(userInfo);
            }
        });
    }

    private void startLogIn(WeChat_UserInfo weChat_userInfo) {
    }

    // 微信登陆成功，保存用户的数据
    private void logIn(WeChat_UserInfo userInfo, String tell) {
        // tell is used both as the stored phone number and as an argument when saving the icon.
        String headimgurl = userInfo.getHeadimgurl();
        SharedPreferencesUtils utils = new SharedPreferencesUtils(WXEntryActivity.this);
        utils.setTellNumber(tell);
        // A sex value of exactly 1 is stored as 男. Any other value, for example 0 or 2, is stored
        // as 女.
        if (userInfo.getSex() == 1) {
            utils.setSex("男");
        } else {
            utils.setSex("女");
        }
        utils.setUnionID(userInfo.getUnionid());
        // The nickname is written twice, once as the user nickname and once as the WeChat
        // nickname.
        utils.setUserNickname(userInfo.getNickname());
        String nickname = userInfo.getNickname();
        utils.setWeChatNickName(nickname);
        utils.setIconUrl(headimgurl);

        // The avatar URL is handed to PublicStatics.saveUserIcon along with the phone number.
        PublicStatics.saveUserIcon(this, headimgurl, tell);

        Intent home = new Intent(WXEntryActivity.this, HomeActivity.class);
        startActivity(home);
        // After HomeActivity is started, the activity held in PublicStatics.Login is finished.
        PublicStatics.Login.finish();
    }

    // 保存微信用户信息并跳转到注册页面
    private void registerUser(WeChat_UserInfo userInfo) {
        UserInfo = userInfo;
        Intent intent = new Intent(this, RegisterActivity.class);
        // The extra where=weChat marks the register screen as reached from WeChat login.
        intent.putExtra("where", "weChat");
        startActivity(intent);
    }
}
