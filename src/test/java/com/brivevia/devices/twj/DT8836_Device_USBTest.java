package com.brivevia.devices.twj;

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
public class DT8836_Device_USBTest {
    private final List<String> values = new CopyOnWriteArrayList<>();
    private final List<Integer> states = new CopyOnWriteArrayList<>();

    @Test
    public void temperatureFrameSplitOverTwoReadsGivesTruncatedValue_thenDetachReportsState1() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInUsbDevice device = new StandInUsbDevice(StandInUsbDevice.PL2303, 0x2303).attach();
        DT8836_Device_USB driver = new DT8836_Device_USB(activity, new DT8836_Device_USB.IDT8836_Device_USB_CallBack() {
            public void value(String value) { values.add(value); }
            public void allDeviceState(int deviceState) { states.add(deviceState); }
        });
        driver.connect();
        Await.until(() -> states.contains(2));
        // Bytes 3 and 4 hold the value little-endian: 0x0e6e = 3694 hundredths, expected as 36.9.
        // The split falls between these two bytes.
        device.send(0x00, 0x00, 0x00, 0x6e);
        device.send(0x0e, 0x00, 0x00);
        Await.until(() -> !values.isEmpty());
        assertEquals("36.9", values.get(0));
        // 3630 hundredths are cut to 36.3, not to 36.2
        device.send(0x00, 0x00, 0x00, 0x2e, 0x0e, 0x00, 0x00);
        Await.until(() -> values.size() == 2);
        assertEquals("36.3", values.get(1));

        // Cleared so that only states reported after the detach count.
        states.clear();
        device.detach();
        Await.until(() -> states.contains(1));
        driver.disConnected();
    }
}
