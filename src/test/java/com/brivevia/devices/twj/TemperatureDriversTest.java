package com.brivevia.devices.twj;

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

/** Thermometers: each reading frame sent by the stand-in device reaches the driver's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemperatureDriversTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with its own rig and call log.
     */
    private final BleRig rig = new BleRig();

    @Test
    public void yi100aReportsTheAsciiTemperature() {
        BleStandInDevice device = new BleStandInDevice("YI-100A", MAC,
                "cdeacb80-5235-4c07-8846-93a37ee6b86d", "cdeacb81-5235-4c07-8846-93a37ee6b86d");
        YI100A_Device_4 driver = new YI100A_Device_4(activity(), rig.as(YI100A_Device_4.YI100A_Device_4_CallBack.class));
        // The leading "C" is dropped and the rest is passed on as the text.
        assertEquals("36.6", rig.reading(driver, device, "C36.6".getBytes(), "value"));
    }

    @Test
    public void fr880FindsTheHeaderInTheHexText() {
        BleStandInDevice device = new BleStandInDevice("FR880", MAC,
                "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb");
        FR880_Device_4 driver = new FR880_Device_4(activity(), rig.as(FR880_Device_4.IFR880_Device_CallBack.class));
        // noise before the "af" header is skipped; 0x0e92 = 3730 hundredths, exactly 37.3
        assertEquals("37.3", rig.reading(driver, device, bytes(0x12, 0xaf, 0, 0, 0, 0x0e, 0x92, 0, 0), "value"));
    }

    @Test
    public void it121ReadsBytesFiveAndSix() {
        BleStandInDevice device = new BleStandInDevice("IT121", MAC,
                "00001910-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb");
        IT121_Device_4 driver = new IT121_Device_4(activity(), rig.as(IT121_Device_4.IIT121_Device_CallBack.class));
        // Bytes 5 and 6 hold 0x0ea6, big-endian: 3750 hundredths, reported as 37.5.
        assertEquals("37.5", rig.reading(driver, device, bytes(0, 0, 0, 0, 0, 0x0e, 0xa6), "value"));
    }

    @Test
    public void biolandItWritesItsClockCommandsAndReadsLittleEndian() {
        // Three UUIDs here, where the other tests give two.
        BleStandInDevice device = new BleStandInDevice("Bioland-IT", MAC, "00001000-0000-1000-8000-00805f9b34fb",
                "00001002-0000-1000-8000-00805f9b34fb", "00001001-0000-1000-8000-00805f9b34fb");
        Bioland_IT_Device_4 driver = new Bioland_IT_Device_4(activity(), rig.as(Bioland_IT_Device_4.Bioland_IT_Device_CallBack.class));
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        // Two writes are expected after the link comes up: one starting with 0x5A and one with
        // 0x03 as its third byte.
        await(() -> device.written.size() == 2);
        assertEquals(0x5A, device.written.get(0)[0]);
        assertEquals(0x03, device.written.get(1)[2]);
        // Bytes 9 and 10 hold 0x6e and 0x0e, read little-endian as 0x0e6e = 3694 hundredths and
        // reported as 36.9.
        device.send(bytes(0, 0, 0, 0, 0, 0, 0, 0, 0, 0x6e, 0x0e, 0));
        assertEquals("36.9", rig.await("value", null)[0]);
        driver.release();
    }
}
