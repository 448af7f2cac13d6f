package com.brivevia.healthapplication.bo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.brivevia.devices.standin.BleStandInDevice;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The SpO2 screen connects the oximeter it finds by name and leaves other devices alone. */
@RunWith(RobolectricTestRunner.class)
public class BOActivityTest {

    @Test
    public void connectsTheOximeterFoundByName() throws Exception {
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).setmResidentId("R-bo");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleStandInDevice scale = new BleStandInDevice("BPM-188", "00:11:22:33:44:77", "0000fff0-0000-1000-8000-00805f9b34fb");
        BleStandInDevice oximeter = new BleStandInDevice("PC-60NW", "00:11:22:33:44:78", "0000ffe0-0000-1000-8000-00805f9b34fb");
        ActivityController<BOActivity> controller = Robolectric.buildActivity(BOActivity.class).setup();
        long end = System.currentTimeMillis() + 5000;
        while (oximeter.connections == 0 && System.currentTimeMillis() < end) {
            scale.advertise(-40);
            oximeter.advertise(-60);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, oximeter.connections);
        assertEquals(0, scale.connections);
        controller.pause().stop().destroy();
    }
}
