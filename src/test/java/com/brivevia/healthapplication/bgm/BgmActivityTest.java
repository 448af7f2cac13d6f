/*
 * Drives BgmActivity under Robolectric with a BleStandInDevice that advertises as a JKBGM meter.
 * Each test builds the activity, waits for the meter to connect, pushes one 24-byte frame, and
 * waits until the value view shows the expected text. The test then picks a meal-slot radio button
 * and either clicks radioButton11 or tears the activity down. Finally it reads today's records
 * back through DBOpera.queryBgm to check which slot column holds the value. Both tests and helpers
 * lean on the two measure overloads; the short one fixes the unit byte to the mg/dL form.
 */
package com.brivevia.healthapplication.bgm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivevia.devices.BleRig;
import com.brivevia.devices.standin.BleStandInDevice;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.BgmBean;
import com.brivevia.healthapplication.db.DBOpera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The glucose screen takes a JKBGM reading and files it into the meal slot the user picks. */
@RunWith(RobolectricTestRunner.class)
public class BgmActivityTest {

    @Test
    public void filesAJkbgmReadingIntoTheChosenMealSlot() {
        ActivityController<BgmActivity> controller = Robolectric.buildActivity(BgmActivity.class);
        // measure returns only after the value view reads "5.5", so reaching the next line already
        // proves the mg/dL conversion on screen.
        BgmActivity activity = measure(controller, 100, "5.5");
        // shown converted: 100 / 18, cut to one decimal
        assertEquals("mmol/L", ((TextView) activity.findViewById(R.id.tv_blood_sugar_concentration2)).getText().toString());

        ((RadioButton) activity.findViewById(R.id.radioButton1)).setChecked(true);
        // The query follows directly after this click, so this click is the step the test expects
        // to store the reading in the checked slot.
        activity.findViewById(R.id.radioButton11).performClick();
        DBOpera db = new DBOpera();
        // Today's date comes from DBOpera's own fields, and the test takes row 0 to be this
        // reading.
        List<BgmBean> today = db.queryBgm(activity, 3, 0, db.year_now, db.monthOfYear_now, db.dayOfMonth_now);
        assertEquals("5.5", today.get(0).getBg_data_br_null());
        // The same value must also appear in the activity's own table cell, so the screen is
        // refreshed after the save and not only the database.
        assertEquals("5.5", ((TextView) activity.findViewById(R.id.item_bs_br_null)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aBedtimeReadingIsRatedByTheBeforeMealRuleAndKeptAfterLeaving() {
        ActivityController<BgmActivity> controller = Robolectric.buildActivity(BgmActivity.class);
        BgmActivity activity = measure(controller, 60, "3.3");
        ((RadioButton) activity.findViewById(R.id.radioButton4)).setChecked(true);
        // 60 mg/dL is below the 70 to 99 before-meal range
        assertEquals("血糖值偏低", ((TextView) activity.findViewById(R.id.evaluationTv)).getText().toString());
        // No save click here: the activity is destroyed before the query, so this checks that
        // leaving the screen stores the bedtime reading by itself.
        controller.pause().stop().destroy();
        DBOpera db = new DBOpera();
        List<BgmBean> today = db.queryBgm(activity, 3, 0, db.year_now, db.monthOfYear_now, db.dayOfMonth_now);
        assertEquals("3.3", today.get(0).getBg_data_sleep_before());
    }

    @Test
    public void aMmolPerLitreReadingIsFiledIntoTheChosenSlotToo() {
        ActivityController<BgmActivity> controller = Robolectric.buildActivity(BgmActivity.class);
        // Unit 0x00 clears the unit bit, so 6 is taken as mmol/L and shown as "6" with no
        // conversion.
        BgmActivity activity = measure(controller, 0x00, 6, "6");
        ((RadioButton) activity.findViewById(R.id.radioButton1)).setChecked(true);
        activity.findViewById(R.id.radioButton11).performClick();
        DBOpera db = new DBOpera();
        List<BgmBean> today = db.queryBgm(activity, 3, 0, db.year_now, db.monthOfYear_now, db.dayOfMonth_now);
        assertEquals("6", today.get(0).getBg_data_br_null());
        controller.pause().stop().destroy();
    }

    private static BgmActivity measure(ActivityController<BgmActivity> controller, int mgPerDl, String shown) {
        // 0x80 sets the unit bit, marking the reading as mg/dL.
        return measure(controller, 0x80, mgPerDl, shown);
    }

    private static BgmActivity measure(ActivityController<BgmActivity> controller, int unit, int reading, String shown) {
        // Bluetooth is switched on before the activity is set up, so it finds the adapter enabled
        // when it starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the util keeps the adapter in static fields; each test has an adapter of its own
        BgmBLueToothLEUtil.mBluetoothManager = null;
        BgmBLueToothLEUtil.mBluetoothAdapter = null;
        // The meter is created before the activity is set up, so it is already in place when the
        // activity starts looking for devices.
        BleStandInDevice meter = new BleStandInDevice("JKBGM", BleRig.MAC, "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff2-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb");
        BgmActivity activity = controller.setup().get();
        // Advertising again on every try covers a scan that starts after an earlier advert; the
        // wait ends at exactly one connection.
        BleRig.await(() -> {
            meter.advertise(-50);
            return meter.connections == 1;
        });
        // the unit bit (set: mg/dL, clear: mmol/L), the value, 2024-03-05 09:07
        byte[] frame = BleRig.bytes(0xFF, 0, 0, 0, 0, 0, 0, 0, 0, unit, 0, reading, 3, 5, 24, 9, 7, 0, 0, 0, 0, 0, 0, 0xFE);
        TextView value = activity.findViewById(R.id.tv_blood_sugar_concentration);
        // The frame is resent on each try until the text matches, so the meter may receive it more
        // than once; only the displayed value is checked.
        BleRig.await(() -> {
            meter.send(frame);
            return shown.equals(value.getText().toString());
        });
        return activity;
    }
}
