/*
 * Runs four scale drivers against a BleStandInDevice, with one BleRig per test. Each test builds
 * the device from the service, notify and write UUIDs and connects the driver. It waits until the
 * rig has recorded allDeviceState 9, then sends a frame and checks the strings recorded for the
 * callback named value. The rig's as() supplies the callback object, and rig.await is used to wait
 * for a named call and read back its arguments. For drivers that write on connect, device.written
 * is checked before any frame is sent.
 */
package com.brivevia.devices.tzc;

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

/** Scales: each measurement frame sent by the stand-in device reaches the driver's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScaleDriversTest {

    private static final String SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY = "0000fff4-0000-1000-8000-00805f9b34fb";
    private static final String WRITE = "0000fff1-0000-1000-8000-00805f9b34fb";
    /** 20 bytes: weight 0x1b58 = 70.00 kg, fat 0x00c8 = 20.0 %, visceral fat byte 16 = 9 tenths. */
    private static final byte[] BODY = bytes(0, 0, 0x1b, 0x58, 0x00, 0xc8, 0, 0, 0x02, 0x26, 0x01, 0xf4,
            0, 0x1e, 0x05, 0xdc, 0x09, 0x1c, 0, 0);

    /**
     * JUnit makes a new test instance for each test method, so every test starts with a fresh rig
     * and an empty rig.calls.
     */
    private final BleRig rig = new BleRig();

    @Test
    public void xingchenSendsTheProfileThenReadsTheBodyFrame() {
        BleStandInDevice device = new BleStandInDevice("XINGCHEN", MAC, SERVICE, NOTIFY, WRITE);
        XINGCHEN_Devices_4 driver = new XINGCHEN_Devices_4(activity(), rig.as(XINGCHEN_Devices_4.IXINGCHEN_Devices_4_Callback.class));
        driver.connect(MAC);
        // Waiting for allDeviceState 9 fixes the order of the steps: writes and frames are
        // examined only after the driver has reported that state.
        rig.await("allDeviceState", 9);
        // The profile write is polled for instead of being read at once. The check expects exactly
        // one write at that point.
        await(() -> device.written.size() == 1);
        // The & 0xff turns the signed byte into the range 0..255 so it can equal 0xa5. Without it
        // the byte compares as -91.
        assertEquals(0xa5, device.written.get(0)[0] & 0xff);
        assertEquals(25, device.written.get(0)[2]);
        device.send(BODY);
        Object[] v = rig.await("value", null);
        assertEquals("70.0", v[0]);
        assertEquals("20.0", v[1]);
        assertEquals("0.9", v[6]);
        driver.release();
    }

    @Test
    public void sdicReportsTheBodyFrame() {
        BleStandInDevice device = new BleStandInDevice("SDIC", MAC, SERVICE, NOTIFY, WRITE);
        SDIC_Devices_4 driver = new SDIC_Devices_4(activity(), rig.as(SDIC_Devices_4.SDIC_Devices_4_Callback.class));
        // Only the first value argument is checked here: "70.0", from the same BODY frame the
        // XINGCHEN test uses.
        assertEquals("70.0", rig.reading(driver, device, BODY, "value"));
    }

    @Test
    public void sdicElectronicWritesItsCommandAndReadsTenths() {
        BleStandInDevice device = new BleStandInDevice("SDIC", MAC, SERVICE, NOTIFY, WRITE);
        SDIC_Devices_Electronic_4 driver = new SDIC_Devices_Electronic_4(activity(), rig.as(SDIC_Devices_Electronic_4.SDIC_Devices_Electronic_4_Callback.class));
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        await(() -> device.written.size() == 1);
        // This driver's command must start with 0xfe, compared as unsigned in the same way as the
        // XINGCHEN write.
        assertEquals(0xfe, device.written.get(0)[0] & 0xff);
        // The Electronic layout differs from BODY. Bytes 4-5 are 0x02bc = 700 tenths, which gives
        // "70.0". Bytes 14-15 are 0x05dc = 1500, which comes back unscaled as "1500" at index 5.
        device.send(bytes(0, 0, 0, 0, 0x02, 0xbc, 0x00, 0xc8, 0x1e, 0x01, 0xf4, 0x09, 0x02, 0x26, 0x05, 0xdc, 0));
        Object[] v = rig.await("value", null);
        assertEquals("70.0", v[0]);
        assertEquals("1500", v[5]);
        driver.release();
    }

    @Test
    public void healthScaleComputesBmiFromWeightAndHeight() {
        BleStandInDevice device = new BleStandInDevice("Health", MAC, SERVICE, NOTIFY, WRITE);
        SDIC_Device_Health_4 driver = new SDIC_Device_Health_4(activity(), rig.as(SDIC_Device_Health_4.SDIC_Device_Health_4_CallBack.class));
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        // noise, then 0xcf: impedance 0x1388 / 10, weight 0x1b54 = 69.96 kg, heart rate 72, state 0
        device.send(bytes(0x01, 0xcf, 0x88, 0x13, 0x54, 0x1b, 0x48, 0, 0, 0, 0, 0));
        Object[] v = rig.await("value", null);
        // 69.96 kg is reported as "69.9", so the weight is cut to one decimal rather than rounded.
        assertEquals("69.9", v[0]);
        assertEquals("21.6", v[7]);
        // Impedance 0x1388 = 5000 divided by 10 gives "500" at index 32. Heart rate 0x48 = 72 is
        // checked at index 36.
        assertEquals("500", v[32]);
        assertEquals("72", v[36]);
        // one steady measurement reports once; after a frame of another state, the next one reports
        device.send(bytes(0xcf, 0x88, 0x13, 0x54, 0x1b, 0x48, 0, 0, 0, 0, 0));
        device.send(bytes(0xcf, 0x88, 0x13, 0x54, 0x1b, 0x48, 0, 0, 0, 0, 0));
        device.send(bytes(0xcf, 0x88, 0x13, 0x54, 0x1b, 0x48, 0, 0, 0, 1, 0));
        device.send(bytes(0xcf, 0x88, 0x13, 0x58, 0x1b, 0x48, 0, 0, 0, 0, 0));
        // Exactly two value calls prove the repeats were dropped. The last call's first argument
        // must then be "70.0".
        await(() -> rig.calls.stream().filter(c -> c[0].equals("value")).count() == 2);
        assertEquals("70.0", rig.calls.stream().filter(c -> c[0].equals("value")).reduce((a, b) -> b).map(c -> ((Object[]) c[1])[0]).get());
        driver.release();
    }
}
