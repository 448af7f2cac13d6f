package com.brivevia.devices.fgn;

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
public class PeakFlowDriverTest {

    @Test
    public void breathHomeAnswersAndReportsTheLastRecord() {
        BleRig rig = new BleRig();
        String uuid = "0000ffe1-0000-1000-8000-00805f9b34fb";
        BleStandInDevice device = new BleStandInDevice("Breath", MAC, "0000ffe0-0000-1000-8000-00805f9b34fb", uuid);
        Breath_Home_Device_4 driver = new Breath_Home_Device_4(activity(), rig.as(Breath_Home_Device_4.Breath_Home_Device_4_CallBack.class));
        driver.connect(MAC);
        rig.await("allDeviceState", 9);
        // a short line the driver does not know must not hold back the lines after it
        device.send("#db_ok\r\n".getBytes());
        device.send("#db_sk_b1_ip,B1,860000000000001,V1,N,da\r\n".getBytes());
        device.send("#db_sk_report_info_b1,B1,IMEI,V1,N,0,2,1,2024-03-15,0,23,175,80,300,2.1,3.1,3,2,1,2.5,da\r\n".getBytes());
        device.send("#db_sk_report_info_b1,B1,IMEI,V1,N,0,2,2,2024-03-15,0,23,175,80,450,3.2,4.1,5,4,3,3.5,da\r\n".getBytes());
        // 450 and 3.5 are the first and last of the seven numbers before "da" in the second
        // report; the first report had 300 and 2.5 there.
        Object[] v = rig.await("value", null);
        assertEquals("450", v[0]);
        assertEquals("3.5", v[6]);
        assertEquals(1, rig.calls.stream().filter(c -> c[0].equals("value")).count());
        assertEquals("#db_sk_report_info_b1,B1,860000000000001,V1,N,11,1,0,0,0,0,da", new String(device.written.get(2)));
        driver.release();
    }
}
