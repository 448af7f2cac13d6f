/*
 * Callback interface through which a connected BluetoothSocket is handed to its implementer.
 */
package com.brivevia.healthapplication.bean;

import android.bluetooth.BluetoothSocket;

public interface OnBluetoothConnectedListener {
    void setOnBluetoothConnected(BluetoothSocket bluetoothSocket);
}
