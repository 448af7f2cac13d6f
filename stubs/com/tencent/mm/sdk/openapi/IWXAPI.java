/*
 * Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk), which no registry serves.
 * WeChat sign-in is an outside service: see WXAPIFactory for what the stand-in does.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
