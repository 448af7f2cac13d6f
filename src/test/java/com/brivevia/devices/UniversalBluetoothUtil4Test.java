package com.brivevia.devices;

import static com.brivevia.devices.BleRig.activity;
import static com.brivevia.devices.BleRig.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.brivevia.devices.standin.BleStandInDevice;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UniversalBluetoothUtil4Test {

    @Test
    public void leScanFindsTheDeviceByName() {
        final AtomicReference<String> found = new AtomicReference<>();
        BleStandInDevice other = new BleStandInDevice("Thermo", "00:11:22:33:44:01", "0000fff0-0000-1000-8000-00805f9b34fb");
        BleStandInDevice pc80b = new BleStandInDevice("PC80B-BLE", "00:11:22:33:44:02", "0000fff0-0000-1000-8000-00805f9b34fb");
        // One-element holder so the anonymous listener can reach the util it is being passed to;
        // the slot is filled right after construction, before any scan result can arrive.
        final UniversalBluetoothUtil4[] util = new UniversalBluetoothUtil4[1];
        util[0] = new UniversalBluetoothUtil4(activity(), new UniversalBluetoothUtil4.LeScanListenter() {
            public void leScanCallBack(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (device.getName() != null && device.getName().contains("PC80B")) {
                    util[0].stopScanLeDevice();
                    found.set(device.getAddress());
                }
            }
        });
        util[0].scanLeDevice(true);
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        other.advertise(-60);
        pc80b.advertise(-50);
        assertEquals("00:11:22:33:44:02", found.get());
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
    }
}
