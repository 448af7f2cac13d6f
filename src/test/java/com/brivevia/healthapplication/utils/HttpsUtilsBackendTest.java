package com.brivevia.healthapplication.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.brivevia.backend.BackendStandIn;
import com.brivevia.healthapplication.babyBo.QRCodeResultBean;
import com.brivevia.healthapplication.babyBo.SearchExamReportBean;
import com.brivevia.healthapplication.bean.LoginBean;
import com.brivevia.healthapplication.bean.LogoutBean;
import com.brivevia.healthapplication.bean.RegisterBean;
import com.brivevia.healthapplication.bean.ResidentData_New;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBean;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBeans;
import com.brivevia.healthapplication.bean.ResidentPasswordBean;
import com.brivevia.healthapplication.bean.ResidentinfoBean;
import com.brivevia.healthapplication.bean.Verification_SmsBean;
import com.brivevia.healthapplication.bo.XYBHDBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The app's HttpsUtils requests, pointed at the backend stand-in through Contans.SERVER_URL. */
@RunWith(RobolectricTestRunner.class)
public class HttpsUtilsBackendTest {
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        server = BackendStandIn.start("127.0.0.1", 0);
        Contans.SERVER_URL = server.url();
    }

    @After
    public void stopServer() {
        Contans.SERVER_URL = null;
        server.stop();
    }

    @Test
    public void residentIsRegisteredFoundLoggedInChangedAndInvalidated() throws Exception {
        RegisterBean register = new RegisterBean();
        register.userId = "13800000001";
        register.password = "first";
        RegisterBean created = post("/api/common/create/resident-info", register);
        assertTrue(created.isSuccess);
        assertFalse(post("/api/common/create/resident-info", register).isSuccess);

        assertEquals(created.resultBean.residentId, search("13800000001").resultBean.get(0).residentId);
        assertNull(search("13900000000").resultBean);

        assertEquals("300001", login("13800000001", "first").code);
        assertEquals(created.resultBean.residentId, login("13800000001", "first").resultBean.residentId);
        assertEquals("300011", login("13800000001", "wrong").code);
        String unknown = login("13900000000", "first").code;
        assertFalse("300001".equals(unknown) || "300011".equals(unknown));

        ResidentPasswordBean change = new ResidentPasswordBean();
        change.userId = "13800000001";
        change.password = "second";
        assertTrue(post("/api/common/change/resident-info-password", change).isSuccess);
        assertEquals("300011", login("13800000001", "first").code);
        assertEquals("300001", login("13800000001", "second").code);

        RegisterBean sync = new RegisterBean();
        sync.userId = "13800000001";
        sync.birthday = "1990-02-03";
        assertTrue(post("/api/common/sync/resident-info", sync).isSuccess);
        assertEquals("1990-02-03", search("13800000001").resultBean.get(0).birthday);

        LogoutBean logout = new LogoutBean();
        logout.residentId = created.resultBean.residentId;
        assertTrue(post("/api/common/invalidate/resident-info", logout).isSuccess);
        assertNull(search("13800000001").resultBean);
        assertEquals(unknown, login("13800000001", "second").code);
    }

    @Test
    public void smsCodeRequestReachesTheServerEncrypted() throws Exception {
        Verification_SmsBean sms = new Verification_SmsBean();
        sms.nationCode = "86";
        sms.phoneNumbers = Arrays.asList("13800000001");
        sms.params = Arrays.asList("123456", "2");
        HttpsUtils.sSMS = true;
        try {
            // AESUtil's key is a placeholder, so the body arrives empty and no number can be read
            assertFalse(post("/api/common/send/single-verification-sms", sms).isSuccess);
        } finally {
            HttpsUtils.sSMS = false;
        }
        assertEquals(Arrays.asList(""), server.smsReceived);
    }

    @Test
    public void examsAreReplacedBySerialAndSearchedByTypeAndDate() throws Exception {
        upload("S1", "01", "2024-03-01 08:00:00", "SPO2", "97", "PULSE_RATE", "70", "PI", "3.1");
        upload("S1", "01", "2024-03-01 08:00:00", "SPO2", "95", "PULSE_RATE", "72", "PI", "2.9");
        upload("S2", "03", "2024-03-05 09:00:00", "BLOODPRES_SYS", "120", "BLOODPRES_DIAS", "80", "PULSE_RATE", "66");

        XYBHDBean spo2 = searchData("R1", "", "", "SPO2");
        assertEquals(1, spo2.resultBean.size());
        assertEquals("95", spo2.resultBean.get(0).value);
        XYBHDBean bo = searchData("R1", "", "", "SPO2", "PULSE_RATE", "PI");
        // the blood-pressure report's pulse rate comes too: the screens group the rows by serial
        assertEquals(4, bo.resultBean.size());
        int fromS1 = 0;
        for (XYBHDBean.ResultBeanBean row : bo.resultBean) {
            fromS1 += "S1".equals(row.documentSerialNumber) ? 1 : 0;
        }
        assertEquals(3, fromS1);
        assertEquals(1, searchData("R1", "2024-03-02", "2024-03-05", "BLOODPRES_SYS").resultBean.size());
        assertNull(searchData("R1", "2024-03-02", "2024-03-04", "BLOODPRES_SYS").resultBean);
        assertNull(searchData("R2", "", "", "SPO2").resultBean);

        SearchExamReportBean reports = new SearchExamReportBean();
        reports.residentId = "R1";
        reports.typeId = "01";
        reports.page = 1;
        reports.pageLimit = 100;
        reports = post("/api/common/search/examining-report-exam", reports);
        assertEquals(1, reports.resultBean.size());
        assertEquals("S1", reports.resultBean.get(0).documentSerialNumber);
    }

    @Test
    public void qrCodeAddressLeadsToAnImage() throws Exception {
        final QRCodeResultBean[] reply = new QRCodeResultBean[1];
        final Bitmap[] image = new Bitmap[1];
        final CountDownLatch done = new CountDownLatch(2);
        HttpsUtils.getBeanFromWeb_get(Contans.getUrl() + "/api/wechat/wechat-qr/userId=R1", new QRCodeResultBean(), new HttpsUtils.OnResultFromWebImpl() {
            @Override
            public void onResult(String className, IBean bean) {
                reply[0] = (QRCodeResultBean) bean;
                done.countDown();
                HttpsUtils.returnQRBitmapFromWeb_get(reply[0].resultBean, new HttpsUtils.OnResultFromWebImpl() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        image[0] = bitmap;
                        done.countDown();
                    }
                });
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(reply[0].isSuccess);
        assertNotNull(image[0]);
        assertTrue(image[0].getWidth() > 0);
    }

    private void upload(String serial, String typeId, String time, String... itemsAndValues) throws Exception {
        ResidentData_New report = new ResidentData_New();
        report.documentSerialNumber = serial;
        report.residentId = "R1";
        report.typeId = typeId;
        report.createTime = time;
        for (int i = 0; i < itemsAndValues.length; i += 2) {
            ResidentHealthExamDataBean row = new ResidentHealthExamDataBean();
            row.itemCode = itemsAndValues[i];
            row.value = itemsAndValues[i + 1];
            row.enable = "1";
            report.residentHealthExamDataBeans.add(row);
        }
        ResidentHealthExamDataBeans beans = new ResidentHealthExamDataBeans();
        beans.jsonBeans.add(report);
        assertTrue(post("/api/common/delete-and-create/examining-report-exams", beans).isSuccess);
    }

    private static XYBHDBean searchData(String residentId, String start, String end, String... itemCodes) throws Exception {
        XYBHDBean bean = new XYBHDBean();
        bean.itemCodes = Arrays.asList(itemCodes);
        bean.residentId = residentId;
        bean.enable = "1";
        bean.startTime = start;
        bean.endTime = end;
        return post("/api/common/search/resident-health-exam-data", bean);
    }

    private static ResidentinfoBean search(String userId) throws Exception {
        ResidentinfoBean bean = new ResidentinfoBean();
        bean.userId = userId;
        bean.page = 1;
        bean.pageLimit = 100;
        return post("/api/common/search/resident-info", bean);
    }

    private static LoginBean login(String userId, String password) throws Exception {
        LoginBean bean = new LoginBean();
        bean.userId = userId;
        bean.password = password;
        return post("/api/common/resident-login", bean);
    }

    /** HttpsUtils posts on its own thread; waits for its reply bean (null on failure). */
    @SuppressWarnings("unchecked")
    private static <T extends IBean> T post(String path, T bean) throws Exception {
        final IBean[] reply = new IBean[1];
        final CountDownLatch done = new CountDownLatch(1);
        HttpsUtils.returnBeanFromWeb_post(Contans.getUrl() + path, bean, new HttpsUtils.OnResultFromWebImpl() {
            @Override
            public void onResult(String className, IBean result) {
                reply[0] = result;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(path, reply[0]);
        return (T) reply[0];
    }
}
