package com.valberia.pm10.code.callback;

/**
 * 监听设备回连的回调接口，status 为 SdkConstants 的 LISTEN_* 值
 */
public interface ListenRemoteDeviceCallback {
    void onListenRemoteStatus(int status);
}
