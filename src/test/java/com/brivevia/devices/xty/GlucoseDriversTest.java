/*
 * Covers five BLE meter drivers against a BleStandInDevice and a shared BleRig. Each test
 * connects, waits for allDeviceState 9, sends frames and checks what the rig recorded for the
 * named callback. For drivers that write on connect, it also checks device.written. GUC-1 reads
 * bytes 13-15 of a 39-byte frame, and both BeneCheck drivers read a type byte after the 0x24 0x50
 * 0x43 0x4c header. Bioland-BGM reads a little-endian value at bytes 9-10, and OGM112 parses an
 * ASCII record ended by a carriage return.
 */
package com.brivevia.devices.xty;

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

/** Glucose and lipid meters: each reading frame sent by the stand-in device reaches the callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlucoseDriversTest {

    /**
     * The BeneCheck, BeneCheck_XTY and Bioland-BGM tests share this service and notify pair.
     */
    private static final String BENE_SERVICE = "00001000-0000-1000-8000-00805f9b34fb";
    private static final String BENE_NOTIFY = "00001002-0000-1000-8000-00805f9b34fb";

    private final BleRig rig = new BleRig();

    /**
     * Builds a 39-byte frame in which only bytes 13-15 are set. They open the middle thirteen
     * bytes, 13-25, that the test name refers to.
     */
    private static byte[] guc1(int b0, int b1, int b2) {
        byte[] frame = new byte[39];
        frame[13] = (byte) b0;
        frame[14] = (byte) b1;
        frame[15] = (byte) b2;
        return frame;
    }

    @Test
    public void guc1ReadsTheMiddleThirteenBytes() {
        BleStandInDevice device = new BleStandInDevice("GUC-1", MAC,
                "0000ff12-0000-1000-8000-00805f9b34fb", "0000ff02-0000-1000-8000-00805f9b34fb");
        GUC_1_Devices_4 driver = new GUC_1_Devices_4(activity(), rig.as(GUC_1_Devices_4.GUC_1_Devices_4_Callback.class));
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        // 0x5a = 90 tenths gives glucose "9.0". The next frame gives cholesterol "5.0". A first
        // byte of 0x5a gives "Lo" through onLowValue.
        device.send(guc1(0x00, 0x40, 0x5a));
        assertEquals("9.0", rig.await("onGLUValue", null)[0]);
        device.send(guc1(0x00, 0xc1, 0xf4));
        assertEquals("5.0", rig.await("onCHOLValue", null)[0]);
        device.send(guc1(0x5a, 0, 0));
        assertEquals("Lo", rig.await("onLowValue", null)[0]);
        driver.release();
    }

    @Test
    public void beneCheckReadsTheGlucoseFrameAndDropsARepeat() {
        BleStandInDevice device = new BleStandInDevice("BeneCheck", MAC, BENE_SERVICE, BENE_NOTIFY);
        BeneCheck_Devices_4 driver = new BeneCheck_Devices_4(activity(), rig.as(BeneCheck_Devices_4.IBeneCheck_Devices_Callback.class));
        // Type 0x41 follows the header, and bytes 5-6 are 0x005a = 90, which gives onXt 90 / 18 =
        // 5.0. The same bytes under type 0xe1 give onXhdb 90 tenths, "9.0".
        byte[] frame = bytes(0x24, 0x50, 0x43, 0x4c, 0x41, 0x00, 0x5a, 0x00, 0x7f);
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        device.send(frame);
        device.send(frame);
        device.send(bytes(0x24, 0x50, 0x43, 0x4c, 0xe1, 0x00, 0x5a, 0x00, 0x7f));
        assertEquals("9.0", rig.await("onXhdb", null)[0]);
        // This count is taken only after onXhdb has arrived from the third frame. A count of one
        // shows the repeated glucose frame was dropped.
        assertEquals(1, rig.calls.stream().filter(c -> c[0].equals("onXt")).count());
        assertEquals("5.0", rig.await("onXt", null)[0]);
        driver.release();
    }

    @Test
    public void beneCheckXtyReadsTheLipidFrame() {
        BleStandInDevice device = new BleStandInDevice("BeneCheck", MAC, BENE_SERVICE, BENE_NOTIFY);
        BeneCheck_XTY_Devices_4 driver = new BeneCheck_XTY_Devices_4(activity(), rig.as(BeneCheck_XTY_Devices_4.IBeneCheck_XTY_Devices_Callback.class));
        // Type 0x61 selects onDgc. Bytes 5-6, 0x00c8 = 200, must give "5.17".
        assertEquals("5.17", rig.reading(driver, device, bytes(0x24, 0x50, 0x43, 0x4c, 0x61, 0x00, 0xc8, 0x00, 0x7f), "onDgc"));
    }

    @Test
    public void biolandBgmWritesItsClockCommandsAndReadsLittleEndian() {
        BleStandInDevice device = new BleStandInDevice("Bioland-BGM", MAC, BENE_SERVICE, BENE_NOTIFY,
                "00001001-0000-1000-8000-00805f9b34fb");
        BioLand_BGM_Devices_4 driver = new BioLand_BGM_Devices_4(activity(), rig.as(BioLand_BGM_Devices_4.BIOLAND_BGM_Devices_4_Callback.class));
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        // Two writes arrive on connect, and byte 2 of the first must be 0x00.
        await(() -> device.written.size() == 2);
        assertEquals(0x00, device.written.get(0)[2]);
        // Bytes 9-10 are 0x7e 0x00, little-endian 126, and 126 / 18 = 7.0.
        device.send(bytes(0, 0, 0, 0, 0, 0, 0, 0, 0, 0x7e, 0x00, 0));
        assertEquals("7.0", rig.await("GLUValue", null)[0]);
        driver.release();
    }

    @Test
    public void missionOgm112ParsesTheAsciiRecordAndAcknowledges() {
        BleStandInDevice device = new BleStandInDevice("OGM112", MAC,
                "11223344-5566-7788-99aa-bbccddeeff00", "00004a5b-0000-1000-8000-00805f9b34fb");
        Mission_OGM112_Devices_4 driver = new Mission_OGM112_Devices_4(activity(), rig.as(Mission_OGM112_Devices_4.Mission_OGM112_Devices_4_Callback.class));
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        // The record comes in two notifications, and only the closing carriage return completes
        // it. The T field becomes the time string in glu[0]. 100 / 18 ≈ 5.56 is rounded to "5.6".
        device.send("&DZ ID7 T0315241030 ".getBytes());
        device.send("100 X\r".getBytes());
        Object[] glu = rig.await("GLUValue", null);
        assertEquals("2024-03-15 10:30", glu[0]);
        assertEquals("ID7", glu[1]);
        assertEquals("5.6", glu[2]);
        await(() -> device.written.size() == 1);
        // 0x26 is '&', the record's own first character, written back once the record has been
        // parsed.
        assertEquals(0x26, device.written.get(0)[0]);
        driver.release();
    }
}
