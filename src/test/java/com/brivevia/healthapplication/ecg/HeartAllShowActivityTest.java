/*
 * Checks how a stored ECG record is listed and replayed, and how a screenshot of it is shared. The
 * first test writes a row with DataBaseAccess, finds it on history tab 2 through HistoryTabsTest
 * and clicks it. The intent that click starts is fed into a new HeartAllShowActivity. The second
 * test hands the record in the intent directly, then follows the share button into ShareActivity
 * and on to the chosen app. drawnWaves lays a view out at 600 by 200 pixels and collects the paths
 * it draws so their bounds can be measured.
 */
package com.brivevia.healthapplication.ecg;

import static com.brivevia.healthapplication.fragment.HistoryTabsTest.await;
import static com.brivevia.healthapplication.fragment.HistoryTabsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.Button;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.ShareActivity;
import com.brivevia.healthapplication.bean.AppInfo;
import com.brivevia.healthapplication.bean.EcgDatas;
import com.brivevia.healthapplication.db.DataBaseAccess;
import com.brivevia.healthapplication.fragment.HistoryTabsTest;
import com.brivevia.healthapplication.utils.TimeManagerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeartAllShowActivityTest {
    /**
     * A fixed start time in epoch milliseconds. Records are saved at offsets from it, and expected
     * dates are formatted with TimeManagerUtil instead of being written out.
     */
    private static final long START = 1709625600000L;

    @Test
    public void ecgTabListsTheStoredRecordAndReplaysIt() {
        StringBuilder samples = new StringBuilder();
        // 300 samples, all zero except 256 at indices 50, 150 and 250.
        for (int i = 0; i < 300; i++) samples.append(i > 0 ? "," : "").append(i % 100 == 50 ? 256 : 0);
        EcgDatas record = new EcgDatas();
        record.setDate(String.valueOf(START));
        // Saved 65 s after the start, so the row shows the save time and a length of
        // getLastedTime(65000).
        record.setTimeToSave(String.valueOf(START + 65000));
        record.setType("0");
        record.setnAverageHR("72");
        record.setnAnalysis("0");
        record.setEcgData(samples.toString());
        DataBaseAccess.insertEcg(RuntimeEnvironment.getApplication(), record);

        // Sets the resident id that HistoryTabsTest uses when it opens the tab.
        HistoryTabsTest.RESIDENT = "R-ecg";
        View tab = HistoryTabsTest.openTab(2);
        ListView list = tab.findViewById(R.id.listView1);
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(TimeManagerUtil.longToDate(START + 65000), text(row, R.id.tv1));
        assertEquals(TimeManagerUtil.getLastedTime(65000), text(row, R.id.tv3));
        assertEquals("72", text(row, R.id.tv4));
        list.performItemClick(row, 0, 0);

        // The list click started HeartAllShowActivity, and that same intent now builds the replay
        // screen.
        Intent replay = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
        HeartAllShowActivity show = Robolectric.buildActivity(HeartAllShowActivity.class, replay).setup().get();
        assertEquals("72", text(show.getWindow().getDecorView(), R.id.tv_ha_show_view_HR));
        // the header shows the record's day, not today's
        assertEquals(TimeManagerUtil.longToDate(START + 65000).substring(0, 10),
                text(show.getWindow().getDecorView(), R.id.tv_ha_show_view_time));
        Button play = show.findViewById(R.id.replayBtn);
        assertEquals(show.getString(R.string.ecg_activity_play), play.getText().toString());
        View wave = show.findViewById(R.id.his_heart_all_show_view);
        // Before Play is pressed the wave view draws no path.
        assertTrue(drawnWaves(wave).isEmpty());

        play.performClick();
        // a record of 600 samples or fewer is drawn at once, so the button offers Play again
        assertEquals(show.getString(R.string.ecg_activity_play), play.getText().toString());
        RectF bounds = new RectF();
        drawnWaves(wave).get(0).computeBounds(bounds, true);
        // 300 samples on a 600-sample-wide screen; peaks of 256 units are two of the eight squares up
        assertEquals(299f, bounds.width(), 0.5f);
        assertEquals(50f, bounds.top, 0.5f);
        assertEquals(100f, bounds.bottom, 0.5f);
    }

    @Test
    public void quickCheckShowsItsFirstSectionAndSharesAScreenshotToAppsTakingAnImage() {
        // Two apps are registered for an image ACTION_SEND. The sheet must offer Mail and leave
        // out the com.android.bluetooth entry.
        addImageTarget("com.example.mail", "Mail");
        addImageTarget("com.android.bluetooth", "Bluetooth");
        StringBuilder samples = new StringBuilder();
        // 900 samples, a ramp from 0 to 149 repeated six times.
        for (int i = 0; i < 900; i++) samples.append(i > 0 ? "," : "").append(i % 150);
        EcgDatas record = new EcgDatas();
        record.setDate(String.valueOf(START));
        record.setTimeToSave(String.valueOf(START + 30000));
        record.setType("1");
        record.setnAverageHR("64");
        record.setnAnalysis("3");
        record.setEcgData(samples.toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeartAllShowActivity.class).putExtra("ecgdata", record);
        HeartAllShowActivity show = Robolectric.buildActivity(HeartAllShowActivity.class, intent).setup().get();
        assertEquals(View.GONE, show.findViewById(R.id.section_notes).getVisibility());
        RectF bounds = new RectF();
        drawnWaves(show.findViewById(R.id.his_heart_all_show_view)).get(0).computeBounds(bounds, true);
        // Width 599 means only the first 600 of the 900 samples are drawn on the 600 px view.
        assertEquals(599f, bounds.width(), 0.5f);

        show.findViewById(R.id.ha_his_show_img_share).performClick();
        Intent sheet = shadowOf(show).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), sheet.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, sheet).setup().get();
        GridView grid = share.findViewById(R.id.share_grid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Mail", ((AppInfo) grid.getAdapter().getItem(0)).getAppName());

        // The click is made by position 0, so no row view is passed.
        grid.performItemClick(null, 0, 0);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.example.mail", sent.getComponent().getPackageName());
        // The shared stream must be the file named by the imgpath extra that HeartAllShowActivity
        // put in the ShareActivity intent.
        assertEquals(Uri.fromFile(new File(sheet.getStringExtra("imgpath"))), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.isFinishing());
    }

    /**
     * Registers a ResolveInfo with the shadow package manager, so a query for an image ACTION_SEND
     * in the default category returns this package, labelled with label.
     */
    private static void addImageTarget(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".SendActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
    }

    /** Draws the view 600 x 200 px and returns the paths it drew. */
    static List<Path> drawnWaves(View view) {
        List<Path> paths = new ArrayList<>();
        // This Canvas subclass keeps every Path handed to drawPath instead of painting it; other
        // draw calls still reach the 600 x 200 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                paths.add(path);
            }
        };
        // Lays the view out before drawing, so the wave is scaled to 600 by 200 whatever size the
        // screen layout gave it.
        view.layout(0, 0, 600, 200);
        view.draw(canvas);
        return paths;
    }
}
