/*
 * Answers come back synchronously: when the wrapped callback reports a write to the write
 * characteristic, it first hands the write to the app, then sends any reply notifications through
 * the app's onCharacteristicChanged on that same thread, so they arrive before the write callback
 * returns rather than later as from a radio link.
 */
package pm10.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.List;

import pm10.device2.BleUuids;

/**
 * Stand-in for a PM10 on BLE: the GATT service of BleUuids. attach() wraps the app's GATT
 * callback; every command written to the write characteristic is answered at once with
 * notifications of the notify characteristic. Tests join it through Robolectric's GATT shadow.
 * silent: answers nothing; badChecksum: spoils the checksum of its checked frames; dropFrame:
 * leaves out that frame number of the next group once.
 */
public class Pm10BleStandIn extends Pm10StandIn {
    public volatile boolean silent = false;
    public volatile boolean badChecksum = false;
    public volatile int dropFrame = -1;

    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notify;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private int cursor = 0;
    private int group = 0;

    public Pm10BleStandIn(List<Record> records) {
        super(records);
        service = new BluetoothGattService(BleUuids.getServiceUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.getWriteUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(BleUuids.getNotifyUuid(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BleUuids.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
    }

    public BluetoothGattService getService() {
        return service;
    }

    public BluetoothGattCharacteristic getNotifyCharacteristic() {
        return notify;
    }

    public BluetoothGattCallback attach(BluetoothGatt gatt, final BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (BleUuids.getWriteUuid().equals(c.getUuid())) {
                    answer(c.getValue().clone());
                }
            }
        };
    }

    /** Sends bytes to the host as one notification. */
    public void send(byte[] value) {
        notify.setValue(value);
        app.onCharacteristicChanged(gatt, notify, value);
    }

    private void sendChecked(byte[] frame) {
        withSum(frame);
        if (badChecksum) {
            frame[frame.length - 1] ^= 0x01;
        }
        send(frame);
    }

    private synchronized void answer(byte[] c) {
        if (silent || c.length < 2 || c[c.length - 1] != sum7(c)) {
            return;
        }
        switch (c[0] & 0xff) {
            case 0x83: // clock set, transfer opened
                sendChecked(frame(3, 0xF3, new byte[0], 1));
                break;
            case 0x90: // number of records
                byte[] count = frame(7, 0xE0, new byte[0], 1);
                putWord7(count, 4, records.size());
                sendChecked(count);
                break;
            case 0x95: // 4: the first record's info, else the next one's
                cursor = c[1] == 4 ? 0 : cursor + 1;
                if (cursor < records.size()) {
                    byte[] info = new byte[18];
                    info[0] = (byte) 0xE5;
                    putInfo(info, records.get(cursor));
                    sendChecked(info);
                }
                break;
            case 0x96:
                replied(c[1]);
                break;
            case 0x84: // parameters
                send(frame(18, 0xF4, settings, 1));
                break;
            case 0x85: // settings, laid out as the parameters
                System.arraycopy(c, 1, settings, 0, 6);
                sendChecked(frame(3, 0xF5, new byte[0], 1));
                break;
            default: // 0x80 reset: nothing to answer
                break;
        }
    }

    private void replied(int code) {
        if (cursor >= records.size()) {
            return;
        }
        if (code == 127) {
            records.remove(cursor--);
            return;
        }
        if (code == 0) {
            group = 0;
        } else if (code == 1) {
            group++;
        } else if (code != 2) {
            return;
        }
        Record r = records.get(cursor);
        for (int n = 0; n < 10; n++) {
            int first = (group * 10 + n) * 6;
            if (first >= r.samples.length) {
                break;
            }
            boolean last = first + 6 >= r.samples.length;
            byte[] data = new byte[17];
            data[0] = (byte) 0xE6;
            data[1] = (byte) (n | (last ? 0x40 : 0));
            putSamples(data, 2, r, first, 6);
            if (n == dropFrame) {
                dropFrame = -1;
                continue;
            }
            sendChecked(data);
        }
    }
}
