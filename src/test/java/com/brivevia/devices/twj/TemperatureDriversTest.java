package com.brivevia.devices.twj;

import static com.brivevia.devices.BleRig.MAC;
import static com.brivevia.devices.BleRig.activity;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brivevia.devices.BleRig;
import com.brivevia.standin.BleStandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemperatureDriversTest {

    @Test
    public void yi100aReportsTheAsciiTemperature() {
        BleStandInDevice device = new BleStandInDevice("YI-100A", MAC,
                "cdeacb80-5235-4c07-8846-93a37ee6b86d", "cdeacb81-5235-4c07-8846-93a37ee6b86d");
        BleRig rig = new BleRig();
        YI100A_Device_4 driver = new YI100A_Device_4(activity(), rig.as(YI100A_Device_4.YI100A_Device_4_CallBack.class));
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        device.send("C36.6".getBytes());
        assertEquals("36.6", rig.await("value", null)[0]);
        driver.release();
    }
}
