// Stand-in for FastBle's BleManager (not served by Maven Central), written from the drivers' calls:
// a GATT client over android.bluetooth. connect() opens a link by MAC and discovers its services;
// notify() finds the service and characteristic by their UUID strings and enables notification
// through the 0x2902 descriptor; each changed value goes to the notify callback. Callbacks run on
// the main thread. mx_disconnect() (this project's own) closes a link at once.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Implements only connect, notify, write and disconnect, on links kept one per MAC address;
 * FastBle also scans, and it times out each operation, where this stub times out only the connect
 * and the notify.
 */
public class BleManager {

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final BleManager sInstance = new BleManager();

    private Context mContext;
    private long mConnectOverTime = 10000;
    private int mOperateTimeout = 5000;
    private BleScanRuleConfig mScanRuleConfig;
    private final Map<String, Link> mLinks = new HashMap<>();

    public static BleManager getInstance() {
        return sInstance;
    }

    public void init(Application app) {
        mContext = app;
    }

    public BleManager setConnectOverTime(long time) {
        mConnectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int time) {
        mOperateTimeout = time;
        return this;
    }

    /**
     * The rule is only stored: this stub has no scan, while FastBle's scan and scanAndConnect
     * filter devices by this rule.
     */
    public void initScanRule(BleScanRuleConfig config) {
        mScanRuleConfig = config;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public synchronized BluetoothGatt connect(String mac, final BleGattCallback callback) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // An invalid address ends in onConnectFail here; FastBle passes the address to
        // BluetoothAdapter.getRemoteDevice, which throws IllegalArgumentException.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            final BleDevice none = new BleDevice(null, 0, null, 0);
            post(new Runnable() {
                public void run() {
                    callback.onConnectFail(none, new BleException(BleException.ERROR_CODE_OTHER,
                            "Bluetooth not enabled or address invalid"));
                }
            });
            return null;
        }
        Link old = mLinks.remove(mac);
        if (old != null && old.gatt != null) old.gatt.close();

        BluetoothDevice device = adapter.getRemoteDevice(mac);
        final Link link = new Link(new BleDevice(device, 0, null, System.nanoTime()), callback);
        mLinks.put(mac, link);
        callback.onStartConnect();
        // This call leaves the transport to the stack, whereas FastBle passes TRANSPORT_LE on
        // Android 6.0 and later.
        link.gatt = device.connectGatt(mContext, false, link);
        mainHandler().postDelayed(new Runnable() {
            public void run() {
                if (!link.connected && isCurrent(link))
                    link.fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
            }
        }, mConnectOverTime);
        return link.gatt;
    }

    public synchronized void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        Link link = find(bleDevice);
        BluetoothGattCharacteristic c = link == null ? null : link.characteristic(uuidService, uuidNotify);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (d == null || !link.gatt.setCharacteristicNotification(c, true)) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic can't notify"));
            return;
        }
        link.notifies.put(c.getUuid(), callback);
        link.pendingNotify.put(c.getUuid(), callback);
        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!link.gatt.writeDescriptor(d)) {
            link.notifies.remove(c.getUuid());
            link.pendingNotify.remove(c.getUuid());
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt writeDescriptor fail"));
            return;
        }
        final UUID key = c.getUuid();
        final Link l = link;
        mainHandler().postDelayed(new Runnable() {
            public void run() {
                if (l.pendingNotify.remove(key) == callback)
                    callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_TIMEOUT, "notify timeout"));
            }
        }, mOperateTimeout);
    }

    public synchronized boolean stopNotify(BleDevice bleDevice, String uuidService, String uuidNotify) {
        Link link = find(bleDevice);
        BluetoothGattCharacteristic c = link == null ? null : link.characteristic(uuidService, uuidNotify);
        if (c == null) return false;
        link.notifies.remove(c.getUuid());
        link.pendingNotify.remove(c.getUuid());
        boolean ok = link.gatt.setCharacteristicNotification(c, false);
        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (d != null) {
            d.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            ok = link.gatt.writeDescriptor(d) && ok;
        }
        return ok;
    }

    /**
     * The whole array goes out in one write with no timeout, and success reports packet 1 of 1;
     * FastBle by default splits data into 20-byte packets, calls onWriteSuccess once per packet,
     * and fails a write that gets no callback within the operate timeout.
     */
    public synchronized void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        Link link = find(bleDevice);
        BluetoothGattCharacteristic c = link == null ? null : link.characteristic(uuidService, uuidWrite);
        if (data == null || data.length < 1) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "the data to be written is empty"));
            return;
        }
        if (c == null) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic can't be written"));
            return;
        }
        link.pendingWrite.put(c.getUuid(), callback);
        c.setValue(data);
        if (!link.gatt.writeCharacteristic(c)) {
            link.pendingWrite.remove(c.getUuid());
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt writeCharacteristic fail"));
        }
    }

    /** Asks the stack to end the link; onDisConnected(true, ...) follows from its callback. */
    public synchronized void disconnect(BleDevice bleDevice) {
        Link link = find(bleDevice);
        if (link == null) return;
        link.active = true;
        link.gatt.disconnect();
    }

    /** Ends the link at once: the GATT client is closed without waiting for the stack's callback. */
    public synchronized void mx_disconnect(BleDevice bleDevice) {
        final Link link = find(bleDevice);
        if (link == null) return;
        mLinks.remove(bleDevice.getMac());
        link.gatt.disconnect();
        link.gatt.close();
        if (link.connected) {
            post(new Runnable() {
                public void run() {
                    link.callback.onDisConnected(true, link.device, link.gatt, 0);
                }
            });
        }
    }

    private synchronized Link find(BleDevice bleDevice) {
        if (bleDevice == null || bleDevice.getMac() == null) return null;
        Link link = mLinks.get(bleDevice.getMac());
        return link == null || link.gatt == null ? null : link;
    }

    private synchronized boolean isCurrent(Link link) {
        return mLinks.get(link.device.getMac()) == link;
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    private static void post(Runnable r) {
        mainHandler().post(r);
    }

    /**
     * A malformed UUID string gives null here, so the operation fails through its callback;
     * FastBle's UUID.fromString call throws IllegalArgumentException instead.
     */
    private static UUID uuid(String s) {
        try {
            return UUID.fromString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** One GATT link: the android.bluetooth callback that turns its events into FastBle calls. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        boolean active;
        final Map<UUID, BleNotifyCallback> notifies = new HashMap<>();
        final Map<UUID, BleNotifyCallback> pendingNotify = new HashMap<>();
        final Map<UUID, BleWriteCallback> pendingWrite = new HashMap<>();

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGattCharacteristic characteristic(String uuidService, String uuidCharacteristic) {
            UUID s = uuid(uuidService), c = uuid(uuidCharacteristic);
            BluetoothGattService service = s == null ? null : gatt.getService(s);
            return service == null || c == null ? null : service.getCharacteristic(c);
        }

        void fail(final BleException e) {
            synchronized (BleManager.this) {
                mLinks.remove(device.getMac());
            }
            if (gatt != null) gatt.close();
            post(new Runnable() {
                public void run() {
                    callback.onConnectFail(device, e);
                }
            });
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, int newState) {
            if (!isCurrent(this)) return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!g.discoverServices() && !connected)
                    fail(new BleException(BleException.ERROR_CODE_GATT, "discover services fail"));
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (!connected) {
                    fail(new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status));
                    return;
                }
                synchronized (BleManager.this) {
                    mLinks.remove(device.getMac());
                }
                g.close();
                post(new Runnable() {
                    public void run() {
                        callback.onDisConnected(active, device, g, status);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            if (!isCurrent(this) || connected) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(new BleException(BleException.ERROR_CODE_GATT, "discover services status " + status));
                return;
            }
            connected = true;
            post(new Runnable() {
                public void run() {
                    callback.onConnectSuccess(device, g, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            final BleNotifyCallback cb = pendingNotify.remove(descriptor.getCharacteristic().getUuid());
            if (cb == null) return;
            final boolean ok = status == BluetoothGatt.GATT_SUCCESS;
            post(new Runnable() {
                public void run() {
                    if (ok) cb.onNotifySuccess();
                    else cb.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "descriptor write fail"));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final BleNotifyCallback cb = notifies.get(characteristic.getUuid());
            final byte[] value = characteristic.getValue();
            if (cb == null || value == null || !isCurrent(this)) return;
            final byte[] copy = value.clone();
            post(new Runnable() {
                public void run() {
                    cb.onCharacteristicChanged(copy);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final BleWriteCallback cb = pendingWrite.remove(characteristic.getUuid());
            final byte[] value = characteristic.getValue();
            if (cb == null) return;
            final boolean ok = status == BluetoothGatt.GATT_SUCCESS;
            post(new Runnable() {
                public void run() {
                    if (ok) cb.onWriteSuccess(1, 1, value);
                    else cb.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "write status " + status));
                }
            });
        }
    }
}
