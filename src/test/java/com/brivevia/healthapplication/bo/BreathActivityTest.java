/*
 * Drives BreathActivity under Robolectric. It samples the level of the tv_breath image's drawable
 * while pumping the main looper, and checks that the level climbs to at least 9900 and then falls
 * at least 1000 below that peak. It then sends a heart-rate broadcast and checks the text and
 * colour of textView1. Last, it destroys the screen and waits until every BreathActivity.MyThread
 * the screen started has ended. animationThreads is snapshotted before setup, so threads already
 * alive are not counted.
 */
package com.brivevia.healthapplication.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.utils.PublicStatics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BreathActivityTest {

    @Test
    public void breathingBarGrowsAndShrinksAndPulseIsShown() throws InterruptedException {
        Set<Thread> before = animationThreads();
        ActivityController<BreathActivity> controller = Robolectric.buildActivity(BreathActivity.class).setup();
        BreathActivity activity = controller.get();
        Drawable clip = ((ImageView) activity.findViewById(R.id.tv_breath)).getDrawable();
        int peak = 0;
        long end = System.currentTimeMillis() + 10000;
        // The loop stops after 10 s, or once the level has reached 9900 and then dropped 1000
        // below the highest value seen. For example, with a peak of 10000 it stops at a level of
        // 9000 or lower.
        while (System.currentTimeMillis() < end && (peak < 9900 || clip.getLevel() > peak - 1000)) {
            Thread.sleep(20);
            // Runs the UI work posted since the last sample so the drawable level can move between
            // reads.
            shadowOf(Looper.getMainLooper()).idle();
            peak = Math.max(peak, clip.getLevel());
        }
        assertTrue("peak " + peak, peak >= 9900);
        assertTrue("level " + clip.getLevel(), clip.getLevel() <= peak - 1000);

        activity.sendBroadcast(new Intent(PublicStatics.ZBF_BO_HEART).putExtra("heart", "95"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView heart = activity.findViewById(R.id.textView1);
        assertEquals("95", heart.getText().toString());
        assertEquals(Color.parseColor("#f04a08"), heart.getCurrentTextColor());

        // the animation thread ends with the screen
        controller.pause().stop().destroy();
        long stop = System.currentTimeMillis() + 5000;
        // Passes once every MyThread still alive was already present before setup, and fails if
        // that takes more than 5 s.
        while (!before.containsAll(animationThreads())) {
            assertTrue("animation thread still running", System.currentTimeMillis() < stop);
            Thread.sleep(20);
        }
    }

    private static Set<Thread> animationThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof BreathActivity.MyThread).collect(Collectors.toSet());
    }
}
