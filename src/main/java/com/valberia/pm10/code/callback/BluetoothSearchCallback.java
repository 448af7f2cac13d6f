package com.valberia.pm10.code.callback;

import android.bluetooth.le.ScanResult;

/**
 * 手动搜索蓝牙的时候，结果回调接口
 *
 */

public interface BluetoothSearchCallback {
    /**
     * @param result 搜索到的蓝牙设备
     */
    void onScanResult(ScanResult result);

    /**
     * 搜索出错回调
     */
    void onScanError(int code);

    /**
     * 搜索完成回调
     */
    void onScanComplete();
}
