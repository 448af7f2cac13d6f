/*
 * Opens SettingActivity and checks its two rows and its version text. It then follows the second
 * row to InstructionActivity and checks that the WebView was pointed at the disclaimer asset,
 * which must exist and begin with '<'.
 */
package com.brivevia.healthapplication.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevia.healthapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void listsItsRowsAndOpensTheDisclaimer() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView lv = activity.findViewById(R.id.setting_lv);
        // Position 1 is the disclaimer row, which the click below opens.
        assertEquals(2, lv.getAdapter().getCount());
        TextView row = lv.getAdapter().getView(1, null, lv).findViewById(R.id.item_setting_tv);
        assertEquals(activity.getString(R.string.astting_activity_mianze), row.getText().toString());
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.setting_tv_version)).getText().toString());

        lv.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), opened.getComponent().getClassName());
        InstructionActivity instruction = Robolectric.buildActivity(InstructionActivity.class, opened).setup().get();
        WebView web = instruction.findViewById(R.id.webView);
        assertEquals("file:///android_asset/disclaimer.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = instruction.getAssets().open("disclaimer.html")) {
            // Reading the first byte proves the asset is packaged, since Robolectric's WebView
            // only records the URL it was given.
            assertEquals('<', page.read());
        }
    }
}
