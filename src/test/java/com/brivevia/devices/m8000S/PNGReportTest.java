/*
 * Builds a 5000-sample 12-lead recording, hands it to PNGReport through a PNGReportBean and draws
 * the 12x1 layout. It then checks the PNG and XML files, the 12 lead paths and their widths. A
 * second pass with 3000 samples checks the count of values written to the XML.
 */
package com.brivevia.devices.m8000S;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.RectF;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PNGReportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void drawsAndWritesA12LeadReport() throws Exception {
        List<ECGWaveData> recording = new ArrayList<>();
        for (int i = 0; i < 5000; i++) {
            // Each lead is the same sine, with amplitude 300 and one cycle per about 126 samples,
            // shifted by its lead index so the leads differ.
            int v = (int) (300 * Math.sin(i / 20.0));
            recording.add(new ECGWaveData(v, v + 1, v + 2, v + 3, v + 4, v + 5, v + 6, v + 7, v + 8, v + 9, v + 10, v + 11));
        }
        PNGReport.PNGReportBean bean = new PNGReport.PNGReportBean();
        bean.waveDatas = recording;
        // Both files go into a "new" folder that does not exist in the fresh temporary root, so
        // the report has to create it.
        bean.mFilePath = folder.getRoot() + "/new/report.png";
        bean.mXMLPath = folder.getRoot() + "/new/report.xml";
        PNGReport report = new PNGReport(Robolectric.buildActivity(Activity.class).setup().get());
        report.initParams(bean);

        report.drawEcg12x1();

        assertTrue(new File(bean.mFilePath).length() > 0);
        String xml = new String(Files.readAllBytes(new File(bean.mXMLPath).toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("V6"));
        assertEquals(12, report.getLeads().size());
        for (LeadManager.Lead lead : report.getLeads()) {
            RectF bounds = new RectF();
            lead.mPath.computeBounds(bounds, true);
            // Each drawn path must be non-empty and lie inside its lead's rect; when it does not,
            // the message shows both.
            assertTrue(lead.mRect.toShortString() + " " + bounds, !bounds.isEmpty()
                    && bounds.left >= lead.mRect.left && bounds.right <= lead.mRect.right
                    && bounds.top >= lead.mRect.top && bounds.bottom <= lead.mRect.bottom);
            // The 2650 samples drawn are 5.3 s, 132.5 mm at 25 mm/s on the grid's px per mm.
            assertEquals(132.5f * 1280 / WaveScreenAdaptation.getWithSize(), bounds.width(), 1);
        }

        // a drawn recording shorter than 10 s still gets its XML, with every value it has
        bean.waveDatas = recording.subList(0, 3000);
        // A subList view of the first 3000 samples replaces the recording, and initParams runs
        // again before drawing.
        report.initParams(bean);
        report.drawEcg12x1();
        xml = new String(Files.readAllBytes(new File(bean.mXMLPath).toPath()), StandardCharsets.UTF_8);
        // Reads the first digits element; the 8 skips the "<digits>" tag itself.
        String digits = xml.substring(xml.indexOf("<digits>") + 8, xml.indexOf("</digits>"));
        // 6000 values, twice the 3000 samples given.
        assertEquals(6000, digits.trim().split(" ").length);
    }
}
