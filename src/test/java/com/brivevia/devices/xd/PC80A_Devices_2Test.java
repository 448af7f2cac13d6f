/*
 * Runs PC80A_Devices_2 against a StandInBluetoothDevice. One test sends a wave frame behind noise
 * and split over two reads, then checks the 25 decoded samples. The other refuses the connection
 * and checks the order of the reported states. Callbacks append to the waves and states lists, and
 * the test thread polls them with Await.until.
 */
package com.brivevia.devices.xd;

import com.brivevia.devices.xyy.BoWave;
import com.brivevia.devices.xyy.EcgWave;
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
public class PC80A_Devices_2Test {
    /**
     * Both lists are CopyOnWriteArrayList because callbacks add to them while the test thread
     * reads them. A new test instance gives each test empty lists.
     */
    private final List<String> waves = new CopyOnWriteArrayList<>();
    private final List<Integer> states = new CopyOnWriteArrayList<>();

    @Test
    public void waveFrameAfterNoiseAndSplitOverTwoReadsGivesIts25Samples() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInBluetoothDevice device = new StandInBluetoothDevice("00:11:22:33:44:55");
        PC80A_Devices_2 driver = new PC80A_Devices_2(activity, new PC80A_Devices_2.IPC80A_Devices_2_Callback() {
            public void allDeviceState(int state) { states.add(state); }
            public void onEcgResult(int hr, int resCode, String data) { }
            public void onEcgWave(EcgWave ecgWave, boolean statusFlag) {
                StringBuilder sb = new StringBuilder(statusFlag + ":");
                for (BoWave w : ecgWave.data) sb.append(w.data).append(',');
                waves.add(sb.toString());
            }
        });
        driver.toConnectDevice(device.address, true);
        // No bytes are sent until state 2 has been reported.
        Await.until(() -> states.contains(2));
        // a5 dd, length 56, bytes 7-8 the descriptor (0x81: status flag, structure 001 = wave),
        // bytes 9-58 25 samples low byte first (only 12 bits count), one trailing byte
        int[] frame = new int[60];
        frame[0] = 0xa5;
        frame[1] = 0xdd;
        frame[2] = 56;
        frame[8] = 0x81;
        StringBuilder expected = new StringBuilder("true:");
        for (int k = 0; k < 25; k++) {
            // Each sample is low byte k and high byte 0xf8. Keeping 12 bits drops the top nibble
            // and leaves 0x8 in bits 8-11, so sample k reads 0x800 + k. For example, k = 5 gives
            // 0xf805, then 0x805 = 2053.
            frame[9 + 2 * k] = k;
            frame[10 + 2 * k] = 0xf8;
            expected.append(0x800 + k).append(',');
        }
        // The first read holds noise 0x33 at index 0 and a zero at index 1, then frame bytes 0-29.
        // The second read carries bytes 30-59. The parser therefore has to skip two leading bytes
        // and join the frame across both reads.
        int[] first = new int[32];
        first[0] = 0x33;
        System.arraycopy(frame, 0, first, 2, 30);
        device.send(first);
        device.send(java.util.Arrays.copyOfRange(frame, 30, 60));
        Await.until(() -> !waves.isEmpty());
        assertEquals(expected.toString(), waves.get(0));
        driver.stopAndRelease();
    }

    @Test
    public void failedConnectReportsDisconnectedThenRetriesByAddress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInBluetoothDevice device = new StandInBluetoothDevice("00:11:22:33:44:77");
        // The connect attempt is refused, so the test exercises the failure path rather than a
        // live connection.
        device.refuseConnect();
        PC80A_Devices_2 driver = new PC80A_Devices_2(activity, new PC80A_Devices_2.IPC80A_Devices_2_Callback() {
            public void allDeviceState(int state) { states.add(state); }
            public void onEcgResult(int hr, int resCode, String data) { }
            public void onEcgWave(EcgWave ecgWave, boolean statusFlag) { }
        });
        driver.toConnectDevice(device.address, true);
        Await.until(() -> states.contains(4));
        // The first four states must be 1, 3, 1 and 4 in that order. The second 1 comes from the
        // retry by address after 3 is reported.
        assertEquals(java.util.Arrays.asList(1, 3, 1, 4), states.subList(0, 4));
        driver.stopAndRelease();
    }
}
