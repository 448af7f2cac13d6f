/*
 * Covers the home screen's three ways out: the six list rows, which also turn Bluetooth on, the
 * drawer menu items, and the permission request made at start, whose denial shows a warning before
 * the screen closes. The helper started removes and returns the class name of the last activity
 * the screen started.
 */
package com.brivevia.healthapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.ListView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.babyBo.BabyBOActivity;
import com.brivevia.healthapplication.babyBo.BabyBoHistoryActivity;
import com.brivevia.healthapplication.bo.BOActivity;
import com.brivevia.healthapplication.bpm.BPM_Activity;
import com.brivevia.healthapplication.ecg.HeartAllActivity;
import com.brivevia.healthapplication.fetalheart.FetalHeartActivity;
import com.brivevia.healthapplication.fetalheart.FetalHeartHisActivity;
import com.brivevia.healthapplication.setting.SettingActivity;
import com.brivevia.healthapplication.sleep.SSRListActivity;
import com.brivevia.healthapplication.sleep.SleepActivity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Home's list and drawer open their screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Each call uses up the recorded intent, so calls made one after another see the starts in
     * turn and get null when none are left.
     */
    private static String started(HomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachRowTurnsBluetoothOnAndOpensItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView rows = home.findViewById(R.id.home_lv);
        // The six rows are matched by position to the screens array below.
        assertEquals(6, rows.getAdapter().getCount());
        Class<?>[] screens = {SleepActivity.class, HeartAllActivity.class, BPM_Activity.class,
                BOActivity.class, FetalHeartActivity.class, BabyBOActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Bluetooth is switched off before each click, so the assertion after it shows that
            // the row click itself turned it on.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
            rows.performItemClick(rows.getChildAt(i), i, i);
            assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
            assertEquals(screens[i].getName(), started(home));
        }
        // once a screen is open, a later switch-on of Bluetooth opens none again
        home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // idle delivers the broadcast to the home screen's registered receiver before the check
        // for a new start.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(home));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // These three items all open HistoryActivity. The "index" extra says which tab and equals
        // the item's place in this array: 0, 1 and 2.
        int[] items = {R.id.nav_bo, R.id.nav_bp, R.id.nav_ha};
        for (int i = 0; i < items.length; i++) {
            home.onNavigationItemSelected(menu.findItem(items[i]));
            Intent history = shadowOf(home).getNextStartedActivity();
            assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
            assertEquals(i, history.getIntExtra("index", -1));
        }
        int[] others = {R.id.nav_sleep, R.id.nav_fetalheart, R.id.nav_baby_bo, R.id.nav_setting};
        Class<?>[] screens = {SSRListActivity.class, FetalHeartHisActivity.class, BabyBoHistoryActivity.class, SettingActivity.class};
        for (int i = 0; i < others.length; i++) {
            home.onNavigationItemSelected(menu.findItem(others[i]));
            assertEquals(screens[i].getName(), started(home));
        }
    }

    @Test
    public void homeAsksForThePermissionsAndADenialClosesItAfterTheWarning() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Half a second lets the permission request run if the screen posts it after creation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(8, asked.requestedPermissions.length);

        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so this first result reports
        // every permission granted and no warning is expected.
        int[] results = new int[asked.requestedPermissions.length];
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        assertEquals(null, ShadowDialog.getLatestDialog());
        // A single denied entry, here the third, is enough for the warning to appear.
        results[2] = PackageManager.PERMISSION_DENIED;
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        android.support.v7.app.AlertDialog warning = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the warning's positive button, then idling, is what finishes the home screen.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
