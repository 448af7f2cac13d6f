package com.brivevia.healthapplication.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brivevia.backend.BackendStandIn;
import com.brivevia.healthapplication.bean.RegisterBean;
import com.brivevia.healthapplication.bean.ResidentinfoBean;
import com.brivevia.healthapplication.bean.Verification_SmsBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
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
    public void theAllResultsCallbackComesOnceWithEveryResult() throws Exception {
        RegisterBean resident = new RegisterBean();
        resident.userId = "13800000002";
        resident.password = "secret";
        Map<String, IBean> requests = new HashMap<>();
        requests.put(Contans.getUrl() + "/api/common/create/resident-info", resident);
        requests.put(Contans.getUrl() + "/api/common/search/resident-info", new ResidentinfoBean());
        List<Integer> sizes = new CopyOnWriteArrayList<>();
        CountDownLatch all = new CountDownLatch(1);
        HttpsUtils.returnBeansFromWeb_post(requests, new HttpsUtils.OnResultFromWebImpl() {
            @Override
            public void onResult(Map<String, IBean> beanMap) {
                sizes.add(beanMap.size());
                all.countDown();
            }
        });
        assertTrue(all.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(2), sizes);
    }

    /** HttpsUtils posts on its own thread; waits for its reply bean (null on failure). */
    @SuppressWarnings("unchecked")
    public static <T extends IBean> T post(String path, T bean) throws Exception {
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
