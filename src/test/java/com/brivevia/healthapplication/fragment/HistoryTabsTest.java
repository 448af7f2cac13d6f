/*
 * Saves exam rows for a fresh resident through DataOptionUtils, opens HistoryActivity on a tab and
 * checks the day and month views of the SpO2 and blood-pressure pages. A reading is the set of
 * rows sharing a serial and time: SpO2, pulse and PI for oximetry, or systolic, diastolic and
 * pulse for blood pressure. The shared helpers are public static, so HistoryTabsBackendTest can
 * run the same checks against a server. Saving and loading finish off the main looper, so each
 * check waits with await, which advances the paused main looper until its condition holds.
 */
package com.brivevia.healthapplication.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.HistoryActivity;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBean;
import com.brivevia.healthapplication.utils.DataOptionUtils;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The SpO2 and blood-pressure tabs of HistoryActivity over the local exam table (not Chinese). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabsTest {
    /** A new resident each test: the exam table's path is fixed once per run, so its rows outlive a test. */
    public static String RESIDENT;

    @Before
    public void newResident() {
        RESIDENT = "R" + System.nanoTime();
    }

    @Test
    public void spo2TabShowsDayReadingsAndMonthAverages() {
        save(exam("S1", "SPO2", "97", "2024-03-05 08:00:00"), exam("S1", "PULSE_RATE", "70", "2024-03-05 08:00:00"),
                exam("S1", "PI", "1.0", "2024-03-05 08:00:00"),
                exam("S2", "SPO2", "99", "2024-03-05 20:00:00"), exam("S2", "PULSE_RATE", "74", "2024-03-05 20:00:00"),
                exam("S2", "PI", "2.0", "2024-03-05 20:00:00"),
                exam("S3", "SPO2", "92", "2024-03-10 09:30:00"), exam("S3", "PULSE_RATE", "80", "2024-03-10 09:30:00"),
                exam("S3", "PI", "1.3", "2024-03-10 09:30:00"));
        View tab = openTab(0);
        checkSpo2Tab(tab);
    }

    /** Newest day first: 10 March's single reading fills the panel, 5 March draws two points, the month 31. */
    public static void checkSpo2Tab(View tab) {
        Spinner days = tab.findViewById(R.id.bo_withchart_his_spinner_day);
        // Only 5 and 10 March hold readings, so the day spinner has two entries once loading has
        // finished.
        await(() -> days.getCount() == 2);
        // Waiting for 92, the 10 March value, proves the newest day's panel has been filled.
        await(() -> "92".equals(text(tab, R.id.his_item_bo_spo2)));
        // Month and day appear without leading zeros, followed by the time, S3's pulse 80 and its
        // PI 1.3.
        assertEquals("2024 3 10 09:30:00 80 1.3", text(tab, R.id.his_item_bo_year) + " " + text(tab, R.id.his_item_bo_month) + " "
                + text(tab, R.id.his_item_bo_day) + " " + text(tab, R.id.his_item_bo_time) + " " + text(tab, R.id.his_item_bo_heart)
                + " " + text(tab, R.id.his_item_bo_pi));

        LineChart chart = tab.findViewById(R.id.bo_withchart_his_linechart);
        // Position 1 is 5 March, the older day; its chart is built once the selection is handled
        // on the main looper.
        days.setSelection(1);
        await(() -> chart.getData() != null);
        // The 20:00 reading 99 is drawn before the 08:00 reading 97.
        assertEquals("[99.0, 97.0]", ys(chart, 0).toString());

        tab.findViewById(R.id.bo_withchart_his_tv_month).performClick();
        // Month view draws one point per day of March, 31 in all, with index 0 for the 1st.
        List<Float> month = ys(chart, 0);
        assertEquals(31, month.size());
        // 5 March averages its two readings: (97 + 99) / 2 = 98 at index 4; 10 March's single 92
        // sits at index 9.
        assertEquals(98f, month.get(4), 0f);
        assertEquals(92f, month.get(9), 0f);
        // Days without readings are plotted as 0.
        assertEquals(0f, month.get(0), 0f);
        // Highlighting day 5 fills the panel with that day's averages: pulse (70 + 74) / 2 = 72
        // and PI (1.0 + 2.0) / 2 = 1.5.
        chart.highlightValue(4, 0);
        assertEquals("98 72 1.5", text(tab, R.id.his_item_bo_spo2) + " " + text(tab, R.id.his_item_bo_heart) + " "
                + text(tab, R.id.his_item_bo_pi));
        // The time field is hidden while a month average is shown.
        assertEquals(View.GONE, tab.findViewById(R.id.his_item_bo_time).getVisibility());
    }

    @Test
    public void bloodPressureTabShowsDayReadingsAndMonthAverages() {
        save(bp("B1", "121", "79", "66", "2024-06-01 07:00:00"), bp("B2", "124", "82", "70", "2024-06-01 19:00:00"),
                bp("B3", "150", "95", "88", "2024-06-20 08:00:00"));
        checkBpTab(openTab(1));
    }

    /**
     * Same shape as checkSpo2Tab for blood pressure, over readings on 1 and 20 June, newest day
     * first.
     */
    public static void checkBpTab(View tab) {
        Spinner days = tab.findViewById(R.id.bpm_withchart_his_spinner_day);
        await(() -> days.getCount() == 2);
        // 150/95/88 is the single 20 June reading, the newest day, so it fills the panel first,
        // and the day field shows 20.
        await(() -> "150".equals(text(tab, R.id.his_item_bpm_high)));
        assertEquals("95 88 20", text(tab, R.id.his_item_bpm_low) + " " + text(tab, R.id.his_item_bpm_heart) + " "
                + text(tab, R.id.his_item_bpm_day));

        LineChart chart = tab.findViewById(R.id.bpm_withchart_his_linechart);
        days.setSelection(1);
        await(() -> chart.getData() != null);
        // the diastolic line comes first, then the systolic one
        assertEquals("[82.0, 79.0]", ys(chart, 0).toString());
        assertEquals("[124.0, 121.0]", ys(chart, 1).toString());

        tab.findViewById(R.id.bpm_withchart_his_tv_month).performClick();
        // 1 June averages 121 and 124, which the chart holds as 122, not 122.5; index 19 is 20
        // June with its single 150.
        assertEquals(122f, ys(chart, 1).get(0), 0f);
        assertEquals(150f, ys(chart, 1).get(19), 0f);
        // Highlights dataset 1 at x 0, so the panel shows 1 June's averages: 122 systolic, (79 +
        // 82) / 2 shown as 80, and (66 + 70) / 2 = 68 pulse.
        chart.highlightValue(0, 1);
        assertEquals("122 80 68", text(tab, R.id.his_item_bpm_high) + " " + text(tab, R.id.his_item_bpm_low) + " "
                + text(tab, R.id.his_item_bpm_heart));
    }

    @Test
    public void dayViewAfterAnotherMonthIsPickedInMonthViewShowsADayOfThatMonth() {
        save(exam("S1", "SPO2", "97", "2024-03-05 08:00:00"), exam("S1", "PULSE_RATE", "70", "2024-03-05 08:00:00"),
                exam("S1", "PI", "1.0", "2024-03-05 08:00:00"),
                exam("S2", "SPO2", "93", "2024-02-20 08:00:00"), exam("S2", "PULSE_RATE", "75", "2024-02-20 08:00:00"),
                exam("S2", "PI", "1.2", "2024-02-20 08:00:00"),
                bp("B1", "121", "79", "66", "2024-03-05 07:00:00"), bp("B2", "140", "90", "70", "2024-02-20 07:00:00"));
        // Each pair gives the tab name for the failure message and the February value expected
        // after the switch: SpO2 93, systolic 140.
        String[][] ids = {{"bo", "93"}, {"bpm", "140"}};
        for (int t = 0; t < 2; t++) {
            View tab = openTab(t);
            String shown = ids[t][1];
            int value = t == 0 ? R.id.his_item_bo_spo2 : R.id.his_item_bpm_high;
            Spinner months = tab.findViewById(t == 0 ? R.id.bo_withchart_his_spinner_month : R.id.bpm_withchart_his_spinner_month);
            // Waits until both months are listed and the panel already shows some value.
            await(() -> months.getCount() == 2 && text(tab, value).length() > 0);
            tab.findViewById(t == 0 ? R.id.bo_withchart_his_tv_month : R.id.bpm_withchart_his_tv_month).performClick();
            // Month entries are plain numbers, so "2" is February; the spinner's order is not
            // relied on.
            months.setSelection(months.getItemAtPosition(0).equals("2") ? 0 : 1);
            // Lets the month selection be handled before switching back to the day view.
            idle();
            tab.findViewById(t == 0 ? R.id.bo_withchart_his_tv_day : R.id.bpm_withchart_his_tv_day).performClick();
            // The day view must now show the February reading, not the March one.
            assertEquals(ids[t][0], shown, text(tab, value));
        }
    }

    @Test
    public void readingsAreRatedByTheirThresholds() {
        // SpO2 values on either side of the rating limits, on 1 to 4 January in that order: 95,
        // 94, 90 and 89.
        String[][] spo2 = {{"95", "01"}, {"94", "02"}, {"90", "03"}, {"89", "04"}};
        List<ResidentHealthExamDataBean> rows = new ArrayList<>();
        for (String[] r : spo2) {
            String time = "2024-01-" + r[1] + " 10:00:00";
            rows.add(exam("O" + r[1], "SPO2", r[0], time));
            rows.add(exam("O" + r[1], "PULSE_RATE", "70", time));
            rows.add(exam("O" + r[1], "PI", "1.0", time));
        }
        save(rows.toArray(new ResidentHealthExamDataBean[0]));
        View tab = openTab(0);
        Spinner days = tab.findViewById(R.id.bo_withchart_his_spinner_day);
        await(() -> days.getCount() == 4);
        // Matched to values 89, 90, 94 and 95: 89 gets the first colour, 90 and 94 share the
        // second, and 95 gets the third, so the bands change between 89 and 90 and between 94 and
        // 95.
        int[] colours = {0xfff04a08, 0xfffdd601, 0xfffdd601, 0xffaadb01}; // days 4, 3, 2, 1: newest first
        for (int i = 0; i < 4; i++) {
            days.setSelection(i);
            int day = 4 - i;
            // day is 4 - i because the spinner lists newest first; waiting on the day field proves
            // the panel has switched.
            await(() -> String.valueOf(day).equals(text(tab, R.id.his_item_bo_day)));
            // The failure message is the SpO2 value being rated.
            assertEquals(spo2[day - 1][0], colours[i], ((TextView) tab.findViewById(R.id.his_item_bo_result)).getCurrentTextColor());
        }
    }

    @Test
    public void onlyCompleteReadingsOfOneSerialAreShown() {
        // S9 lacks its PI row and S8 has a fourth one: both are dropped; S1 and S2 share a time but stay two
        save(exam("S1", "SPO2", "96", "2024-02-02 10:00:00"), exam("S1", "PULSE_RATE", "60", "2024-02-02 10:00:00"),
                exam("S1", "PI", "1.0", "2024-02-02 10:00:00"),
                exam("S2", "SPO2", "98", "2024-02-02 10:00:00"), exam("S2", "PULSE_RATE", "62", "2024-02-02 10:00:00"),
                exam("S2", "PI", "1.0", "2024-02-02 10:00:00"),
                exam("S9", "SPO2", "91", "2024-02-07 10:00:00"), exam("S9", "PULSE_RATE", "61", "2024-02-07 10:00:00"),
                exam("S8", "SPO2", "91", "2024-02-08 10:00:00"), exam("S8", "PULSE_RATE", "61", "2024-02-08 10:00:00"),
                exam("S8", "PI", "1.0", "2024-02-08 10:00:00"), exam("S8", "PI", "1.1", "2024-02-08 10:00:00"));
        View tab = openTab(0);
        LineChart chart = tab.findViewById(R.id.bo_withchart_his_linechart);
        Spinner days = tab.findViewById(R.id.bo_withchart_his_spinner_day);
        await(() -> chart.getData() != null);
        assertEquals(1, days.getCount());
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
    }

    @Test
    public void emptyHistoryShowsNoDataAndNoRecords() {
        // No rows were saved for this test's new resident.
        View spo2 = openTab(0);
        HistoryActivity activity = (HistoryActivity) spo2.getContext();
        assertEquals(0, ((Spinner) spo2.findViewById(R.id.bo_withchart_his_spinner_year)).getCount());
        // Switching to the day view with no data must leave the chart without data and the result
        // text empty.
        spo2.findViewById(R.id.bo_withchart_his_tv_day).performClick();
        assertNull(((LineChart) spo2.findViewById(R.id.bo_withchart_his_linechart)).getData());
        assertEquals("", text(spo2, R.id.his_item_bo_result));

        // Page 2 is the fragment that indexOf maps to 2 by default; with no records it shows its
        // no-data view and hides its list.
        activity.<android.support.v4.view.ViewPager>findViewById(R.id.his_viewpager).setCurrentItem(2);
        idle();
        View ecg = pageView(activity, 2);
        assertEquals(View.VISIBLE, ecg.findViewById(R.id.noHeartRate).getVisibility());
        assertEquals(View.GONE, ecg.findViewById(R.id.listView1).getVisibility());
    }

    // ---- helpers ----

    public static ResidentHealthExamDataBean exam(String serial, String itemCode, String value, String createTime) {
        // Rows of one reading share serial and createTime; the tabs join them by serial into one
        // reading, as onlyCompleteReadingsOfOneSerialAreShown checks.
        ResidentHealthExamDataBean bean = new ResidentHealthExamDataBean();
        bean.residentId = RESIDENT;
        bean.documentSerialNumber = serial;
        bean.itemCode = itemCode;
        bean.value = value;
        bean.enable = "1";
        bean.createTime = createTime;
        return bean;
    }

    /**
     * A blood-pressure reading is three rows under one serial and time: systolic, diastolic and
     * pulse.
     */
    public static ResidentHealthExamDataBean[] bp(String serial, String sys, String dias, String pulse, String time) {
        return new ResidentHealthExamDataBean[]{exam(serial, "BLOODPRES_SYS", sys, time),
                exam(serial, "BLOODPRES_DIAS", dias, time), exam(serial, "PULSE_RATE", pulse, time)};
    }

    /**
     * Accepts single rows and the arrays that bp returns, flattens them in order and saves them in
     * one call; any other argument type throws ClassCastException.
     */
    private static void save(Object... rowsOrArrays) {
        List<ResidentHealthExamDataBean> rows = new ArrayList<>();
        for (Object o : rowsOrArrays) {
            if (o instanceof ResidentHealthExamDataBean[]) rows.addAll(java.util.Arrays.asList((ResidentHealthExamDataBean[]) o));
            else rows.add((ResidentHealthExamDataBean) o);
        }
        // done[0] marks that the callback ran and done[1] keeps its success flag; an array lets
        // the anonymous class write them.
        boolean[] done = new boolean[2];
        DataOptionUtils.getInstance().saveRESIDENT_HEALTH_DATA_EXAM_exem(RuntimeEnvironment.getApplication(), rows,
                new DataOptionUtils.OnResultFromDBImpl() {
                    @Override
                    public void onResult(boolean success, String msg) {
                        done[0] = true;
                        done[1] = success;
                    }
                });
        await(() -> done[0]);
        assertTrue(done[1]);
    }

    /** Opens the history on the given tab, as the drawer and the measuring screens do, for the test's resident. */
    public static View openTab(int index) {
        // Both resident-id keys are set, so whichever one the history reads gives the test's
        // resident.
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(RuntimeEnvironment.getApplication());
        prefs.setmResidentId(RESIDENT);
        prefs.setresidentId(RESIDENT);
        // The index extra selects the page the history opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class).putExtra("index", index);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        // Runs work posted during setup so the page's fragment has its view.
        idle();
        return pageView(activity, index);
    }

    /**
     * Returns the first fragment that has a view and whose class maps to index; get() throws if
     * none matches, such as a page not created yet.
     */
    public static View pageView(HistoryActivity activity, int index) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && indexOf(f) == index).findFirst().get().getView();
    }

    /**
     * BOWihthChartHisFragment is page 0, BpmWithChartHisFragment 1 and BgmHisFragment 3; any other
     * fragment counts as 2.
     */
    private static int indexOf(android.support.v4.app.Fragment f) {
        return f instanceof BOWihthChartHisFragment ? 0 : f instanceof BpmWithChartHisFragment ? 1
                : f instanceof BgmHisFragment ? 3 : 2;
    }

    /**
     * Y values of one dataset in entry order; the chart must already have data, or getData() gives
     * nothing to read.
     */
    public static List<Float> ys(LineChart chart, int set) {
        ILineDataSet data = chart.getData().getDataSetByIndex(set);
        List<Float> ys = new ArrayList<>();
        for (int i = 0; i < data.getEntryCount(); i++) ys.add(data.getEntryForIndex(i).getY());
        return ys;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (the database and network work on their own threads) until cond holds. */
    public static void await(BooleanSupplier cond) {
        // The deadline uses real time, not Robolectric's clock.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met in 5 s");
            // Each pass moves the main clock 20 ms, then sleeps 10 ms of real time so threads off
            // the looper can progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
