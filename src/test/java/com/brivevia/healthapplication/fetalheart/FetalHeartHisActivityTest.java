/*
 * Drives the fetal heart history screens under Robolectric, using recordings written straight into
 * the preferences store. storeRecording makes an MP3 under external storage and a 24-point trace,
 * saves the record and returns it. FetalHeartHisActivity then lists it, and the row opens
 * FetalHeartHisShowActivity, which plays the file while the test advances the main looper by hand.
 * Tapping the list item builds a chooser that shares the file through the FileProvider, and the
 * bytes read back must match the file. RealSleepSystemClock lets background polling threads sleep
 * in real time.
 */
package com.brivevia.healthapplication.fetalheart;

import static com.brivevia.devices.BleRig.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevia.devices.tx.FetalHeartDisplayManager;
import com.brivevia.devices.tx.fetalheart.FHRData;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** M8: a stored recording is listed, played back with its trace, and shared through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class FetalHeartHisActivityTest {

    /**
     * Application context used for the preferences helper, string lookups and the content resolver
     * that reads the shared URI.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the stored record so the listed, played and shared values can be checked against its
     * fields. Every call uses the same file name and timestamp, which the assertions spell out
     * literally.
     */
    private FetalHeartObject storeRecording(String weeks, String day) {
        File dir = new File(Environment.getExternalStorageDirectory(), "brivevia");
        dir.mkdirs();
        FetalHeartObject obj = new FetalHeartObject();
        obj.mp3_path = new File(dir, "20250102_030405.mp3");
        short[] tone = new short[4000];
        // A sine of amplitude 8000 at 0.35 radians per sample; 8000 stays well inside the short
        // range of ±32767.
        for (int i = 0; i < tone.length; i++) tone[i] = (short) (8000 * Math.sin(i * 0.35));
        // 24 copies of the 4000-sample tone make 96000 samples, which is 12 s if the 8000 passed
        // here is samples per second, the length later given to the shadow media player.
        FetalHeartDisplayManager.startConvertMP3File(obj.mp3_path, Collections.nCopies(24, tone), 8000);
        obj.dataList = new ArrayList<>();
        // One trace point per chunk, with values 120 to 143; only the sixth point (i == 5) carries
        // the flag, so the playback screen counts 1.
        for (int i = 0; i < 24; i++) obj.dataList.add(new FHRData(120 + i, i == 5));
        obj.DataWeeks = weeks;
        obj.Dataday = day;
        obj.dateYYMMDDHHMMSS = "2025-01-02 03:04:05";
        obj.dateYYMMDD = "2025-01-02";
        // The history list finds the record here, so it is listed even after its MP3 is deleted,
        // as the first test shows.
        new SharedPreferencesUtils(app).addFhrData(obj);
        return obj;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aRecordWhoseMp3IsGoneIsStillListed() {
        storeRecording("30", "");
        // the list looks in the folder named when the adapter class was loaded
        File[] mp3s = new File(FetalHeartHisAdapter.path).listFiles();
        // listFiles returns null when the folder is absent, which ends the loop at once; each
        // delete is asserted so no MP3 is left when the list is built.
        for (int i = 0; mp3s != null && i < mp3s.length; i++) {
            assertTrue(mp3s[i].delete());
        }
        FetalHeartHisActivity his = Robolectric.buildActivity(FetalHeartHisActivity.class).setup().get();
        assertEquals(1, ((ListView) his.findViewById(R.id.fhh_lv)).getAdapter().getCount());
    }

    @Test
    public void historyListsPlaysBackAndShares() throws Exception {
        FetalHeartObject stored = storeRecording("30", "");
        FetalHeartHisActivity his = Robolectric.buildActivity(FetalHeartHisActivity.class).setup().get();
        ListView lv = his.findViewById(R.id.fhh_lv);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("2025-01-02 03:04:05", text(row, R.id.tv_time));
        assertEquals("30", text(row, R.id.tv_weeks));
        // An empty Dataday is displayed as two spaces, here and again on the playback screen.
        assertEquals("  ", text(row, R.id.tv_day));

        // the row opens the playback screen
        row.findViewById(R.id.ll_frame).performClick();
        Intent show = shadowOf(his).getNextStartedActivity();
        assertEquals(FetalHeartHisShowActivity.class.getName(), show.getComponent().getClassName());
        // Robolectric's media player needs media info for a data source, so a 12000 ms duration is
        // registered for this path before the player opens it; the total time then reads 00:00:12.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stored.mp3_path.getPath()),
                new ShadowMediaPlayer.MediaInfo(12000, 0));
        ActivityController<FetalHeartHisShowActivity> controller =
                Robolectric.buildActivity(FetalHeartHisShowActivity.class, show).setup();
        FetalHeartHisShowActivity player = controller.get();
        View root = player.getWindow().getDecorView();
        // The main clock is paused under Robolectric, so the screen's posted updates run only when
        // the test advances it here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("00:00:12", text(root, R.id.tv_fhrTime));
        assertEquals(app.getString(R.string.gestational_age) + "：30", text(root, R.id.tv_weeks));
        assertEquals("  ", text(root, R.id.tv_day));
        assertEquals("1", text(root, R.id.tv_Dong));

        // play: the trace follows the audio, one point each 500 ms
        root.findViewById(R.id.iv_play).performClick();
        assertTrue(player.mMediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // 123 is the trace value at index 3 (120 + 3), and the elapsed time reads 00:00:02; await
        // keeps polling because the update may land after the idle.
        await(() -> "123".equals(text(root, R.id.tv_fhrValue)));
        assertEquals("00:00:02", text(root, R.id.tv_time));
        controller.pause().stop().destroy();

        // tapping the list item shares the recording's file through the FileProvider
        lv.performItemClick(row, 0, 0);
        Intent chooser = shadowOf(his).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the app's FileProvider, and the path keeps the brivevia folder and the
        // file name that storeRecording used.
        assertEquals("content://com.brivevia.healthapplication.fileprovider/brivevia/20250102_030405.mp3", uri.toString());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] shared;
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // The buffer is sized from the file, and one read must fill it; the byte comparison
            // below then checks the content.
            shared = new byte[(int) stored.mp3_path.length()];
            assertEquals(shared.length, in.read(shared));
        }
        assertArrayEquals(Files.readAllBytes(stored.mp3_path.toPath()), shared);
    }
}
