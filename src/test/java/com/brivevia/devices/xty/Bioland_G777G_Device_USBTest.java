/*
 * Checks that Bioland_G777G_Device_USB finds frames with header eb 90 fe and type d6. It converts
 * the big-endian mg/dL value at bytes 9-10 to mmol/L with one decimal. Three cases are covered: a
 * frame after noise, a frame split over two reads, and a frame sent whole.
 */
package com.brivevia.devices.xty;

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
public class Bioland_G777G_Device_USBTest {
    private final List<String> values = new CopyOnWriteArrayList<>();

    @Test
    public void glucoseFrameAfterNoiseGivesMmolPerLitre() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInUsbDevice device = new StandInUsbDevice(StandInUsbDevice.PL2303, 0x2303).attach();
        Bioland_G777G_Device_USB driver = new Bioland_G777G_Device_USB(activity, new Bioland_G777G_Device_USB.IBioland_G777G_Device_USB_CallBack() {
            public void GLUValue(String value) { values.add(value); }
            public void allDeviceState(int state) { }
        });
        driver.connect();
        // Header eb 90 fe, type d6, length 6, value 00 b4 (180 mg/dL) at bytes 9-10; a lone frame.
        device.send(0x11, 0xeb, 0x90, 0xfe, 0xd6, 0x06, 0, 0, 0, 0, 0x00, 0xb4, 0, 0);
        Await.until(() -> !values.isEmpty());
        // 180 / 18 = 10.0.
        assertEquals("10.0", values.get(0));
        // The next frame (99 mg/dL) arrives in two reads, then a lone 72 mg/dL.
        device.send(0xeb, 0x90, 0xfe, 0xd6);
        device.send(0x06, 0, 0, 0, 0, 0x00, 0x63, 0, 0);
        Await.until(() -> values.size() == 2);
        // 0x63 = 99, and 99 / 18 = 5.5.
        assertEquals("5.5", values.get(1));
        device.send(0xeb, 0x90, 0xfe, 0xd6, 0x06, 0, 0, 0, 0, 0x00, 0x48, 0, 0);
        Await.until(() -> values.size() == 3);
        // 0x48 = 72, and 72 / 18 = 4.0.
        assertEquals("4.0", values.get(2));
        driver.disConnected();
    }
}
