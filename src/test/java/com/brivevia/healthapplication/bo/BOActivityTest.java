/*
 * Exercises BOActivity under Robolectric. The first test advertises two BleStandInDevice
 * peripherals named BPM-188 and PC-60NW, and checks that only the PC-60NW one is connected. The
 * second test skips Bluetooth and feeds readings straight into the activity's Pod_Device_4
 * callback, which it pulls out by reflection. It advances the main looper 1.5 s per reading until
 * the progress run completes, then checks the rating text, the history list, and the rows stored
 * through DataOptionUtils, which savedRows polls for. Each test sets its resident id before
 * building the activity.
 */
package com.brivevia.healthapplication.bo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.brivevia.devices.standin.BleStandInDevice;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

import android.widget.ListView;
import android.widget.TextView;

import com.brivevia.devices.xyy.Pod_Device_4;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.BloodOxBean;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBean;
import com.brivevia.healthapplication.utils.DataOptionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        // The test tries for up to 5 s of wall-clock time. Each pass advertises both devices, then
        // idles the main looper so queued scan and connect callbacks run.
        long end = System.currentTimeMillis() + 5000;
        while (oximeter.connections == 0 && System.currentTimeMillis() < end) {
            scale.advertise(-40);
            oximeter.advertise(-60);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one connection for the oximeter, and none for the other device.
        assertEquals(1, oximeter.connections);
        assertEquals(0, scale.connections);
        controller.pause().stop().destroy();
    }

    /** Pod_Device_4's blanks keep real frames out, so the test speaks through the driver's callback. */
    private static Pod_Device_4.Pod_Device_4_CallBack callbackOf(BOActivity activity) throws Exception {
        // Looked up by its declared name, so renaming the field makes getDeclaredField throw and
        // the test fail.
        Field field = Pod_Device_4.class.getDeclaredField("mPC60B5_Device_4_CallBack");
        field.setAccessible(true);
        // The value is read from the activity's own mPod_device_4, so the activity must be set up
        // before this call.
        return (Pod_Device_4.Pod_Device_4_CallBack) field.get(activity.mPod_device_4);
    }

    @Test
    public void aFinishedSpotCheckIsRatedListedAndSaved() throws Exception {
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).setmResidentId("R-bo-save");
        BOActivity activity = Robolectric.buildActivity(BOActivity.class).setup().get();
        Pod_Device_4.Pod_Device_4_CallBack device = callbackOf(activity);
        // the bar moves 5 % every 1.5 s while readings come in
        for (int i = 0; i < 22; i++) {
            // The arguments are SpO2 93, pulse 72 and PI 2.5, and false for the flag that the
            // later probe-off call sets to true.
            device.OnGetSpO2Param("93", "72", "2.5", false, "");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }
        // A finished run at 93 rates as low.
        assertEquals(activity.getString(R.string.bo_activity_resultlow),
                ((TextView) activity.findViewById(R.id.tv_bo_result)).getText().toString());
        // One more second on the main looper lets the history list fill after the rating appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView history = activity.findViewById(R.id.lv_bo_his);
        BloodOxBean shown = (BloodOxBean) history.getAdapter().getItem(0);
        assertEquals(93, shown.spo2);

        // saved locally (not a Chinese system) as one report of SPO2, PULSE_RATE and PI rows
        List<ResidentHealthExamDataBean> rows = savedRows("R-bo-save", 3);
        // One row for each item code: SPO2, PULSE_RATE and PI.
        assertEquals(3, rows.size());
        Map<String, String> values = new HashMap<>();
        for (ResidentHealthExamDataBean row : rows) {
            values.put(row.itemCode, row.value + " " + row.unit);
            // Every row carries the first row's serial number, so all three belong to one report.
            assertEquals(rows.get(0).documentSerialNumber, row.documentSerialNumber);
        }
        assertEquals("93 %", values.get("SPO2"));
        assertEquals("72 次/分", values.get("PULSE_RATE"));
        assertEquals("2.5 %", values.get("PI"));

        // the probe comes off after the finished run: the bar restarts and the next run is saved too
        device.OnGetSpO2Param("0", "0", "0", true, "");
        for (int i = 0; i < 22; i++) {
            device.OnGetSpO2Param("95", "70", "2.0", false, "");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }
        // Six rows: the first run's three plus three from the second run, both under the same
        // resident.
        assertEquals(6, savedRows("R-bo-save", 6).size());
    }

    /** Asks again until the answer holds the expected rows; each answer comes on the main looper. */
    private static List<ResidentHealthExamDataBean> savedRows(String residentId, int expected) throws InterruptedException {
        List<ResidentHealthExamDataBean> rows = new ArrayList<>();
        long end = System.currentTimeMillis() + 5000;
        // The loop stops at the expected count or after 5 s. On timeout it returns whatever the
        // last answer held, so the size assertions catch a save that never happened.
        while (rows.size() < expected && System.currentTimeMillis() < end) {
            List<List<ResidentHealthExamDataBean>> answer = new ArrayList<>();
            // Each attempt uses a fresh answer list, and the result arrives only through the
            // callback.
            DataOptionUtils.getInstance().selectRESIDENT_HEALTH_DATA_exem(residentId, "SPO2", "PULSE_RATE", "PI",
                    new DataOptionUtils.OnResultFromDBImpl() {
                        @Override
                        public void onResultForRESIDENT_HEALTH_DATA_exem(boolean success, String msg, List<ResidentHealthExamDataBean> datas) {
                            answer.add(datas);
                        }
                    });
            // The main looper is idled until the callback fires or time runs out.
            while (answer.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // With no answer before the deadline, rows keeps the previous result.
            if (!answer.isEmpty()) {
                rows = answer.get(0);
            }
        }
        return rows;
    }
}
