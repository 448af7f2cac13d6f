package com.valberia.pm10.code.callback;

/**
 * 通信失败回调，code 为 SdkConstants 的错误码或超时时的页号
 */
public interface CommunicateFailCallback {
    void onFail(int code);
}
