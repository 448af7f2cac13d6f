/*
 * Checks three glucose features: BgmBLueToothLEUtil's parsing of JKBGM frames, BgmDataAdapter's
 * high/normal rating, and the glucose history page. connect wires the util to a BleStandInDevice
 * on a plain Activity. Once services are discovered, it enables notifications and collects every
 * ACTION_DATA_AVAILABLE intent from LocalBroadcastManager into the shared readings list. send
 * pushes frames and drains the main looper so those intents arrive before the asserts. grade
 * renders one BgmData row through the adapter, and the history test inserts a BgmBean directly
 * with DBOpera before opening HistoryActivity on page 3.
 */
package com.brivevia.healthapplication.bgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivevia.devices.BleRig;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.adapter.BgmDataAdapter;
import com.brivevia.healthapplication.bean.BgmBean;
import com.brivevia.healthapplication.bean.BgmData;
import com.brivevia.healthapplication.db.DBOpera;
import com.brivevia.healthapplication.activity.HistoryActivity;
import com.brivevia.healthapplication.fragment.HistoryTabsTest;
import com.brivevia.devices.standin.BleStandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlucoseTest {

    /**
     * Holds data intents in arrival order; the tests index it as the first, second reading and so
     * on.
     */
    private final List<Intent> readings = new ArrayList<>();
    /**
     * Set by connect; send needs connect to have run first.
     */
    private BleStandInDevice meter;

    /** JKBGM frame: unit byte 9, value bytes 10-11, month, day, year, hour, minute at 12-16. */
    private static byte[] frame(int unit, int value) {
        // Bytes left unset stay zero; only the first and last bytes carry the 0xFF and 0xFE
        // markers.
        byte[] f = new byte[24];
        f[0] = (byte) 0xFF;
        f[9] = (byte) unit;
        // The value is split high byte first over bytes 10 and 11, for example 300 becomes 0x01
        // then 0x2C.
        f[10] = (byte) (value >> 8);
        f[11] = (byte) value;
        f[12] = 3;
        f[13] = 5;
        f[14] = 24;
        f[15] = 9;
        f[16] = 7;
        f[23] = (byte) 0xFE;
        return f;
    }

    /** Connects BgmBLueToothLEUtil to the JKBGM stand-in as BgmActivity does, recording its readings. */
    private void connect() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        meter = new BleStandInDevice("JKBGM", BleRig.MAC, "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff2-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb");
        final BgmBLueToothLEUtil util = new BgmBLueToothLEUtil(activity, 0, null, null);
        // A one-element array lets the anonymous receiver and the await lambda share a flag they
        // can both change.
        final boolean[] ready = new boolean[1];
        IntentFilter filter = new IntentFilter(BgmBLueToothLEUtil.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BgmBLueToothLEUtil.ACTION_DATA_AVAILABLE);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter holds only two actions, so anything else here is services-discovered.
                // Notifications are enabled at that point, and ready then lets connect return.
                if (intent.getAction().equals(BgmBLueToothLEUtil.ACTION_DATA_AVAILABLE)) {
                    readings.add(intent);
                } else {
                    util.enableTXNotification();
                    ready[0] = true;
                }
            }
        }, filter);
        // The adapter is fetched before the scan is started.
        util.getBLEAdapter();
        util.scanLeDevice(true, null);
        // A single advert is sent here; connect then relies on the await below for the services to
        // be found.
        meter.advertise(-50);
        BleRig.await(() -> ready[0]);
    }

    /** Sends the frames; LocalBroadcastManager hands the readings on through the main looper. */
    private void send(byte[]... frames) {
        for (byte[] f : frames) meter.send(f);
        // Without idling the main looper, the broadcasts stay queued and readings would still be
        // empty at the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void jkbgmFrameGivesDateUnitAndValue() {
        connect();
        send(frame(0x80, 100));
        Intent reading = readings.get(0);
        assertEquals("2024-03-05 09:07", reading.getStringExtra("date"));
        // The set unit bit gives unit "1", and 100 mg/dL becomes 5.5 mmol/L (100 / 18 = 5.55,
        // cut).
        assertEquals("1", reading.getStringExtra("unit"));
        assertEquals("5.5", reading.getStringExtra("rate"));
    }

    @Test
    public void unitBitAndFraming() {
        connect();
        // unit bit 0: the value passes as sent; split over two notifications it still makes one frame
        byte[] f = frame(0x00, 56);
        // The first notification carries bytes 0-9 and the second bytes 10-23. The parser must
        // hold the first part until the rest, ending in 0xFE, arrives.
        send(Arrays.copyOfRange(f, 0, 10), Arrays.copyOfRange(f, 10, 24));
        assertEquals(1, readings.size());
        assertEquals("0", readings.get(0).getStringExtra("unit"));
        assertEquals("56", readings.get(0).getStringExtra("rate"));
        // mg/dL to mmol/L is cut, not rounded, at one decimal: 101 / 18 = 5.61
        send(frame(0x80, 101));
        assertEquals("5.6", readings.get(1).getStringExtra("rate"));
        // a frame holding a marker byte is refused, and so is a window that straddles it and the
        // next frame: no reading is made of them
        byte[] a = frame(0x80, 100);
        // A start marker is put in the middle of frame a.
        a[20] = (byte) 0xFF;
        byte[] b = frame(0x80, 100);
        // An end marker is put into frame b at byte 19, four bytes before its real end.
        b[19] = (byte) 0xFE;
        send(a, b);
        // The count stays at the two earlier readings, so neither a nor b produced one.
        assertEquals(2, readings.size());
    }

    private static String grade(String unit, String timeToTest, String rate) {
        BgmData data = new BgmData();
        data.setUnitType(unit);
        data.setTimeToTest(timeToTest);
        data.setRate(rate);
        data.setTimeSave("0");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Null convertView and parent make the adapter inflate a fresh row for the single item.
        View row = new BgmDataAdapter(activity, Arrays.asList(data)).getView(0, null, null);
        // The result joins the rating label and the value text with one space, for example "正常 99
        // mg/dL".
        return ((TextView) row.findViewById(R.id.tv_high_low)).getText() + " " + ((TextView) row.findViewById(R.id.tv_rate)).getText();
    }

    @Test
    public void ratingByUnitAndMealTime() {
        // "0" mg/dL: fasting below 100, after a meal below 140
        assertEquals("正常 99 mg/dL", grade("0", "0", "99"));
        assertEquals("偏高 100 mg/dL", grade("0", "0", "100"));
        assertEquals("正常 139 mg/dL", grade("0", "1", "139"));
        assertEquals("偏高 140 mg/dL", grade("0", "1", "140"));
        // "1" mmol/L: fasting below 5.6, after a meal below 7.8
        assertEquals("正常 5.5 mmol/L", grade("1", "0", "5.5"));
        // 5.6 itself already rates 偏高, so the fasting limit excludes its own value; 7.8 below
        // behaves the same way.
        assertEquals("偏高 5.6 mmol/L", grade("1", "0", "5.6"));
        assertEquals("正常 7.7 mmol/L", grade("1", "1", "7.7"));
        assertEquals("偏高 7.8 mmol/L", grade("1", "1", "7.8"));
    }

    @Test
    public void historyListsTheMealSlotsAndDeletesARow() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BgmBean bean = new BgmBean();
        bean.setBg_data_br_null("5.1");
        bean.setBg_data_br_full("7.2");
        // Empty strings fill the slots not measured; only three of the seven slots carry values.
        bean.setBg_data_lu_before("");
        bean.setBg_data_lu_after("");
        bean.setBg_data_di_before("");
        bean.setBg_data_di_after("");
        bean.setBg_data_sleep_before("6.5");
        // The record is inserted before HistoryActivity starts, so page 3 finds it when it loads.
        new DBOpera().insertBgm(activity, bean);
        // the glucose screen's History menu opens page 3
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(activity, HistoryActivity.class).putExtra("index", 3)).setup().get();

        ListView lv = HistoryTabsTest.pageView(history, 3).findViewById(R.id.bloodSugarList);
        // One stored bean gives one list row.
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("5.1", ((TextView) row.findViewById(R.id.item_bs_br_null)).getText().toString());
        assertEquals("7.2", ((TextView) row.findViewById(R.id.item_bs_br_full)).getText().toString());
        assertEquals("6.5", ((TextView) row.findViewById(R.id.item_bs_sleep_before)).getText().toString());

        // The long-click listener is called directly rather than through a touch; it opens a popup
        // of choices.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
        // The popup is found as the latest one the application shadow recorded.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView choices = popup.getContentView().findViewById(R.id.lv_dialog);
        // Position 1 in the choice list is the delete choice, as the two asserts below require.
        choices.performItemClick(null, 1, 1);
        assertEquals(0, lv.getAdapter().getCount());
        // The list is empty and a query with all-zero arguments finds nothing, so the row is gone
        // from the database as well as the screen.
        assertTrue(new DBOpera().queryBgm(activity, 0, 0, 0, 0, 0).isEmpty());
    }
}
