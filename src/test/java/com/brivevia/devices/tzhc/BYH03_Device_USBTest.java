/*
 * Checks that BYH03_Device_USB, on a StandInUsbDevice posing as an FTDI adapter, skips bytes
 * before a 0x02 0x40 marker. It must turn the 32 ASCII digits after the marker into eight body
 * values. The shadows named in @Config replace the framework USB manager and connection, so
 * driver.connect() reaches the attached device.
 */
package com.brivevia.devices.tzhc;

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
public class BYH03_Device_USBTest {
    // The callback list is a CopyOnWriteArrayList so the callback can add entries while the test
    // thread polls it through Await.until.
    private final List<String> values = new CopyOnWriteArrayList<>();

    @Test
    public void asciiDigitFieldsAfterMarkerGiveTheBodyValues() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // FTDI chip: the stand-in puts two status bytes before each packet, the library drops them
        StandInUsbDevice device = new StandInUsbDevice(StandInUsbDevice.FTDI, 0x6001).attach();
        BYH03_Device_USB driver = new BYH03_Device_USB(activity, new BYH03_Device_USB.IBYH03_Device_USB_Callback() {
            public void value(String weight, String high, String fat, String water, String musle, String bone, String kal, String bmi) {
                values.add(weight + " " + high + " " + fat + " " + water + " " + musle + " " + bone + " " + kal + " " + bmi);
            }
            public void allDeviceState(int status) { }
        });
        driver.connect();
        // There are eight four-digit fields. 0652, 1700, 0215, 0550, 0400 and 0030 are divided by
        // ten to give 65.2, 170.0, 21.5, 55.0, 40.0 and 3.0. 1450 stays whole as 1450.0, and 0225
        // becomes 22.5.
        String digits = "06521700021505500400003014500225";
        // The frame is 41 bytes: the marker at 0-1, the digits at 2-33, and zeros after them.
        int[] frame = new int[41];
        frame[0] = 0x02;
        frame[1] = 0x40;
        for (int i = 0; i < digits.length(); i++) frame[2 + i] = digits.charAt(i);
        // bytes without the marker come first; only the frame after them is read
        int[] noise = new int[41];
        java.util.Arrays.fill(noise, 0x01);
        device.send(noise);
        device.send(frame);
        Await.until(() -> !values.isEmpty());
        assertEquals("65.2 170.0 21.5 55.0 40.0 3.0 1450.0 22.5", values.get(0));
        driver.disConnected();
    }
}
