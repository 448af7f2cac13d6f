/*
 * Covers a sleep session from recording to deletion, and the ODI-4 result bands. The first test
 * feeds five oximeter readings to SleepActivity and advances the clock an hour. It then checks the
 * stored SleepBean, the report opened from SSRListActivity, and deletion from both the list and
 * the database. The second test inserts rows straight into the sleep table, with only a start time
 * and an ODI-4 value, and reads the result text from SleepStudyReportActivity.
 */
package com.brivevia.healthapplication.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.SleepBean;
import com.brivevia.healthapplication.db.DBHelper;
import com.brivevia.healthapplication.db.DBOpera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SleepStudyTest {

    /**
     * Builds the report for an intent and runs posted main-looper work, so its fields are filled
     * before they are read.
     */
    private static SleepStudyReportActivity report(Intent intent) {
        SleepStudyReportActivity report = Robolectric.buildActivity(SleepStudyReportActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return report;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void sessionIsRecordedStoredListedReportedAndDeleted() {
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
        sleep.findViewById(R.id.sleep_btn_start).performClick();
        // baseline 97; 92 dips 4, 3 and 2 %; 96 recovers; 95 dips 2 % only; 97 recovers
        String[][] readings = {{"97", "60"}, {"92", "70"}, {"96", "62"}, {"95", "64"}, {"97", "60"}};
        // Only SpO2 and pulse vary between readings; the trailing arguments are the same each
        // time.
        for (String[] r : readings) sleep.OnGetSpO2Param(r[0], r[1], "5.0", false, "3");
        // One hour of clock time makes each ODI an events-per-hour rate equal to its dip count.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        sleep.findViewById(R.id.sleep_btn_start).performClick();

        List<SleepBean> stored = new DBOpera().querySleep(sleep, 0, 0, 0, 0, 0);
        assertEquals(1, stored.size());
        SleepBean s = stored.get(0);
        assertEquals(97f, s.getSpo2_baseline(), 0);
        // The minimum is 92, and the average is (97 + 92 + 96 + 95 + 97) / 5 = 477 / 5 = 95.4.
        assertEquals(92, s.getSpo2_min());
        assertEquals(95.4f, s.getSpo2_avg(), 0.01);
        assertEquals("01小时00分钟00秒", s.getLasttime());
        // Over one hour the counts become rates: the 92 dip counts at all three levels and the 95
        // dip only at 2 %, giving 1, 1 and 2.
        assertEquals(1.0f, s.getOdi_4(), 0);
        assertEquals(1.0f, s.getOdi_3(), 0);
        assertEquals(2.0f, s.getOdi_2(), 0);
        Intent opened = shadowOf(sleep).getNextStartedActivity();
        // Stopping the session opens the report with the new row's id as a string extra.
        assertEquals(String.valueOf(s.getId()), opened.getStringExtra("Id"));

        SSRListActivity list = Robolectric.buildActivity(SSRListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.ssrlist_lv);
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        SleepStudyReportActivity report = report(shadowOf(list).getNextStartedActivity());
        // The report shows the ODI with its per-hour unit and one dip event.
        assertEquals("1.0" + report.getString(R.string.ssr_activity_timehour), text(report, R.id.ssr_tv_odi));
        assertEquals("1" + report.getString(R.string.sleep_activity_odhappenedtime), text(report, R.id.ssr_tv_hannendtime));
        assertEquals(1, ((ListView) report.findViewById(R.id.ssr_lv)).getAdapter().getCount());

        lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_deldete).performClick();
        // Deleting asks for confirmation; tv_ok removes the row from the adapter and from the
        // database.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(new DBOpera().querySleep(list, 0, 0, 0, 0, 0).isEmpty());
    }

    @Test
    public void odi4BandsGiveTheResult() {
        // Band edges: 5.0 gives result4, above it up to 14.9 gives result1, 15.0 to 29.9 gives
        // result2, and 30.0 and up gives result3.
        float[] odi = {5.0f, 5.5f, 14.9f, 15.0f, 29.9f, 30.0f};
        int[] result = {R.string.ssr_activity_result4, R.string.ssr_activity_result1, R.string.ssr_activity_result1,
                R.string.ssr_activity_result2, R.string.ssr_activity_result2, R.string.ssr_activity_result3};
        for (int i = 0; i < odi.length; i++) {
            ContentValues row = new ContentValues();
            row.put("starttime", "22:00:00");
            row.put("od4_odi", odi[i]);
            // Each inserted row's id is passed to the report as its Id extra.
            long id = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("sleep", null, row);
            Intent intent = new Intent().putExtra("Id", String.valueOf(id)).putExtra("whereToHere", "Sleep");
            SleepStudyReportActivity report = report(intent);
            assertEquals("odi " + odi[i], report.getString(result[i]), text(report, R.id.sleep_tv_result));
        }
    }
}
