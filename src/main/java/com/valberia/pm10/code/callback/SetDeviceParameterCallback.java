/*
 * Reports a parameter write: onSuccess on success, otherwise the inherited onFail with a code.
 */
package com.valberia.pm10.code.callback;

/**
 * 设置设备参数回调接口
 */
public interface SetDeviceParameterCallback extends CommunicateFailCallback {
    void onSuccess();
}
