/*
 * connect starts a timeout and a GATT connection. The GATT callbacks then discover the service,
 * enable notifications and call ready, which cancels the timeout, marks the device connected and
 * reports CONNECT_CONNECTED. Failures go through fail, which acts only before ready, or through
 * close, which tears down the GATT, clears the write characteristic, marks the device disconnected
 * and reports the status. The inherited connected flag means an attempt is under way or the link
 * is up, while ready means set-up has finished. Both flags are changed under the object lock,
 * shared by the timer thread, the GATT callbacks and the callers.
 */
package com.valberia.pm10.code.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.valberia.pm10.code.base.CommunicationManager;
import com.valberia.pm10.code.base.ValberiaDevice;
import com.valberia.pm10.code.bean.SdkConstants;
import com.valberia.pm10.code.callback.ConnectCallback;

import java.util.Timer;
import java.util.TimerTask;

import pm10.device2.BleUuids;

/**
 * GATT client of a BLE PM10: finds the service of BleUuids, turns on notifications of its notify
 * characteristic, hands every notification to the ValberiaDevice and writes commands to the write
 * characteristic. Connect statuses are those of SdkConstants; a connection not ready within
 * ValberiaSdk.connectOverTime ms fails with CONNECT_DISCONNECT_EXCEPTION.
 */
public class BleConnectManager extends CommunicationManager {
    private String logTag = "BleConnectManager";

    private Context context;
    private BluetoothDevice remoteDevice;
    private ValberiaDevice valberiaDevice;
    private ConnectCallback connectCallback;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * A new timer is created on each connect, and ready or close cancels it.
     */
    private Timer connectTimer;
    /**
     * This is true from the end of set-up until close. It decides whether fail acts and which
     * status a dropped link reports.
     */
    private boolean ready = false;

    BleConnectManager(Context context, BluetoothDevice device, ValberiaDevice valberiaDevice) {
        this.context = context;
        this.remoteDevice = device;
        this.valberiaDevice = valberiaDevice;
    }

    @Override
    public synchronized void connect(ConnectCallback callback) {
        // A null callback keeps the previous one.
        if (callback != null) {
            connectCallback = callback;
        }
        // A repeat call during an attempt or an open link, or a call with no device, starts
        // nothing. connected is set before connectGatt so that such repeats return here.
        if (connected || remoteDevice == null) {
            return;
        }
        connected = true;
        connectTimer = new Timer();
        // If ready has not run within connectOverTime ms, the timer thread fails the attempt.
        // After ready, fail ignores this.
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                fail(SdkConstants.CONNECT_DISCONNECT_EXCEPTION);
            }
        }, ValberiaSdk.connectOverTime);
        // With autoConnect false this is a direct connection attempt, and its outcome arrives in
        // onConnectionStateChange.
        gatt = remoteDevice.connectGatt(context, false, gattCallback);
    }

    @Override
    public void disconnect() {
        // This acts only while an attempt or link is open. The callback gets CONNECT_DISCONNECTED.
        if (connected) {
            Log.i(logTag, "主动断开连接");
            close(SdkConstants.CONNECT_DISCONNECTED);
        }
    }

    @Override
    public void sendData(byte[] data) {
        // Local copies are taken because close on another thread can null the fields between the
        // check and the write.
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = writeCharacteristic;
        if (data == null || data.length == 0 || g == null || c == null) {
            return;
        }
        c.setValue(data);
        // If the stack refuses a write, the whole link is closed with
        // CONNECT_DISCONNECT_EXCEPTION.
        if (!g.writeCharacteristic(c)) {
            close(SdkConstants.CONNECT_DISCONNECT_EXCEPTION);
        }
    }

    private synchronized void ready() {
        // Set-up completes once per connection. A duplicate call, or one that comes after close,
        // is ignored.
        if (!connected || ready) {
            return;
        }
        ready = true;
        cancelConnectTimer();
        if (valberiaDevice != null) {
            valberiaDevice.cancelProcessThread();
            valberiaDevice.cancelTimer();
            valberiaDevice.setConnectStatus(true);
        }
        if (connectCallback != null) {
            connectCallback.onConnectStatus(SdkConstants.CONNECT_CONNECTED);
        }
    }

    /**
     * Only a connection still being set up fails: a ready one is left to its own link events.
     */
    private synchronized void fail(int status) {
        if (connected && !ready) {
            close(status);
        }
    }

    private synchronized void close(int status) {
        // The timer, a GATT callback and disconnect can all reach this method. Only the first call
        // tears down and reports, so the callback sees one final status.
        if (!connected) {
            return;
        }
        connected = false;
        ready = false;
        cancelConnectTimer();
        if (gatt != null) {
            // disconnect followed by close releases the client. The field is nulled so sendData
            // stops writing.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        // Cleared so that sendData drops data until a later connection discovers the service
        // again.
        writeCharacteristic = null;
        if (valberiaDevice != null) {
            valberiaDevice.cancelProcessThread();
            valberiaDevice.cancelTimer();
            valberiaDevice.setConnectStatus(false);
        }
        if (connectCallback != null) {
            connectCallback.onConnectStatus(status);
        }
    }

    private void cancelConnectTimer() {
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // On link up, service discovery starts, and its result arrives in
            // onServicesDiscovered.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = g;
                if (!g.discoverServices()) {
                    fail(SdkConstants.CONNECT_DISCONNECT_SERVICE_UNFOUND);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                // Any other state or a GATT error ends the link. After ready this reports
                // CONNECT_DISCONNECTED, and during set-up CONNECT_DISCONNECT_EXCEPTION. If
                // disconnect already ran, close returns at once.
                close(ready ? SdkConstants.CONNECT_DISCONNECTED : SdkConstants.CONNECT_DISCONNECT_EXCEPTION);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(BleUuids.getServiceUuid());
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(BleUuids.getNotifyUuid());
            // The service and both its characteristics must exist. If any is missing, the attempt
            // fails with SERVICE_UNFOUND.
            writeCharacteristic = service == null ? null : service.getCharacteristic(BleUuids.getWriteUuid());
            if (notify == null || writeCharacteristic == null) {
                fail(SdkConstants.CONNECT_DISCONNECT_SERVICE_UNFOUND);
                return;
            }
            if (!g.setCharacteristicNotification(notify, true)) {
                fail(SdkConstants.CONNECT_DISCONNECT_NOTIFY_FAIL);
                return;
            }
            BluetoothGattDescriptor descriptor = notify.getDescriptor(BleUuids.CLIENT_CONFIG);
            // With no client configuration descriptor, set-up finishes straight away, without a
            // descriptor write.
            if (descriptor == null) {
                ready();
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Otherwise ready waits until onDescriptorWrite reports that the write succeeded.
            if (!g.writeDescriptor(descriptor)) {
                fail(SdkConstants.CONNECT_DISCONNECT_NOTIFY_FAIL);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ready();
            } else {
                fail(SdkConstants.CONNECT_DISCONNECT_NOTIFY_FAIL);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Only values from the notify characteristic are handed to the device, in the order
            // they arrive.
            if (valberiaDevice != null && BleUuids.getNotifyUuid().equals(characteristic.getUuid())) {
                valberiaDevice.onDataReceived(characteristic.getValue());
            }
        }
    };

    /**
     * build的内部类
     */
    public static class Builder {
        private BluetoothDevice device;
        private ValberiaDevice valberiaDevice;
        private Context context;

        public Builder setBluetoothDevice(BluetoothDevice device) {
            this.device = device;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setValberiaDevice(ValberiaDevice device) {
            this.valberiaDevice = device;
            return this;
        }

        /**
         * A setter left out passes null. With no device, connect then returns at once, and with no
         * ValberiaDevice the device updates are skipped.
         */
        public BleConnectManager build() {
            return new BleConnectManager(context, device, valberiaDevice);
        }
    }
}
