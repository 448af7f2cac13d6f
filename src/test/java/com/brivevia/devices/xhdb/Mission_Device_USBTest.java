/*
 * Checks that Mission_Device_USB, on a StandInUsbDevice posing as a CP210x adapter, gathers
 * CRLF-ended lines that arrive within one window. It must report the first three lines as rb, fb
 * and hb through onReuslt.
 */
package com.brivevia.devices.xhdb;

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
public class Mission_Device_USBTest {
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Test
    public void linesGatheredInOneWindowGiveTheThreeResults() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInUsbDevice device = new StandInUsbDevice(StandInUsbDevice.CP210X, 0xEA60).attach();
        Mission_Device_USB driver = new Mission_Device_USB(activity, new Mission_Device_USB.IMission_Device_USB_CallBack() {
            public void allDeviceState(int state) { }
            public void onReuslt(String rb, String fb, String hb) { results.add(rb + "|" + fb + "|" + hb); }
        });
        driver.connect();
        // The line "3.4" is split across the two reads. Lines must be joined across reads, not
        // taken read by read.
        device.send(bytes("12.1\r\n3."));
        device.send(bytes("4\r\n5.6\r\n"));
        Await.until(() -> !results.isEmpty());
        // The three values keep the order in which their lines arrived.
        assertEquals("12.1|3.4|5.6", results.get(0));
        driver.disConnected();
    }

    // Turns each char into one int for StandInUsbDevice.send. One byte per char is enough for the
    // ASCII text passed here. The HBC1113034 test reuses this helper.
    static int[] bytes(String s) {
        int[] b = new int[s.length()];
        for (int i = 0; i < b.length; i++) b[i] = s.charAt(i);
        return b;
    }
}
