/*
 * Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk), which no registry serves.
 * WeChat sign-in is an outside service: this plain stand-in only records the registration.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
}
