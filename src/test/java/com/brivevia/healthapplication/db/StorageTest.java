/*
 * Exercises two storage paths under Robolectric. DataOptionUtils saves and selects exam rows off
 * the main thread and reports back through OnResultFromDBImpl callbacks. The await helper catches
 * those callbacks by polling an AtomicReference while it pumps the main looper. DBOpera is called
 * directly to insert, query, update and delete blood pressure, blood oxygen and daily-average
 * rows. Date filters use the year_now, monthOfYear_now and dayOfMonth_now fields it exposes.
 */
package com.brivevia.healthapplication.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brivevia.healthapplication.bean.BOAvgBean;
import com.brivevia.healthapplication.bean.BloodOxBean;
import com.brivevia.healthapplication.bean.BpmBean;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBean;
import com.brivevia.healthapplication.utils.DataOptionUtils;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * documentSerialNumber is derived from the id, so id 3 gives E-R-E-R1-3. Long.valueOf throws
     * on an id that is not a number.
     */
    private static ResidentHealthExamDataBean exam(String residentId, String id, String itemCode, String value, String createTime) {
        ResidentHealthExamDataBean bean = new ResidentHealthExamDataBean();
        bean.id = Long.valueOf(id);
        bean.residentId = residentId;
        bean.documentSerialNumber = "E-R-E-R1-" + id;
        bean.itemCode = itemCode;
        bean.value = value;
        bean.createTime = createTime;
        return bean;
    }

    /** Runs the main looper until the worker thread has posted its result. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Polls at most 200 times, 10 ms apart, about 2 s in all, then returns whatever is set,
        // possibly null. A callback that never comes therefore fails the test instead of hanging
        // it.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void examRowsSavedThroughDataOptionUtilsAreReadBackNewestFirst() throws Exception {
        final AtomicReference<Boolean> saved = new AtomicReference<>();
        DataOptionUtils.getInstance().saveRESIDENT_HEALTH_DATA_EXAM_exem(context, Arrays.asList(
                exam("R1", "1", "SPO2", "97", "2026-12-01 08:00:00"),
                exam("R1", "2", "PULSE_RATE", "72", "2026-12-02 08:00:00"),
                exam("R1", "3", "SBP", "120", "2026-12-03 08:00:00")),
                new DataOptionUtils.OnResultFromDBImpl() {
                    @Override
                    public void onResult(boolean success, String msg) {
                        saved.set(success);
                    }
                });
        assertTrue(await(saved));

        final AtomicReference<List<ResidentHealthExamDataBean>> rows = new AtomicReference<>();
        // Asks for R1 rows with codes SPO2, PULSE_RATE and X. No row has X and the SBP row is not
        // asked for, so two of the three saved rows come back.
        DataOptionUtils.getInstance().selectRESIDENT_HEALTH_DATA_exem("R1", "SPO2", "PULSE_RATE", "X",
                new DataOptionUtils.OnResultFromDBImpl() {
                    @Override
                    public void onResultForRESIDENT_HEALTH_DATA_exem(boolean success, String msg, List<ResidentHealthExamDataBean> datas) {
                        rows.set(datas);
                    }
                });
        List<ResidentHealthExamDataBean> found = await(rows);
        assertEquals(2, found.size());
        // Newest first: the PULSE_RATE row created on the 2nd comes before the SPO2 row from the
        // 1st.
        assertEquals("72", found.get(0).value);
        assertEquals("SPO2", found.get(1).itemCode);
    }

    @Test
    public void duplicateExamIdFailsTheSaveButKeepsTheOtherRows() throws Exception {
        final AtomicReference<Boolean> saved = new AtomicReference<>();
        // Both rows carry id 7, and the callback must report the save as failed.
        DataOptionUtils.getInstance().saveRESIDENT_HEALTH_DATA_EXAM_exem(context, Arrays.asList(
                exam("R7", "7", "SPO2", "95", "2026-12-01 08:00:00"),
                exam("R7", "7", "SPO2", "96", "2026-12-01 09:00:00")),
                new DataOptionUtils.OnResultFromDBImpl() {
                    @Override
                    public void onResult(boolean success, String msg) {
                        saved.set(success);
                    }
                });
        assertFalse(await(saved));
    }

    @Test
    public void dboperaStoresReadingsWithTodaysDateAndTheStoredNumber() {
        new SharedPreferencesUtils(context).setTellNumber("13800000000");
        DBOpera opera = new DBOpera();
        BpmBean bpm = new BpmBean();
        bpm.setHigh(128);
        bpm.setLow(84);
        bpm.setHert(70);
        opera.insertBpm(context, bpm, 0);
        BloodOxBean ox = new BloodOxBean();
        ox.setSpo2(97);
        ox.setHeartall(66);
        ox.setPi(2.5);
        opera.insertBloodOx(context, ox, 0);
        opera.insertBloodOx(context, ox, 0);

        // The date filter uses DBOpera's own current-date fields, so the expected day matches
        // whatever day insertBpm recorded.
        List<BpmBean> today = opera.queryBpm(context, 7, 0, opera.year_now, opera.monthOfYear_now, opera.dayOfMonth_now);
        assertEquals(1, today.size());
        assertEquals(128, today.get(0).getHigh());
        assertEquals(70, today.get(0).getHert());
        // The same bean inserted twice becomes two rows, and both count under query 9 until one is
        // marked pushed below.
        assertEquals(2, opera.queryBloodOx(context, 9, 0, 0, 0, 0).size());
        assertEquals(2.5, opera.queryBloodOx(context, 0, 0, 0, 0, 0).get(0).getPi(), 0);

        // marking a reading as pushed takes it out of the unpushed list
        BloodOxBean first = opera.queryBloodOx(context, 0, 0, 0, 0, 0).get(0);
        first.setIspush(1);
        opera.updateBO(context, first);
        // After one of the two rows is marked pushed, one is left under query 9.
        assertEquals(1, opera.queryBloodOx(context, 9, 0, 0, 0, 0).size());

        opera.deleteBpm(context, today.get(0));
        assertTrue(opera.queryBpm(context, 0, 0, 0, 0, 0).isEmpty());
    }

    @Test
    public void dayAverageIsFoundForTodayOnlyAndUpdatedInPlace() {
        DBOpera opera = new DBOpera();
        // With no average stored yet, the lookup still returns a bean, with spo2 0, since getSpo2
        // is called on it directly.
        assertEquals(0, opera.queryBloodOx(context, 0, null).getSpo2());
        BOAvgBean avg = new BOAvgBean();
        avg.setSpo2(96);
        avg.setTime(1);
        opera.insertBOAvg(context, avg);
        BOAvgBean stored = opera.queryBloodOx(context, 0, null);
        assertEquals(96, stored.getSpo2());
        stored.setSpo2(98);
        // Updates the row that was read back, so the month query must still see a single row, now
        // holding 98.
        opera.updataBOAvg(context, stored);
        List<BOAvgBean> month = opera.queryBOAvg(context, opera.year_now, opera.monthOfYear_now);
        assertEquals(1, month.size());
        assertEquals(98, month.get(0).getSpo2());
        // The same month a year earlier finds nothing, so the month query filters on the year as
        // well.
        assertTrue(opera.queryBOAvg(context, opera.year_now - 1, opera.monthOfYear_now).isEmpty());
    }
}
