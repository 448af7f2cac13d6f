/*
 * Checks GeneralDialog's two click listeners. The right button passes along the status last given
 * to SetButtonStatus, and the left button reports a plain click. The dialog is shown over a bare
 * Activity after AppTheme is set on it.
 */
package com.brivevia.healthapplication.ecg;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;

import com.brivevia.healthapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeneralDialogTest {

    @Test
    public void buttonsReportTheStepTheDialogIsIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        GeneralDialog dialog = new GeneralDialog(activity);
        List<String> clicks = new ArrayList<>();
        dialog.setOnLeftLisnter(click -> clicks.add("left"));
        dialog.setOnRightLisnter((click, status) -> clicks.add("right " + status));
        dialog.show();

        // The status changes from 0 to 1 between the two right clicks, so the recorded list proves
        // each click carries the status current at that moment.
        dialog.SetButtonStatus(true, "cancel", true, "again", 0);
        Button right = dialog.findViewById(R.id.btn_right);
        right.performClick();
        dialog.SetButtonStatus(true, "cancel", true, "ok", 1);
        right.performClick();
        dialog.findViewById(R.id.btn_left).performClick();

        assertEquals("[right 0, right 1, left]", clicks.toString());
        // The label follows the latest SetButtonStatus call.
        assertEquals("ok", right.getText().toString());
    }
}
