package com.valberia.pm10.code.callback;

/**
 * 连接回调接口
 *
 */

public interface ConnectCallback {
    /**
     * 连接设备的结果回调
     * @param code 连接结果
     */
    void onConnectStatus(int code);
}
