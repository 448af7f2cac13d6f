/*
 * Runs a repeating Bluetooth LE scan through the platform adapter and hands every result to a
 * caller-supplied listener. The constructor looks up the adapter once. A Timer stops and restarts
 * the scan on a fixed period until scanning is switched off. A non-null timer marks the scanning
 * state, which makes repeated start or stop calls harmless.
 */
package com.brivevia.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brivevia.devices.bt4.BleLog;

import java.util.Timer;
import java.util.TimerTask;

public class UniversalBluetoothUtil4 {

    private final static String TAG = UniversalBluetoothUtil4.class.getSimpleName();

    private Context context;
    private LeScanListenter leScanListenter;
    private BluetoothAdapter mBluetoothAdapter;
    Timer mTimer;

    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
            // Passes device, signal strength and raw advertisement bytes on unchanged. The
            // listener is never null-checked here, so it must be non-null.
            leScanListenter.leScanCallBack(device, rssi, scanRecord);
        }
    };

    public UniversalBluetoothUtil4(Context context, LeScanListenter leScanListenter) {
        this.context = context;
        this.leScanListenter = leScanListenter;
        final BluetoothManager mBluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter can be null on hardware without Bluetooth. The methods below test for that,
        // directly or through the timer.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    public void openBbletooth() {

        // A missing or disabled adapter triggers the system prompt to enable Bluetooth.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivity(enableBtIntent);
        }
    }

    public void scanLeDevice(boolean enable) {
        if (enable) {
            // A second enable call while the timer exists does nothing, so only one scan cycle
            // runs at a time.
            if (mTimer == null && mBluetoothAdapter != null) {
                mTimer = new Timer();
                // Restart the LE scan every 6 seconds
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        BleLog.e("1000 * 6");
                        mBluetoothAdapter.stopLeScan(leScanCallback);
                        // Delay 0 starts the first cycle at once. Each 6000 ms period then has
                        // about 500 ms with the scan off and about 5500 ms with it on. The sleep
                        // runs on the Timer's own thread.
                        SystemClock.sleep(500);
                        mBluetoothAdapter.startLeScan(leScanCallback);
                    }
                }, 0, 1000 * 6);
            }
        } else {
            // The timer is only created when the adapter is non-null, so the stop call here is
            // covered by that earlier check.
            if (mTimer != null) {
                mBluetoothAdapter.stopLeScan(leScanCallback);
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    public void stopScanLeDevice() {
        scanLeDevice(false);
    }


    public interface LeScanListenter {
        public void leScanCallBack(BluetoothDevice device, int rssi,
                                   byte[] scanRecord);
    }

}
