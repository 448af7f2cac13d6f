package com.brivevia.healthapplication.fetalheart;

import static com.brivevia.devices.BleRig.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivevia.devices.BleRig;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;
import com.brivevia.devices.standin.BleStandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;

/** M7: the fetal heart screen as the app opens it, over Bluetooth and over the wired probe. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class FetalHeartActivityTest {

    private static final String SERVICE = "00005500-D102-11E1-9B23-00025B00A5A5";
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<FetalHeartActivity> controller;
    private FetalHeartActivity activity;
    private BleStandInDevice device;

    @Before
    public void battery() {
        // the phone is not charging: the wired mode refuses to record while it charges
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    @After
    public void close() {
        ShadowAudioRecord.clearSource();
        if (controller != null) controller.pause().stop().destroy();
    }

    private void open(boolean bluetooth) {
        new SharedPreferencesUtils(app).setFhrMode(bluetooth);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller = Robolectric.buildActivity(FetalHeartActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A 58-byte MD1000AF4 frame: FF AA, the heart rate, 4-bit audio samples, 55. */
    private static byte[] frame(int fhr) {
        byte[] f = new byte[58];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xAA;
        f[2] = (byte) fhr;
        for (int i = 3; i < 57; i++) f[i] = (byte) (i % 2 == 0 ? 0x3C : 0xC3);
        f[57] = 0x55;
        return f;
    }

    /** Opens the screen in Bluetooth mode, lets the stand-in doppler be found and shows its first rate. */
    private void connectDoppler() {
        device = new BleStandInDevice("MD1000AF4", BleRig.MAC, SERVICE,
                "00005501-D102-11E1-9B23-00025B00A5A5", "00005502-D102-11E1-9B23-00025B00A5A5");
        open(true);
        await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        device.advertise(-50);
        await(() -> app.getString(R.string.bo_activity_deviceonline).equals(text(R.id.tv_btState)));
        device.send(frame(142));
        await(() -> "142".equals(text(R.id.tv_fhrValue)));
    }

    /** Each tick of the trace (500 ms) takes the newest rate the doppler sent. */
    private void feed(int points) throws InterruptedException {
        for (int i = 0; i < points; i++) {
            final int fhr = 130 + i % 20;
            device.send(frame(fhr));
            await(() -> activity.fhrValue == fhr);
            Thread.sleep(20); // the same callback then hands the rate to the trace
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    @Test
    public void bluetoothShowsRateAndRecordsFileWithHistoryEntry() throws Exception {
        connectDoppler();
        ((EditText) activity.findViewById(R.id.et_week)).setText("32");
        ((EditText) activity.findViewById(R.id.et_day)).setText("4");

        activity.findViewById(R.id.btn_record).performClick();
        assertEquals(app.getString(R.string.recording), text(R.id.btn_record));
        feed(22);
        activity.findViewById(R.id.btn_record).performClick();

        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        await(() -> new SharedPreferencesUtils(app).getFhrDataList() != null);
        List<FetalHeartObject> list = new SharedPreferencesUtils(app).getFhrDataList();
        assertEquals(1, list.size());
        FetalHeartObject record = list.get(0);
        assertEquals(22, record.dataList.size());
        assertEquals(130, record.dataList.get(0).getFhr());
        assertEquals(131, record.dataList.get(21).getFhr());
        // gestational age as typed
        assertEquals("32", record.DataWeeks);
        assertEquals("4", record.Dataday);
        assertEquals(app.getString(R.string.gestational_age) + "32" + app.getString(R.string.weeks) + "4"
                + app.getString(R.string.day), record.gestationalWeeks2);
        assertEquals(record.dateYYMMDDHHMMSS.split(" ")[0], record.dateYYMMDD);
        // the audio of the recording, MP3-encoded (frame sync bits first)
        File mp3 = record.mp3_path;
        assertTrue(mp3.getPath(), mp3.getName().matches("\\d{8}_\\d{6}\\.mp3"));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(mp3)) {
            assertEquals(2, in.read(head));
        }
        assertEquals(0xFF, head[0] & 0xFF);
        assertEquals(0xE0, head[1] & 0xE0);
        assertEquals(app.getString(R.string.start_recording), text(R.id.btn_record));
    }

    @Test
    public void wiredProbeShowsRateComputedFromTone() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // a 440 Hz tone at 8 kHz whose loudness beats 140 times a minute, as a doppler hears a heart
        var source = new ShadowAudioRecord.AudioRecordSource() {
            long n;
            volatile double bpm = 140, sharpness = 1;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    double t = n / 8000.0;
                    double beat = Math.pow(0.5 + 0.5 * Math.cos(2 * Math.PI * bpm / 60.0 * t), sharpness);
                    data[offset + i] = (short) (12000 * beat * Math.sin(2 * Math.PI * 440 * t));
                }
                return size;
            }
        };
        ShadowAudioRecord.setSource(source);
        open(false);

        await(() -> app.getString(R.string.bo_activity_deviceonline).equals(text(R.id.tv_btState)));
        await(() -> !text(R.id.tv_fhrValue).isEmpty() && !"0".equals(text(R.id.tv_fhrValue)));
        assertEquals(140, Integer.parseInt(text(R.id.tv_fhrValue)), 1);
        // sharp beats at 218 a minute, a period of 27.5 of the envelope's 10 ms steps: the rate, not half of it
        source.sharpness = 256;
        source.bpm = 218;
        await(() -> text(R.id.tv_fhrValue).matches("21[789]"));

        // Bluetooth, then the probe again: the same record thread resumes
        ((RadioButton) activity.findViewById(R.id.rg_mode_2)).setChecked(true);
        await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        ((RadioButton) activity.findViewById(R.id.rg_mode_1)).setChecked(true);
        await(() -> !text(R.id.tv_fhrValue).isEmpty() && !"0".equals(text(R.id.tv_fhrValue)));
    }

    @Test
    public void recordingRules() throws Exception {
        connectDoppler();

        // too short: 5 s of trace is refused, no file and no history entry are kept
        File dir = new File(Environment.getExternalStorageDirectory(), "brivevia");
        activity.findViewById(R.id.btn_record).performClick();
        String[] before = dir.list();
        feed(10);
        activity.findViewById(R.id.btn_record).performClick();
        assertEquals(app.getString(R.string.too_sho), ShadowToast.getTextOfLatestToast());
        assertNull(new SharedPreferencesUtils(app).getFhrDataList());
        assertArrayEquals(before, dir.list());

        // no rate shown (the labels are reset after a recording): neither recording nor movement marks start
        activity.findViewById(R.id.btn_record).performClick();
        assertEquals(app.getString(R.string.movement_started), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.start_recording), text(R.id.btn_record));

        // movement marks count only while recording
        device.send(frame(150));
        await(() -> "150".equals(text(R.id.tv_fhrValue)));
        activity.findViewById(R.id.btn_D).performClick();
        assertEquals(app.getString(R.string.movement_recorded), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.tv_fhrDong));
        activity.findViewById(R.id.btn_record).performClick();
        activity.findViewById(R.id.btn_D).performClick();
        activity.findViewById(R.id.btn_D).performClick();
        assertEquals("2", text(R.id.tv_fhrDong));

    }
}
