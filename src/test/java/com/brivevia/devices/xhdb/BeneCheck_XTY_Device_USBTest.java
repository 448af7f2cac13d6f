/*
 * Checks that BeneCheck_XTY_Device_USB, on a StandInUsbDevice posing as a PL2303 adapter, reads a
 * glucose frame that follows a noise byte. The value at bytes 17-18, low byte first, is divided by
 * 18 and given to onXt with one decimal.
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
public class BeneCheck_XTY_Device_USBTest {
    private final List<String> values = new CopyOnWriteArrayList<>();

    @Test
    public void glucoseFrameGivesLowByteFirstValueOver18() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Product id 0x2303 is the same number as the 8963 used in the XHDB test.
        StandInUsbDevice device = new StandInUsbDevice(StandInUsbDevice.PL2303, 0x2303).attach();
        BeneCheck_XTY_Device_USB driver = new BeneCheck_XTY_Device_USB(activity, new BeneCheck_XTY_Device_USB.IBeneCheck_XTY_Device_USB_CallBack() {
            public void allDeviceState(int state) { }
            public void onXt(String value) { values.add(value); }
            public void onDgc(String value) { }
            public void onXhdb(String value) { }
            public void onNs(String value) { }
        });
        driver.connect();
        // A lone 20-byte "24 50 43 4c 41" frame with 7e 00 (126) at bytes 17-18.
        device.send(0x01, 0x24, 0x50, 0x43, 0x4c, 0x41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x7e, 0x00, 0);
        Await.until(() -> !values.isEmpty());
        assertEquals("7.0", values.get(0));
        driver.disConnected();
    }
}
