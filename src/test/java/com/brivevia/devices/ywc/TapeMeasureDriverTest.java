package com.brivevia.devices.ywc;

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
public class TapeMeasureDriverTest {

    @Test
    public void hxTnsInvertsTheBitsAndPicksTheMeasure() {
        BleRig rig = new BleRig();
        BleStandInDevice device = new BleStandInDevice("HX-TNS", MAC,
                "00010203-0405-0607-0809-0a0b0c0d1910", "00010203-0405-0607-0809-0a0b0c0d2b10");
        // The driver reports through a callback made by the rig, so the rig can hand back the
        // value that rig.reading later checks for the named measure.
        HX_TNS_Device_4 driver = new HX_TNS_Device_4(activity(), rig.as(HX_TNS_Device_4.HX_TNS_Device_CallBack.class));
        // ff ff fc 17 inverted is 0x3e8 = 1000 hundredths; b1 is the bust line
        assertEquals("10.0", rig.reading(driver, device, bytes(0, 0, 0xb1, 0, 0xff, 0xff, 0xfc, 0x17), "bustline"));
    }
}
