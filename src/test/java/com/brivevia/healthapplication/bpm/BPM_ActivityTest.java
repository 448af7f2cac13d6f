/*
 * Checks that BPM_Activity, with Bluetooth enabled and a resident id stored, connects exactly once
 * to the device advertising as BPM-188 and never to the one advertising as PC-60NW. It then checks
 * that the screen shows the connecting text while the start button stays invisible. The await and
 * text helpers come from HistoryTabsTest; they pump the looper and read a view's text.
 */
package com.brivevia.healthapplication.bpm;

import static com.brivevia.healthapplication.fragment.HistoryTabsTest.await;
import static com.brivevia.healthapplication.fragment.HistoryTabsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;
import com.brivevia.devices.standin.BleStandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BPM_ActivityTest {

    /** B65T_Device_4's UUIDs and commands are blank in the first commit, so no reading follows. */
    @Test
    public void findsTheBpm188ByNameAndConnects() {
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).setmResidentId("R-bpm");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleStandInDevice other = new BleStandInDevice("PC-60NW", "00:11:22:33:44:66", "0000ffe0-0000-1000-8000-00805f9b34fb");
        BleStandInDevice bpm = new BleStandInDevice("BPM-188", "00:11:22:33:44:55", "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff1-0000-1000-8000-00805f9b34fb");
        ActivityController<BPM_Activity> controller = Robolectric.buildActivity(BPM_Activity.class).setup();
        BPM_Activity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // Both devices advertise again on every poll, so the scan sees them whenever it begins,
        // and the wait ends when BPM-188 has one connection.
        await(() -> {
            other.advertise(-60);
            bpm.advertise(-50);
            return bpm.connections == 1;
        });
        // PC-60NW advertised ahead of BPM-188 in every round yet has no connection, so the screen
        // does not just take the first device it hears.
        assertEquals(0, other.connections);
        await(() -> activity.getString(R.string.connecting).equals(text(root, R.id.tv_bpm_connectStatus)));
        // the notify characteristic is blank, so the device never reports online and start stays hidden
        assertEquals(View.INVISIBLE, root.findViewById(R.id.btn_bpm_btn).getVisibility());
        controller.destroy();
    }
}
