/*
 * Stand-in for the Creative Bluetooth SDK's callback (vendor jar, not served): what
 * BluetoothOpertion reports. onException codes: 0 Bluetooth off, 1 search failed, 2 no adapter.
 */
package com.creative.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.List;

public interface IBluetoothCallBack {
    void onFindDevice(BluetoothDevice bDevice);

    void onDiscoveryCompleted(List<BluetoothDevice> deviceList);

    void onConnected(BluetoothSocket bSocket);

    void onConnectFail(String strErrorMsg);

    void onConnectLocalDevice(BluetoothSocket bSocket);

    void onException(int nErrorCode);
}
