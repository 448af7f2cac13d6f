/*
 * Chooses a connection manager for a Bluetooth device by its transport type. Classic and dual-mode
 * devices get a classic manager; low-energy devices get a BLE manager. Both are built with the
 * same context, device and ValberiaDevice. One instance is shared through a lazy holder.
 */
package pm10.device2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.valberia.pm10.code.base.CommunicationManager;
import com.valberia.pm10.code.base.ValberiaDevice;
import com.valberia.pm10.code.connect.BleConnectManager;
import com.valberia.pm10.code.connect.BluetoothConnectManager;

/**
 * 连接创建工厂
 * */
@SuppressLint("NewApi")
public class ConnectionFactory {
    private ConnectionFactory() {
    }

    /**
     * The holder class is initialised only on the first getInstance call. JVM class initialisation
     * runs once, so every caller gets the same instance.
     */
    private static class InstanceHolder {
        private static final ConnectionFactory INSTANCE = new ConnectionFactory();
    }

    public static ConnectionFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public CommunicationManager createConnection(Context context, BluetoothDevice bluetoothDevice, ValberiaDevice valberiaDevice) {
        switch (bluetoothDevice.getType()) {
            case BluetoothDevice.DEVICE_TYPE_DUAL:
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                return new BluetoothConnectManager.Builder().setContext(context).setBluetoothDevice(bluetoothDevice).setValberiaDevice(valberiaDevice).build();
            case BluetoothDevice.DEVICE_TYPE_LE:
                return new BleConnectManager.Builder().setContext(context).setBluetoothDevice(bluetoothDevice).setValberiaDevice(valberiaDevice).build();
            // DEVICE_TYPE_UNKNOWN and any other type yield null. A null bluetoothDevice throws
            // NullPointerException at getType.
            default:
                return null;
        }
    }
}
