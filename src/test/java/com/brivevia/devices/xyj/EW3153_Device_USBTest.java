/*
 * Checks that EW3153_Device_USB, on a StandInUsbDevice posing as a PL2303 adapter, finds 8-byte
 * frames starting 0x2c 0x52 0xa9 after noise. It must join a frame split over two reads, decode
 * two frames sent in one read, and pass each systolic value to onSSYValue.
 */
package com.brivevia.devices.xyj;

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
public class EW3153_Device_USBTest {
    private final List<Integer> systolic = new CopyOnWriteArrayList<>();
    private final List<Integer> states = new CopyOnWriteArrayList<>();

    @Test
    public void noiseIsSkippedAndFrameAcrossTwoReadsGivesSystolic() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInUsbDevice device = new StandInUsbDevice(StandInUsbDevice.PL2303, 8963).attach();
        EW3153_Device_USB driver = new EW3153_Device_USB(activity, new EW3153_Device_USB.EW3153_Device_USB_CallBack() {
            public void allDeviceState(int state) { states.add(state); }
            public void onSSYValue(int v) { systolic.add(v); }
            public void onSZYValue(int v) { }
            public void onMlValue(int v) { }
            public void onPressureValue(int v) { }
            public void onError(int type, String errorStr) { }
        });
        driver.connect();
        // No bytes are sent until state 2 has been reported.
        Await.until(() -> states.contains(2));
        // 0x11 0x22 is noise without the frame start and must be skipped.
        device.send(0x11, 0x22);
        // The first frame arrives in two halves of four bytes. Its last two bytes, 0x81 0x07, are
        // expected to give 120.
        device.send(0x2c, 0x52, 0xa9, 0x00);
        device.send(0x00, 0x00, 0x81, 0x07);
        Await.until(() -> !systolic.isEmpty());
        assertEquals(120, (int) systolic.get(0));
        // two frames in one read give both readings
        device.send(0x2c, 0x52, 0xa9, 0, 0, 0, 0x81, 0x07, 0x2c, 0x52, 0xa9, 0, 0, 0, 0x51, 0x08);
        Await.until(() -> systolic.size() == 3);
        assertEquals(133, (int) systolic.get(2));
        driver.disConnected(true);
    }
}
