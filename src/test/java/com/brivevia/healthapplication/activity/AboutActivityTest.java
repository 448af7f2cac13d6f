/*
 * Opens the about page from the history screen's menu and checks that the web view loads the
 * bundled blood-pressure page for the tab that is open.
 */
package com.brivevia.healthapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.fragment.HistoryTabsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void historyMenuOpensTheAboutPageOfTheOpenTab() throws Exception {
        // A static value the history tab helper uses, set before the tab is opened so that this
        // test's screens use it.
        HistoryTabsTest.RESIDENT = "R-about";
        // Tab 1 is assumed to be the blood-pressure tab, given the page the about screen is
        // expected to load.
        HistoryActivity history = (HistoryActivity) HistoryTabsTest.openTab(1).getContext();
        shadowOf(history).clickMenuItem(R.id.item_his_about);
        Intent intent = shadowOf(history).getNextStartedActivity();
        // The recorded intent is replayed to build the about screen, so it gets the extras the
        // history menu put in.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        WebView page = about.findViewById(R.id.about_webview);
        assertEquals("file:///android_asset/about_bpm.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = about.getAssets().open("about_bpm.html")) {
            // The "\A" delimiter makes next() return the whole stream as one token, so the check
            // looks at the full file.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Blood pressure"));
        }
    }
}
