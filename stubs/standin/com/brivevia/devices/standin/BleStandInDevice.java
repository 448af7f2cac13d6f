// Stand-in for a BLE device, for runs under Robolectric (its Bluetooth shadows): it appears to LE
// scans with a name and MAC, accepts GATT connections, offers one service with the characteristics
// it is given (each can notify, through a 0x2902 descriptor, and be written), records what the
// app writes and sends the notification frames it is given on the first characteristic.
package com.brivevia.devices.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleStandInDevice {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String mMac;
    private final BluetoothDevice mDevice;
    private final UUID mService;
    private final List<UUID> mCharacteristics = new ArrayList<>();
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mAppCallback;
    private BluetoothGattCharacteristic mNotify;
    /** Every value the app wrote to a characteristic, in order. */
    public final List<byte[]> written = new CopyOnWriteArrayList<>();
    /** Connections the app has opened. */
    public int connections;

    public BleStandInDevice(String name, String mac, String service, String... characteristics) {
        mMac = mac;
        mService = UUID.fromString(service);
        for (String c : characteristics) mCharacteristics.add(UUID.fromString(c));
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = Shadow.extract(mDevice);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                accept(gatt);
            }
        });
    }

    /** Advertises once to every LE scan that is running. */
    public void advertise(int rssi) {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        for (BluetoothAdapter.LeScanCallback callback : adapter.getLeScanCallbacks())
            callback.onLeScan(mDevice, rssi, new byte[0]);
    }

    private void accept(BluetoothGatt gatt) {
        connections++;
        final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(mService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : mCharacteristics) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
            if (c.getUuid().equals(mCharacteristics.get(0))) mNotify = c;
        }
        mGatt = gatt;
        shadow.addDiscoverableService(service);
        mAppCallback = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                mAppCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                mAppCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                mAppCallback.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(c.getValue().clone());
                mAppCallback.onCharacteristicWrite(g, c, status);
            }
        });
        // The device answers the connection request after the app's call has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(mMac);
            }
        });
    }

    /** Sends one notification on the first characteristic of the latest connection. */
    public void send(byte[] frame) {
        mNotify.setValue(frame);
        mAppCallback.onCharacteristicChanged(mGatt, mNotify, frame);
    }

    /** The link drops, as when the device goes out of range. */
    public void dropLink() {
        ShadowBluetoothGatt shadow = Shadow.extract(mGatt);
        shadow.notifyDisconnection(mMac);
    }
}
