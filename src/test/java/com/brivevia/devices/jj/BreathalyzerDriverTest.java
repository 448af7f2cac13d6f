/*
 * Sends MrBlack_Device_4 a "CHRRES" result record split across two notifications, then checks the
 * fields passed to onResutValue and the one acknowledgement the driver writes back.
 */
package com.brivevia.devices.jj;

import static com.brivevia.devices.BleRig.MAC;
import static com.brivevia.devices.BleRig.activity;
import static com.brivevia.devices.BleRig.await;
import static com.brivevia.devices.BleRig.bytes;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brivevia.devices.BleRig;
import com.brivevia.devices.standin.BleStandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BreathalyzerDriverTest {

    @Test
    public void mrBlackParsesTheResultLineAndAcknowledges() {
        BleRig rig = new BleRig();
        String uuid = "0000ffe1-0000-1000-8000-00805f9b34fb";
        BleStandInDevice device = new BleStandInDevice("MrBlack", MAC, "0000ffe0-0000-1000-8000-00805f9b34fb", uuid);
        MrBlack_Device_4 driver = new MrBlack_Device_4(activity(), rig.as(MrBlack_Device_4.MrBlack_Device_4_CallBack.class));
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        // The split falls inside the parenthesised record, after the date field, so the driver has
        // to join the two pieces before parsing.
        device.send("CHRRES\r\n(240315,".getBytes());
        device.send("103000,80,5,1)\r\n".getBytes());
        Object[] v = rig.await("onResutValue", null);
        // The yymmdd field 240315 becomes 2024-03-15, and the hhmmss field 103000 becomes
        // 10:30:00.
        assertEquals("2024-03-15", v[0]);
        assertEquals("10:30:00", v[1]);
        assertEquals("1", v[4]);
        assertEquals("饮酒", v[5]);
        // Exactly one write is expected, and it is the acknowledgement checked next.
        await(() -> device.written.size() == 1);
        assertEquals("CHRRES()00\r\n", new String(device.written.get(0)));
        driver.release();
    }
}
