/*
 * Stand-in for the QQ SDK's UserInfo (com.tencent.connect), which no registry serves. The QQ
 * profile service can't be reached: without a valid session it reports an error.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, token.getAccessToken() == null ? "not signed in" : "QQ is not reachable"));
    }
}
