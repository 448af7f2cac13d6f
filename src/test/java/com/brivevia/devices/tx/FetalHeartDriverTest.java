/*
 * Connects MD1000AF4_device_4, then sends a stray 01 ff, a corrupted frame and a valid 58-byte
 * frame. It checks the heart rate and the first audio sample passed to fhrValueAndAudio. The valid
 * frame starts ff aa, holds 140 at byte 2 and 0x9f at byte 3, and ends with 0x55.
 */
package com.brivevia.devices.tx;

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
public class FetalHeartDriverTest {

    @Test
    public void md1000af4ResyncsOnTheHeaderAndDecodesTheFrame() {
        BleRig rig = new BleRig();
        BleStandInDevice device = new BleStandInDevice("MD1000AF4", MAC,
                "00005500-D102-11E1-9B23-00025B00A5A5", "00005501-D102-11E1-9B23-00025B00A5A5");
        MD1000AF4_device_4 driver = new MD1000AF4_device_4(activity(), rig.as(MD1000AF4_device_4.MD1000AF4_device_4_CallBack.class));
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        byte[] frame = new byte[58];
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xaa;
        frame[2] = (byte) 140;
        frame[3] = (byte) 0x9f;
        frame[57] = 0x55;
        // The copy differs in byte 2, 99 instead of 140, and lacks the 0x55 end byte.
        byte[] bad = frame.clone();
        bad[2] = 99;
        bad[57] = 0;
        // The stray 0xff matches the first header byte, but the byte after it is not 0xaa.
        device.send(bytes(0x01, 0xff));
        device.send(bad);
        device.send(frame);
        Object[] v = rig.await("fhrValueAndAudio", null);
        assertEquals(140, v[0]);
        // 1 << 12 is 4096.
        assertEquals((short) (1 << 12), ((short[]) v[1])[0]);
        driver.release();
    }
}
