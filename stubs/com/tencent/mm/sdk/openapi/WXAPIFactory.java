/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk), which no registry serves.
 * There is no WeChat app here: sendReq reaches nobody and answers false. handleIntent reads a
 * sign-in answer from the intent's extras "errCode" and "code" (as WeChat would deliver it to
 * the app's WXEntryActivity) and hands it to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return registered != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                resp.code = intent.getStringExtra("code");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
