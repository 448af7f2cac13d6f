/*
 * Maps a Bluetooth device to a device model by its name and transport type. Classic or dual-mode
 * devices become Pm10Device, and low-energy devices become Pm10BleDevice. It returns null for a
 * null device, a device without a name, or a name that matches neither pattern. A single instance
 * is shared through a lazy holder.
 */
package pm10.device2;

import android.bluetooth.BluetoothDevice;

import com.valberia.pm10.code.base.ValberiaDevice;

import pm10.device.Pm10BleDevice;
import pm10.device.Pm10Device;

/**
 * 设备解析器，将输入蓝牙设备解析为对应的设备
 */
public class DeviceResolver {
    private DeviceResolver() {
    }

    private static class InstanceHolder {
        private static final DeviceResolver INSTANCE = new DeviceResolver();
    }

    public static DeviceResolver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ValberiaDevice resolve(BluetoothDevice bluetoothDevice) {
        ValberiaDevice valberiaDevice = null;
        if (bluetoothDevice == null) {
            return null;
        }

        if (bluetoothDevice.getName() == null) {
            return null;
        }

        String deviceName = bluetoothDevice.getName();

        if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
            // The name test is a case-sensitive substring match, and "PM10" and "NX-" lead to the
            // same class.
            if (deviceName.contains("PM10")) {
                valberiaDevice = new Pm10Device();
            } else if (deviceName.contains("NX-")) {
                valberiaDevice = new Pm10Device();
            }
        }

        // DEVICE_TYPE_UNKNOWN matches neither branch, so such a device resolves to null.
        if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            if (deviceName.contains("PM10")) {
                valberiaDevice = new Pm10BleDevice();
            } else if (deviceName.contains("NX-")) {
                valberiaDevice = new Pm10BleDevice();
            }
        }


        return valberiaDevice;
    }
}
