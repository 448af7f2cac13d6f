/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk), which no registry serves.
 * It hands out a plain IWXAPI that keeps the app id it was registered with.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return registered != null;
            }
        };
    }
}
