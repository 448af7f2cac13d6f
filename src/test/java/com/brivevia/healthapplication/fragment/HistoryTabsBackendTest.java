/*
 * Repeats the SpO2 and blood-pressure tab checks of HistoryTabsTest in a zh-rCN locale against a
 * local backend server started per test. Readings are posted to the server, and the tabs are
 * opened and checked. The server is then stopped, and the same checks must pass again from what
 * the app kept. The shared RESIDENT and Contans.SERVER_URL are set before each test, and the URL
 * is cleared after it.
 */
package com.brivevia.healthapplication.fragment;

import static com.brivevia.healthapplication.fragment.HistoryTabsTest.await;
import static com.brivevia.healthapplication.fragment.HistoryTabsTest.bp;
import static com.brivevia.healthapplication.fragment.HistoryTabsTest.exam;
import static org.junit.Assert.assertTrue;

import com.brivevia.backend.BackendStandIn;
import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.bean.ResidentData_New;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBean;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBeans;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** In a Chinese locale the history tabs read the exams from the server, then from the preferences cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HistoryTabsBackendTest {
    /**
     * Started per test; its url() becomes the app's server URL.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        // HistoryTabsTest's @Before does not run for this class, so its static RESIDENT is set
        // here; a fresh value keeps rows from earlier tests out of the tabs.
        HistoryTabsTest.RESIDENT = "R" + System.nanoTime();
        // Port 0 lets the system pick a free port.
        server = BackendStandIn.start("127.0.0.1", 0);
        Contans.SERVER_URL = server.url();
    }

    @After
    public void stopServer() {
        // The static URL outlives the test, so it is cleared before the server goes away.
        Contans.SERVER_URL = null;
        server.stop();
    }

    @Test
    public void spo2AndBloodPressureTabsShowTheServersExamsThenTheCache() throws Exception {
        // Guards the premise: without the Chinese mode the tabs would not read from the server at
        // all.
        assertTrue(MyApplication.isZH);
        // These are the same readings the local tests save, so checkSpo2Tab and checkBpTab apply
        // unchanged; each serial is one upload.
        upload("S1", exam("S1", "SPO2", "97", "2024-03-05 08:00:00"), exam("S1", "PULSE_RATE", "70", "2024-03-05 08:00:00"),
                exam("S1", "PI", "1.0", "2024-03-05 08:00:00"));
        upload("S2", exam("S2", "SPO2", "99", "2024-03-05 20:00:00"), exam("S2", "PULSE_RATE", "74", "2024-03-05 20:00:00"),
                exam("S2", "PI", "2.0", "2024-03-05 20:00:00"));
        upload("S3", exam("S3", "SPO2", "92", "2024-03-10 09:30:00"), exam("S3", "PULSE_RATE", "80", "2024-03-10 09:30:00"),
                exam("S3", "PI", "1.3", "2024-03-10 09:30:00"));
        upload("B1", bp("B1", "121", "79", "66", "2024-06-01 07:00:00"));
        upload("B2", bp("B2", "124", "82", "70", "2024-06-01 19:00:00"));
        upload("B3", bp("B3", "150", "95", "88", "2024-06-20 08:00:00"));

        HistoryTabsTest.checkSpo2Tab(HistoryTabsTest.openTab(0));
        HistoryTabsTest.checkBpTab(HistoryTabsTest.openTab(1));

        // With the server down, the second pass can only succeed from data cached during the
        // first.
        server.stop();
        HistoryTabsTest.checkSpo2Tab(HistoryTabsTest.openTab(0));
        HistoryTabsTest.checkBpTab(HistoryTabsTest.openTab(1));
    }

    /** Saves one reading the way BPM_Activity and BOActivity do in a Chinese locale. */
    private static void upload(String serial, ResidentHealthExamDataBean... rows) {
        ResidentData_New report = new ResidentData_New();
        report.documentSerialNumber = serial;
        report.residentId = HistoryTabsTest.RESIDENT;
        // The report takes both times from the first row; all rows of one upload share a time
        // here.
        report.createTime = report.examTime = rows[0].createTime;
        report.residentHealthExamDataBeans = Arrays.asList(rows);
        ResidentHealthExamDataBeans beans = new ResidentHealthExamDataBeans();
        beans.jsonBeans.add(report);
        // One-element array so the anonymous callback can hand back its result; await polls it
        // while the request runs off the main looper.
        final IBean[] reply = new IBean[1];
        HttpsUtils.returnBeanFromWeb_post(Contans.getUrl() + "/api/common/delete-and-create/examining-report-exams", beans,
                new HttpsUtils.OnResultFromWebImpl() {
                    @Override
                    public void onResult(String className, IBean result) {
                        reply[0] = result;
                    }
                });
        await(() -> reply[0] != null);
        // A failed upload stops the test here rather than surfacing later as wrong tab contents.
        assertTrue(((ResidentHealthExamDataBeans) reply[0]).isSuccess);
    }
}
