/*
 * Checks onXhdb from BeneCheck_XHDB_Device_USB on a StandInUsbDevice posing as a PL2303 adapter.
 * Noise before the 0x24 0x50 0x43 0x4c header must be skipped. Two identical frames must give one
 * report. A frame with a new value must be reported again.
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
public class BeneCheck_XHDB_Device_USBTest {
    private final List<String> values = new CopyOnWriteArrayList<>();

    @Test
    public void hemoglobinFrameAfterNoiseIsReportedOnceForRepeats() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInUsbDevice device = new StandInUsbDevice(StandInUsbDevice.PL2303, 8963).attach();
        BeneCheck_XHDB_Device_USB driver = new BeneCheck_XHDB_Device_USB(activity, new BeneCheck_XHDB_Device_USB.IBeneCheck_XHDB_Device_USB_CallBack() {
            public void allDeviceState(int state) { }
            public void onXt(String value) { }
            public void onNs(String value) { }
            public void onDgc(String value) { }
            public void onXhdb(String value) { values.add(value); }
        });
        driver.connect();
        // Type byte 0xe1 follows the header. Bytes 17-18 hold the value low byte first: 0x008a =
        // 138 tenths gives "13.8".
        int[] frame = {0x24, 0x50, 0x43, 0x4c, 0xe1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x8a, 0x00, 0};
        device.send(0x01, 0x02);
        device.send(frame);
        device.send(frame);
        Await.until(() -> !values.isEmpty());
        // The pause gives the repeated frame time to reach onXhdb, so a list of exactly one value
        // below shows the repeat was dropped.
        Thread.sleep(1200);
        Await.until(() -> true);
        assertEquals("[13.8]", values.toString());
        // 167 tenths is 16.7, though 167 * 0.1 is a hair below it as a double
        frame[17] = 0xa7;
        device.send(frame);
        // Changing only byte 17 counts as a new value, so a second report must follow.
        Await.until(() -> values.size() == 2);
        assertEquals("[13.8, 16.7]", values.toString());
        driver.disConnected();
    }
}
