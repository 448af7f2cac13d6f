/*
 * Tests two BLE analyser drivers against a BleStandInDevice through a shared BleRig. MLA_Device_4
 * writes a start command on connect, then reads a record of ZS…ZJ blocks that arrives in two
 * notifications. Mission_Cholesterol_CCM112_Device_4 reads CRLF-separated text lines, also sent in
 * two notifications, and reports them together in one value call.
 */
package com.brivevia.devices.xzy;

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

/** Urine and cholesterol analysers: the stand-in device's reply reaches the driver's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyserDriversTest {

    private final BleRig rig = new BleRig();

    @Test
    public void mlaStartsTheDeviceAndSplitsTheRecordOnZs() {
        BleStandInDevice device = new BleStandInDevice("MLA", MAC, "0000ff12-0000-1000-8000-00805f9b34fb",
                "0000ff02-0000-1000-8000-00805f9b34fb", "0000ff01-0000-1000-8000-00805f9b34fb");
        MLA_Device_4 driver = new MLA_Device_4(activity(), rig.as(MLA_Device_4.MLA_Device_CallBack.class));
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        await(() -> device.written.size() == 1);
        // The start command is the ASCII text ZS0000ZJ, compared as a String.
        assertEquals("ZS0000ZJ", new String(device.written.get(0)));
        // Each block is ZS0001, a 7-character value and ZJ0, so 16 characters each and 112 in all.
        // v[0] "7.0" matches the second block and v[4] "3.0" the sixth, so the first block is not
        // at index 0.
        String[] values = {"0000000", "0007.00", "0012.50", "0001.00", "0000.25", "0003.00", "0000000"};
        StringBuilder record = new StringBuilder();
        for (String v : values) record.append("ZS0001").append(v).append("ZJ0");
        // The split at 60 falls inside the fourth block, chars 48-63. The record must be joined
        // before it is split on ZS.
        device.send(record.substring(0, 60).getBytes());
        device.send(record.substring(60).getBytes());
        Object[] v = rig.await("value", null);
        assertEquals("7.0", v[0]);
        assertEquals("3.0", v[4]);
        driver.release();
    }

    @Test
    public void ccm112ReadsTheLinesAfterTheWindow() {
        String uuid = "81eb77bd-89b8-4494-8a09-7f83d986ddc7";
        BleStandInDevice device = new BleStandInDevice("CCM112", MAC, "c14d2c0a-401f-b7a9-841f-e2e93b80f631", uuid);
        Mission_Cholesterol_CCM112_Device_4 driver = new Mission_Cholesterol_CCM112_Device_4(activity(),
                rig.as(Mission_Cholesterol_CCM112_Device_4.Mission_Cholesterol_CCM112_Device_4_CallBack.class));
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        // There are seven lines over two notifications. v[0] is the first line, v[2] is the CHOL
        // number without its label, and v[6] is the RATIO, so the fields keep their line order.
        device.send("2024-03-15 10:30\r\nID: 7\r\nCHOL: 180\r\n".getBytes());
        device.send("TG: 150\r\nLDL: 100\r\nHDL: 50\r\nRATIO: 3.6\r\n".getBytes());
        Object[] v = rig.await("value", null);
        assertEquals("2024-03-15 10:30", v[0]);
        assertEquals("180", v[2]);
        assertEquals("3.6", v[6]);
        driver.release();
    }
}
