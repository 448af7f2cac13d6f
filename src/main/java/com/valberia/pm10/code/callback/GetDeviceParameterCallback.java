/*
 * Reports a parameter read: onSuccess gets the DeviceParameter, otherwise the inherited onFail
 * with a code.
 */
package com.valberia.pm10.code.callback;

import com.valberia.pm10.code.bean.DeviceParameter;

/**
 * 读取设备参数回调接口
 */
public interface GetDeviceParameterCallback extends CommunicateFailCallback {
    void onSuccess(DeviceParameter parameter);
}
