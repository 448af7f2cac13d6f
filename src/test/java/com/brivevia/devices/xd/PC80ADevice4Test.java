/*
 * Tests PC80A_Device_4 in two ways. The first connects it to a BleStandInDevice and expects
 * allDeviceState 16, the state the test name ties to its blank UUIDs. The second forces state 9
 * with connectDeviceState and feeds arrays straight into parserReceiverData. There it checks that
 * noise and a too-short frame are skipped, that a result frame reaches onEcgResult, and that a
 * wave frame gives 25 onEcgWave calls.
 */
package com.brivevia.devices.xd;

import static com.brivevia.devices.BleRig.MAC;
import static com.brivevia.devices.BleRig.activity;
import static com.brivevia.devices.BleRig.await;
import static com.brivevia.devices.BleRig.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivevia.devices.BleRig;
import com.brivevia.devices.standin.BleStandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PC80ADevice4Test {

    private final BleRig rig = new BleRig();

    @Test
    public void runsUpToItsBlankUuids() {
        // The device is not kept in a variable because this test sends no frames. It only has to
        // exist when the driver connects.
        new BleStandInDevice("PC80B", MAC, "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb");
        PC80A_Device_4 driver = new PC80A_Device_4(activity(), rig.as(PC80A_Device_4.PC80A_Device_4_CallBack.class));
        driver.connect(MAC);
        rig.await("allDeviceState", 16);
        driver.release();
    }

    @Test
    public void parsesWaveAndResultFramesAfterNoiseAndSkipsShortOnes() {
        PC80A_Device_4 driver = new PC80A_Device_4(activity(), rig.as(PC80A_Device_4.PC80A_Device_4_CallBack.class));
        // Setting state 9 directly lets the parser be fed without any device.
        driver.connectDeviceState(9);
        byte[] wave = new byte[60];
        wave[0] = (byte) 0xa5;
        wave[1] = (byte) 0xdd;
        wave[2] = 56;
        wave[7] = 0x00;
        // Bytes 7-8 are the descriptor. Bytes 9-10 are the first sample, low byte first, and every
        // other sample stays zero.
        wave[8] = (byte) 0x81; // status flag set, structure 001
        wave[9] = 0x08;
        wave[10] = 0x08; // 0x0808 = 2056
        // In the result frame, length 15 and descriptor 0x00 0x02 sit at bytes 7-8. Heart rate 72
        // is at byte 16 and result code 3 at byte 17.
        byte[] result = bytes(0xa5, 0xdd, 15, 0, 0, 0, 0, 0x00, 0x02, 0, 0, 0, 0, 0, 0, 0, 72, 3, 0);
        // 0x11 is noise. The 0xa5 after it is not followed by 0xdd, so it starts no frame.
        driver.parserReceiverData(bytes(0x11, 0xa5, 0x00));
        // A frame with length 2 holds no data and must be skipped without reporting anything.
        driver.parserReceiverData(bytes(0xa5, 0xdd, 2, 0, 0x01, 0));
        driver.parserReceiverData(wave);
        driver.parserReceiverData(result);
        Object[] r = rig.await("onEcgResult", null);
        assertEquals(72, r[0]);
        assertEquals(3, r[1]);
        Object[] w = rig.await("onEcgWave", null);
        assertEquals(2056, w[0]);
        assertEquals(true, w[1]);
        // There are 25 wave calls, one per sample: the first is 2056 and the other 24 are zero.
        await(() -> rig.calls.stream().filter(c -> c[0].equals("onEcgWave")).count() == 25);
        driver.release();
    }
}
