/*
 * Stand-in for the old WeChat SDK's BaseReq (com.tencent.mm.sdk), which no registry serves.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
