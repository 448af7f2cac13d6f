package com.brivevia.healthapplication.babyBo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.brivevia.healthapplication.utils.HttpsUtilsBackendTest.post;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevia.backend.BackendStandIn;
import com.brivevia.devices.xyy.Pod_Device_4;
import com.brivevia.devices.xyy.boforbaby.BoForBabyData;
import com.brivevia.devices.xyy.boforbaby.BoForBabyMonitorView;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.ResidentData_New;
import com.brivevia.healthapplication.bo.XYBHDBean;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/** Baby SpO2 monitoring, upload, WeChat QR, history and check screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BabyBoTest {
    private BackendStandIn server;
    /**
     * Every controller that open builds, in order, so tearDown can close each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start("127.0.0.1", 0);
        Contans.SERVER_URL = server.url();
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(RuntimeEnvironment.getApplication());
        // R1 goes into both stored resident ids and is also the resident that reports and rows
        // query.
        prefs.setmResidentId("R1");
        prefs.setresidentId("R1");
        prefs.setTellNumber("13800000001");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // The chart may sit under either id; a screen that has neither skips stopDraw and is
            // simply destroyed.
            BoForBabyMonitorView view = c.get().findViewById(R.id.boby_view);
            if (view == null) {
                view = c.get().findViewById(R.id.baby_view);
            }
            if (view != null) {
                // The chart's drawing is stopped before its activity is taken down.
                view.stopDraw();
            }
            c.pause().stop().destroy();
        }
        Contans.SERVER_URL = null;
        server.stop();
    }

    @Test
    public void monitorBuildsTheReferenceFlagsALowReadingAndUploadsTheSession() throws Exception {
        BabyBOActivity act = open(BabyBOActivity.class, null);
        BoForBabyMonitorView view = act.findViewById(R.id.boby_view);
        giveSurface(view);
        Pod_Device_4.Pod_Device_4_CallBack device = deviceCallback(act);
        // 9 is the device state the screen treats as connected; without it the reference button
        // asks for Bluetooth, as referenceNeedsAConnectionAndTwentyReadingsAboveFifty shows.
        device.allDeviceState(9);
        text(act, R.id.et_baby_month_number).setText("30");
        act.findViewById(R.id.rb_woman).performClick();

        act.findViewById(R.id.btn_reference_values).performClick();
        // Twenty readings that alternate between 96 and 98 average to 97, shown as "97%", and
        // enough readings enable the monitor button.
        for (int i = 0; i < 10; i++) {
            device.OnGetSpO2Param("96", "120", "1.5", false, "1");
            device.OnGetSpO2Param("98", "120", "1.5", false, "1");
        }
        assertEquals("97%", text(act, R.id.txt_baby_bo_reference_value).getText().toString());
        assertTrue(act.findViewById(R.id.btn_monitor).isEnabled());

        act.findViewById(R.id.btn_monitor).performClick();
        ArrayList<BoForBabyData> first = new ArrayList<>(); // the session's first 178 readings, 8 of them low
        for (int i = 0; i < 178; i++) {
            first.add(new BoForBabyData(i < 8 ? 90 : 97, 120, 1.5f, "2024-05-01 10:00:00", i < 8));
        }
        // Filling the chart directly puts the next live readings at indexes 178, 179 and 180.
        view.addData(first);
        String[] spo2 = {"97", "92", "98"}; // 92 is below 97 - 4% = 93.12; 98 uploads the first 180
        for (int i = 0; i < spo2.length; i++) {
            device.OnGetSpO2Param(spo2[i], String.valueOf(121 + i), "1." + i, false, "1");
            final int index = 178 + i;
            // Each reading is added to the chart on another thread, so the test waits until the
            // chart index reaches that reading's place.
            waitFor(() -> view.getFHRIndex() == index);
            Thread.sleep(200); // the chart clears its buffer just after taking a sample
        }
        // The 92 reading, at index 179, is the one flagged low.
        assertTrue(view.getSaveFHR(0, 180).get(179).warning);
        // Reaching 180 readings uploads the first segment; the second monitor press ends the
        // session and uploads the rest.
        waitFor(() -> act.getString(R.string.upload_data_success).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        act.findViewById(R.id.btn_monitor).performClick();
        waitFor(() -> act.getString(R.string.upload_data_success).equals(ShadowToast.getTextOfLatestToast()));

        ResidentData_New report = reports().get(0);
        // 8 low readings in the first batch plus the 92 make 9.
        assertEquals("9", report.alarmTimes); // the whole session's, not the last segment's
        // 178 filled readings plus 3 live ones make 181.
        assertEquals("181", report.examDuration);
        assertEquals("2", report.examCount);
        assertEquals("02", report.sexId);
        assertEquals("30", report.ageDay);
        List<XYBHDBean.ResultBeanBean> rows = rows(report.documentSerialNumber + "-2"); // readings 180 and 181
        // Two readings with three items each, SpO2, pulse rate and PI, make 6 rows.
        assertEquals(6, rows.size());
        List<String> values = new ArrayList<>();
        for (XYBHDBean.ResultBeanBean row : rows) {
            values.add(row.itemCode + "=" + row.value);
        }
        // 123 and 1.2 belong to the 98 reading, from the loop's third pass: pulse 121 + 2 and PI
        // "1." + 2.
        assertTrue(values.toString(), values.containsAll(Arrays.asList(
                "BABY_SPO2=92", "BABY_PULSE_RATE=123", "BABY_PI=1.2", "BABY_SPO2=98")));
    }

    @Test
    public void weChatDialogShowsTheQrImageAndItsFailureViewWhenTheRequestFails() throws Exception {
        BabyBOActivity act = open(BabyBOActivity.class, null);
        // With the server stopped, the QR request the dialog makes must fail.
        server.stop();
        act.findViewById(R.id.ll_mini_procedure).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View failView = dialog.findViewById(R.id.iv_qr_code_fail);
        waitFor(() -> failView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_text_fail).getVisibility());

        // A new server comes up on a new port, so the address is updated before the failure view
        // is tapped to retry.
        server = BackendStandIn.start("127.0.0.1", 0);
        Contans.SERVER_URL = server.url();
        failView.performClick();
        View image = dialog.findViewById(R.id.iv_qr_code_success);
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        // On success the failure view is hidden and the progress bar removed.
        assertEquals(View.INVISIBLE, failView.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.propressBar).getVisibility());
        Bitmap qr = ((BitmapDrawable) ((android.widget.ImageView) image).getDrawable()).getBitmap();
        assertEquals(232, qr.getWidth());
    }

    @Test
    public void historyListsTheSessionAndCheckDataShowsMinAndMaxOfAllItsSegments() throws Exception {
        BabyBOActivity monitor = open(BabyBOActivity.class, null);
        // Two segments, index 1 and 2, of the same session, each with two readings.
        upload(monitor, 1, "10:00:00", 95, 130, 2.0f, "10:00:01", 97, 140, 0.8f);
        upload(monitor, 2, "10:03:00", 99, 120, 1.1f, "10:03:01", 90, 150, 3.5f);

        BabyBoHistoryActivity history = open(BabyBoHistoryActivity.class, null);
        ListView list = history.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // Both segments belong to one session, so history lists a single row.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2024-05-01 10:00:00", ((TextView) row.findViewById(R.id.txt_monitor_time)).getText().toString());
        row.findViewById(R.id.btn_check_data).performClick();
        Intent intent = shadowOf(history).getNextStartedActivity();

        BabyBoCheckDataActivity check = open(BabyBoCheckDataActivity.class, intent);
        // The check screen loads its data asynchronously; the test waits until the first field is
        // filled in.
        waitFor(() -> text(check, R.id.baby_spo2_min).length() > 0);
        // Minimum and maximum are taken across both segments: SpO2 90 to 99, pulse 120 to 150, PI
        // 0.8 to 3.5.
        assertEquals("90", text(check, R.id.baby_spo2_min).getText().toString());
        assertEquals("99", text(check, R.id.baby_spo2_max).getText().toString());
        assertEquals("120", text(check, R.id.baby_pr_min).getText().toString());
        assertEquals("150", text(check, R.id.baby_pr_max).getText().toString());
        assertEquals("0.8", text(check, R.id.baby_pi_min).getText().toString());
        assertEquals("3.5", text(check, R.id.baby_pi_max).getText().toString());
        assertEquals("1", text(check, R.id.baby_error_number).getText().toString()); // 90 < 96% of 97
        // The sex text shows the "Girl" that was passed to sendData.
        assertEquals("Girl", text(check, R.id.baby_sex).getText().toString());
    }

    @Test
    public void leavingTheCheckScreenStopsItsPoll() throws Exception {
        ResidentData_New session = new ResidentData_New();
        session.residentId = "R1";
        session.examCount = "1";
        // No segment has this serial, so the check screen's request fails, as the second half of
        // the test relies on.
        session.documentSerialNumber = "none";
        Intent intent = new Intent().putExtra("ResidentData_New", session);
        BabyBoCheckDataActivity back = open(BabyBoCheckDataActivity.class, intent);
        back.findViewById(R.id.ll_back).performClick();
        // A cancelled java.util.Timer throws IllegalStateException on schedule, which proves the
        // back button cancelled the poll.
        assertThrows(IllegalStateException.class, () -> back.timer.schedule(new TimerTask() { public void run() { } }, 0));

        // a failed segment closes the screen, and destroying it ends the poll
        ActivityController<BabyBoCheckDataActivity> failed = Robolectric.buildActivity(BabyBoCheckDataActivity.class, intent).setup();
        // The failed segment request closes the screen without any tap.
        waitFor(failed.get()::isFinishing);
        failed.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> failed.get().timer.schedule(new TimerTask() { public void run() { } }, 0));
    }

    @Test
    public void referenceNeedsAConnectionAndTwentyReadingsAboveFifty() throws Exception {
        BabyBOActivity act = open(BabyBOActivity.class, null);
        Pod_Device_4.Pod_Device_4_CallBack device = deviceCallback(act);
        text(act, R.id.et_baby_month_number).setText("30");
        act.findViewById(R.id.btn_reference_values).performClick();
        // Before the device is connected, the reference button only asks for Bluetooth.
        assertEquals(act.getString(R.string.please_connect_bluetooth), ShadowToast.getTextOfLatestToast());

        device.allDeviceState(9);
        act.findViewById(R.id.btn_monitor).performClick();
        // Monitoring is refused until a reference has been taken.
        assertEquals(act.getString(R.string.please_reference_value), ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.btn_reference_values).performClick();
        // After 19 readings of 97, the 50 and the 30 are not counted and do not replace the shown
        // 97. Progress stands at 19 of 20, shown as 95%, and no reference is set yet.
        for (int i = 0; i < 19; i++) {
            device.OnGetSpO2Param("97", "120", "1.5", false, "1");
        }
        device.OnGetSpO2Param("50", "90", "0.5", false, "1");
        device.OnGetSpO2Param("30", "90", "0.5", false, "1");
        assertEquals("97", text(act, R.id.txt_Baby_SPO2_value).getText().toString());
        assertEquals("95%", text(act, R.id.txt_baby_progress_number).getText().toString());
        assertEquals("0%", text(act, R.id.txt_baby_bo_reference_value).getText().toString());
        assertFalse(act.findViewById(R.id.btn_monitor).isEnabled());

        device.OnGetSpO2Param("51", "90", "0.5", false, "1");
        // (19 * 97 + 51) / 20 = 94.7, which shows as 95%, so the reference is rounded, not cut
        // off.
        assertEquals("95%", text(act, R.id.txt_baby_bo_reference_value).getText().toString()); // (19 * 97 + 51) / 20
        assertTrue(act.findViewById(R.id.btn_monitor).isEnabled());
    }

    @Test
    public void sexAndAgeAreCheckedThenLockedAndKeptForTheNextSession() throws Exception {
        BabyBOActivity act = open(BabyBOActivity.class, null);
        deviceCallback(act).allDeviceState(9);
        // The boy option is checked by default.
        assertTrue(((android.widget.RadioButton) act.findViewById(R.id.rb_man)).isChecked());
        View reference = act.findViewById(R.id.btn_reference_values);
        reference.performClick();
        // With no age entered, the reference button asks for one.
        assertEquals(act.getString(R.string.please_input_month_day), ShadowToast.getTextOfLatestToast());
        text(act, R.id.et_baby_month_number).setText("05");
        reference.performClick();
        assertEquals(act.getString(R.string.please_input_true_month_day), ShadowToast.getTextOfLatestToast());
        // A rejected age leaves the reference button enabled, so the user can try again.
        assertTrue(reference.isEnabled());

        text(act, R.id.et_baby_month_number).setText("12");
        act.findViewById(R.id.rb_woman).performClick();
        reference.performClick();
        // An accepted age locks the button, the age field and the sex options, and stores "02" as
        // the sex id for a girl.
        assertFalse(reference.isEnabled());
        assertFalse(text(act, R.id.et_baby_month_number).isEnabled());
        assertFalse(act.findViewById(R.id.rb_man).isEnabled());
        assertEquals("02", act.babySexId);

        // A new monitor screen opens with the sex and age from the last accepted entry already
        // set.
        BabyBOActivity next = open(BabyBOActivity.class, null);
        assertTrue(((android.widget.RadioButton) next.findViewById(R.id.rb_woman)).isChecked());
        assertEquals("12", text(next, R.id.et_baby_month_number).getText().toString());
        assertEquals("02", next.babySexId);
    }

    @Test
    public void historyShowsNoDataWhenThereIsNoSessionOrNoServer() throws Exception {
        BabyBoHistoryActivity empty = open(BabyBoHistoryActivity.class, null);
        View noData = empty.findViewById(R.id.txt_no_data);
        // A fresh server has no session for R1, so history shows the no-data text and hides the
        // list.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.listview).getVisibility());

        server.stop();
        BabyBoHistoryActivity offline = open(BabyBoHistoryActivity.class, null);
        // With the server down, history shows the connection-failed toast and still shows the
        // no-data text.
        waitFor(() -> offline.getString(R.string.connection_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.txt_no_data).getVisibility());
    }

    // ---------------- helpers ----------------

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen to resumed, and the controller is kept so tearDown can end the
        // screen's life.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static TextView text(android.app.Activity act, int id) {
        return act.findViewById(id);
    }

    /** Two samples of one 180 s segment of the session started 2024-05-01 10:00:00, through sendData. */
    private static void upload(BabyBOActivity act, int index, String t1, int s1, int pr1, float pi1,
                               String t2, int s2, int pr2, float pi2) throws Exception {
        ArrayList<BoForBabyData> data = new ArrayList<>();
        data.add(new BoForBabyData(s1, pr1, pi1, "2024-05-01 " + t1, false));
        data.add(new BoForBabyData(s2, pr2, pi2, "2024-05-01 " + t2, false));
        act.sendData(data, "36.6", "97.0", "20240501100000", "2024-05-01 10:00:00", data.get(0).date,
                index, "30", "02", "Girl", "180", 0);
        // Waits for the success toast, then resets the toast record so that the next upload is not
        // matched against this toast.
        waitFor(() -> act.getString(R.string.upload_data_success).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The screen's device callback: Pod_Device_4's frames stop at its blank format patterns. */
    private static Pod_Device_4.Pod_Device_4_CallBack deviceCallback(BabyBOActivity act) throws Exception {
        // Reads the private callback field of the device object that the screen holds, under the
        // field name as it stands.
        Field f = Pod_Device_4.class.getDeclaredField("mPC60B5_Device_4_CallBack");
        f.setAccessible(true);
        return (Pod_Device_4.Pod_Device_4_CallBack) f.get(act.mPod_device_4);
    }

    /** Robolectric's surface holder gives no canvas; this one draws into a bitmap so the chart runs. */
    private static void giveSurface(BoForBabyMonitorView view) throws Exception {
        // The bitmap and the size passed to surfaceChanged are both 720 by 600, so the chart draws
        // within its canvas.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(720, 600, Bitmap.Config.ARGB_8888));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return canvas;
            }
        };
        Field f = BoForBabyMonitorView.class.getDeclaredField("holder");
        f.setAccessible(true);
        f.set(view, holder);
        view.surfaceChanged(holder, 0, 720, 600);
        view.surfaceCreated(holder);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 30 seconds per condition; fail throws AssertionError and ends the test.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling on each pass runs work that background threads posted to the main thread
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    private static List<ResidentData_New> reports() throws Exception {
        SearchExamReportBean bean = new SearchExamReportBean();
        bean.residentId = "R1";
        bean.typeId = "02";
        return post("/api/common/search/examining-report-exam", bean).resultBean;
    }

    /**
     * Reads the stored item rows for one segment, given as the report's serial number followed by
     * "-" and the segment index.
     */
    private static List<XYBHDBean.ResultBeanBean> rows(String serial) throws Exception {
        XYBHDBean bean = new XYBHDBean();
        bean.residentId = "R1";
        bean.documentSerialNumber = serial;
        return post("/api/common/search/resident-health-exam-data", bean).resultBean;
    }
}
