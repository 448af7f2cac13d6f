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

@RunWith(RobolectricTestRunner.class)
public class BreathActivityTest {

    @Test
    public void breathingBarGrowsAndShrinksAndPulseIsShown() throws InterruptedException {
        BreathActivity activity = Robolectric.buildActivity(BreathActivity.class).setup().get();
        Drawable clip = ((ImageView) activity.findViewById(R.id.tv_breath)).getDrawable();
        int peak = 0;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (peak < 9900 || clip.getLevel() > peak - 1000)) {
            Thread.sleep(20);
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
    }
}
