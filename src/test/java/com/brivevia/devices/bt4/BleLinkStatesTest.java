package com.brivevia.devices.bt4;

import static com.brivevia.devices.BleRig.MAC;
import static com.brivevia.devices.BleRig.activity;
import static com.brivevia.devices.BleRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.brivevia.devices.BleRig;
import com.brivevia.devices.twj.YI100A_Device_4;
import com.brivevia.devices.xty.BeneCheck_Devices_4;
import com.brivevia.devices.standin.BleStandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Connection states of the two driver bases: reconnect after a drop, none after disConnected(). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleLinkStatesTest {

    private final BleRig rig = new BleRig();

    /**
     * Each recorded call is an array of the method name and its argument array; this counts calls
     * of one method whose first argument equals first, so count("allDeviceState", 9) is 2 after
     * one reconnect.
     */
    private long count(String method, Object first) {
        return rig.calls.stream().filter(c -> c[0].equals(method) && first.equals(((Object[]) c[1])[0])).count();
    }

    @Test
    public void bleDeviceNowReconnectsAfterADropButNotAfterDisconnect() {
        BleStandInDevice device = new BleStandInDevice("YI-100A", MAC,
                "cdeacb80-5235-4c07-8846-93a37ee6b86d", "cdeacb81-5235-4c07-8846-93a37ee6b86d");
        YI100A_Device_4 driver = new YI100A_Device_4(activity(), rig.as(YI100A_Device_4.YI100A_Device_4_CallBack.class));
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        device.dropLink();
        // The dropped link is reported as 17; the driver then connects again by itself, giving the
        // second 9 awaited next.
        rig.await("allDeviceState", 17);
        await(() -> count("allDeviceState", 9) == 2);
        assertEquals(2, device.connections);
        device.send("C37.0".getBytes());
        // A reading "C37.0" on the new link arrives as 37.0, so notifications work again after the
        // reconnect.
        assertEquals("37.0", rig.await("value", null)[0]);

        driver.disConnected();
        device.send("C38.0".getBytes());
        // disConnected is reported as a second 17, and the connections count stays at 2, so no
        // reconnect follows it.
        await(() -> count("allDeviceState", 17) == 2);
        assertEquals(2, device.connections);
        // Exactly one value in total: the 38.0 sent after disConnected is not reported.
        assertEquals(1, count("value", "37.0") + count("value", "38.0"));
    }

    @Test
    public void bleDeviceNowDisconnectedWhileConnectingDoesNotComeUp() {
        new BleStandInDevice("YI-100A", MAC,
                "cdeacb80-5235-4c07-8846-93a37ee6b86d", "cdeacb81-5235-4c07-8846-93a37ee6b86d");
        YI100A_Device_4 driver = new YI100A_Device_4(activity(), rig.as(YI100A_Device_4.YI100A_Device_4_CallBack.class));
        driver.connect(MAC);
        driver.disConnected();
        // the attempt still pending is closed when it succeeds, and reported down a second time
        await(() -> count("allDeviceState", 17) == 2);
        // The pending attempt is never reported as up.
        assertEquals(0, count("allDeviceState", 9));
    }

    @Test
    public void bleDeviceIgnoresConnectWhileConnectingAndAcceptsItAfterDisconnect() {
        BleStandInDevice device = new BleStandInDevice("BeneCheck", MAC,
                "00001000-0000-1000-8000-00805f9b34fb", "00001002-0000-1000-8000-00805f9b34fb");
        BeneCheck_Devices_4 driver = new BeneCheck_Devices_4(activity(), rig.as(BeneCheck_Devices_4.IBeneCheck_Devices_Callback.class));
        driver.connect(MAC);
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        assertEquals(1, device.connections);
        driver.disConnected();
        // disConnected here yields both a 1 and a 17 report.
        rig.await("allDeviceState", 1);
        rig.await("allDeviceState", 17);
        // After those reports a new connect is accepted, making the second connection.
        driver.connect(MAC);
        await(() -> count("allDeviceState", 9) == 2);
        assertEquals(2, device.connections);
        assertFalse(rig.called("onXt"));
        driver.release();
    }
}
