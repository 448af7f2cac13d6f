package com.brivevia.devices.nyfxy;

import android.app.Activity;
import android.app.Application;

import com.brivevia.devices.Await;
import com.brivevia.devices.standin.StandInUsbDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {StandInUsbDevice.Manager.class, StandInUsbDevice.Connection.class})
public class Mission_CMU060_Device_USBTest {
    private final List<String> values = new CopyOnWriteArrayList<>();

    @Test
    public void reportLinesGiveTheUrineValues() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInUsbDevice device = new StandInUsbDevice(StandInUsbDevice.CP210X, 60000).attach();
        Mission_CMU060_Device_USB driver = new Mission_CMU060_Device_USB(activity, new Mission_CMU060_Device_USB.IMission_CMU060_Device_USB_Callback() {
            public void allDeviceState(int state) { }
            public void value(String v1, String v2, String v3, String v4, String v5, String v6, String v7, String v8, String v10, String v11, String v12) {
                values.add(String.join(",", v1, v2, v3, v4, v5, v6, v7, v8, v10, v11, v12));
            }
        });
        driver.conenct();
        // line n carries its value as word 9 (lines 8 and 9: word 8, lines 10 and 14: word 10)
        StringBuilder report = new StringBuilder();
        for (int n = 0; n < 16; n++) {
            int word = n == 8 || n == 9 ? 8 : n == 10 || n == 14 ? 10 : 9;
            for (int w = 0; w < word; w++) report.append("w ");
            report.append("L").append(n).append(" end\r\n");
        }
        String text = report.toString();
        device.send(bytes(text.substring(0, 100)));
        device.send(bytes(text.substring(100)));
        Await.until(() -> !values.isEmpty());
        assertEquals("L5,L6,L8,L11,L7,L13,L9,L10,L4,L12,L14", values.get(0));
        driver.disConnected();
    }

    private static int[] bytes(String s) {
        int[] b = new int[s.length()];
        // Each char becomes one int, which works because the report text is plain ASCII.
        for (int i = 0; i < b.length; i++) b[i] = s.charAt(i);
        return b;
    }
}
