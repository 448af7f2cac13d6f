package com.brivevia.devices.fgn;

import android.app.Activity;
import android.app.Application;

import com.brivevia.devices.Await;
import com.brivevia.devices.standin.StandInBluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SP10BT_Device_2Test {
    private final List<String> values = new CopyOnWriteArrayList<>();
    private final List<Integer> states = new CopyOnWriteArrayList<>();

    @Test
    public void connectRequestsDataAndTheLastRecordIsReportedWithTruncatedFev1Percent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInBluetoothDevice device = new StandInBluetoothDevice("00:11:22:33:44:66");
        SP10BT_Device_2 driver = new SP10BT_Device_2(activity, new SP10BT_Device_2.SP10BT_Device_2_CallBack() {
            public void allDeviceState(int code) { states.add(code); }
            public void value(String fvc, String fev1, String pef, String pev1per, String fef25, String fef2575, String fef75) {
                values.add(String.join(" ", fvc, fev1, pef, pev1per, fef25, fef2575, fef75));
            }
        });
        driver.toConnectDevice(device.address, true);
        Await.until(() -> states.contains(2));
        assertEquals("aa 01 00", com.brivevia.devices.bt4.HexUtil.formatHexString(device.written(), true));
        // two records (stand-in layout: seven big-endian hundredths each), sent in two pieces;
        // FEV1% 78.57 is not exact as a float and is cut, not rounded, to 78.56
        device.send(0xaa, 0x01, 28, 0, 100, 0, 100, 0, 100, 0, 100, 0, 100, 0, 100, 0);
        // Second record: 0x015e = 350 gives 3.5, 0x0113 = 275 gives 2.75, and 0x1eb1 = 7857 gives
        // the 78.56 checked below.
        device.send(100, 0x01, 0x5e, 0x01, 0x13, 0x02, 0x71, 0x1e, 0xb1, 0x02, 0x0d, 0x01, 0x2c, 0x00, 0x96);
        Await.until(() -> !values.isEmpty());
        // One entry only, so the first record, all 1.00, is not reported.
        assertEquals("[3.5 2.75 6.25 78.56 5.25 3.0 1.5]", values.toString());
        driver.stopAndRelease();
    }
}
