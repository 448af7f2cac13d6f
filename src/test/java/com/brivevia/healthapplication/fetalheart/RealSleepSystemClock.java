package com.brivevia.healthapplication.fetalheart;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Test helper: the fetal heart sources poll from background threads with SystemClock.sleep, which
 * Robolectric's paused clock turns into a jump of the main clock that doesn't wait, so those
 * threads would spin and flood the main looper. Here they wait as on a device; the main clock
 * moves only when a test advances it.
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
