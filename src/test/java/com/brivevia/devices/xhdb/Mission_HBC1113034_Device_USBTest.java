/*
 * Checks that Mission_HBC1113034_Device_USB reports version, date id and result only when a window
 * holds enough lines. A lone "V1" line is followed by a 5.6-second pause, and then three more
 * lines arrive. Exactly one result, V2|0815|14.2, is expected, with nothing left over from V1.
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
public class Mission_HBC1113034_Device_USBTest {
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<Integer> states = new CopyOnWriteArrayList<>();

    @Test
    public void tooFewLinesInAWindowReportNothingAndTheNextWindowStartsClean() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInUsbDevice device = new StandInUsbDevice(StandInUsbDevice.CP210X, 60000).attach();
        Mission_HBC1113034_Device_USB driver = new Mission_HBC1113034_Device_USB(activity, new Mission_HBC1113034_Device_USB.IMission_Device_USB_CallBack() {
            public void allDeviceState(int state) { states.add(state); }
            public void onReuslt(String version, String dateId, String result) { results.add(version + "|" + dateId + "|" + result); }
        });
        driver.connect();
        // No lines are sent until state 2 has been reported.
        Await.until(() -> states.contains(2));
        device.send(Mission_Device_USBTest.bytes("V1\r\n"));
        // The pause has to end the window that holds V1, so that line is reported on its own or
        // not at all. It must not be joined to the lines that follow.
        Thread.sleep(5600);
        device.send(Mission_Device_USBTest.bytes("V2\r\n0815\r\n14.2\r\n"));
        Await.until(() -> !results.isEmpty());
        // Comparing the whole list proves V1 produced no result of its own.
        assertEquals("[V2|0815|14.2]", results.toString());
        driver.disConnected();
    }
}
