/*
 * Runs HeartAllActivity with Bluetooth shadows, an advertising BleStandInDevice and a
 * Pm10SppStandIn serving two records over a shadow RFCOMM socket's streams. The first test waits
 * for the sync dialog and confirms it. It then waits until DataBaseAccess holds two ECG rows and
 * the success text is visible. The second test starts with Bluetooth off and checks that returning
 * RESULT_OK for the enable request leads to the scan that brings up the dialog.
 */
package com.brivevia.healthapplication.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivevia.devices.standin.BleStandInDevice;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.EcgDatas;
import com.brivevia.healthapplication.db.DataBaseAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import pm10.standin.Pm10SppStandIn;
import pm10.standin.Pm10StandIn;

/** The ECG screen finds a PM10 by name, syncs its recordings and stores them in ecg_data. */
@RunWith(RobolectricTestRunner.class)
public class HeartAllActivityTest {
    private static final String MAC = "00:11:22:AA:BB:CD";

    /**
     * Checks the condition, pumps the main looper and sleeps 10 ms, over and over. It throws
     * AssertionError after 15 s.
     */
    static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not reached in 15 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static int[] samples(int n) {
        int[] s = new int[n];
        for (int i = 0; i < n; i++) {
            // Each value lies within 450 of 16384, stepping by 37 modulo 900. For example, i=1
            // gives 16384+37-450=15971, and i=25 wraps 925 to 25, giving 15959.
            s[i] = 16384 + (i * 37) % 900 - 450;
        }
        return s;
    }

    @Test
    public void syncsThePm10RecordingsIntoEcgData() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleStandInDevice advertiser = new BleStandInDevice("PM10-0001", MAC, "0000fff0-0000-1000-8000-00805f9b34fb");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // The advertiser and this device share MAC, so the device found by scanning is the one
        // whose socket streams are served below.
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Two records, 130 and 40 samples long, with average rates 72 and 131; the remaining
        // numbers are passed as they stand.
        Pm10SppStandIn pm10 = new Pm10SppStandIn(Arrays.asList(
                new Pm10StandIn.Record(samples(130), 72, 0, 2024, 5, 6, 7, 8, 9),
                new Pm10StandIn.Record(samples(40), 131, 5, 2024, 12, 31, 23, 59, 58)));
        pm10.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());

        HeartAllActivity activity = Robolectric.buildActivity(HeartAllActivity.class).setup().get();
        // Advertises again on each poll until the sync dialog is showing.
        await(() -> {
            advertiser.advertise(-50);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // the user confirms the connect in the sync dialog
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> {
            List<EcgDatas> rows = DataBaseAccess.queryEcgData(RuntimeEnvironment.getApplication());
            return rows != null && rows.size() == 2;
        });
        List<EcgDatas> stored = DataBaseAccess.queryEcgData(RuntimeEnvironment.getApplication());
        // The order of the two rows is not assumed: at least one of them must hold more than 100
        // comma-separated values.
        assertTrue(stored.get(0).getEcgData().split(",").length > 100 || stored.get(1).getEcgData().split(",").length > 100);
        assertEquals(pm10.recordCount(), 2);
        TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.txt_sync_data_success);
        await(() -> done.getVisibility() == View.VISIBLE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sync_success), done.getText().toString());
        pm10.stop();
    }

    @Test
    public void withBluetoothOffTheScanStartsWhenTheUserTurnsItOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BleStandInDevice advertiser = new BleStandInDevice("PM10-0001", MAC, "0000fff0-0000-1000-8000-00805f9b34fb");
        HeartAllActivity activity = Robolectric.buildActivity(HeartAllActivity.class).setup().get();
        // The activity asks for Bluetooth through startActivityForResult. The adapter is switched
        // on before the OK result is delivered, so the scan that follows can find the advertiser.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        await(() -> {
            advertiser.advertise(-50);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
    }
}
