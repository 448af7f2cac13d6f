/*
 * Tests the monitor byte protocols. frame builds packets in the layout Protocol parses, and feed
 * adds them all before a single mergePacket call. Each test hooks the singleton parsers' receivers
 * to record into got, so the order of got follows the order in which frames are parsed. Other
 * tests cover Protocol2 battery packets, the limb-lead formulas of ECGWaveData and the command
 * bytes of EncryptPacket.
 */
package com.brivevia.devices.m8000S;

import android.app.Application;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivevia.devices.m8000S.parsedata.BatteryPower_P;
import com.brivevia.devices.m8000S.parsedata.ECGdata_12_P;
import com.brivevia.devices.m8000S.parsedata.HeartRate_P;
import com.brivevia.devices.m8000S.parsedata.IBP_DATA_P;
import com.brivevia.devices.m8000S.parsedata.NBP_RESULT1_P;
import com.brivevia.devices.m8000S.parsedata.SPO2PR_P;
import com.brivevia.devices.m8000S.parsedata.SystemReset;
import com.brivevia.devices.m8000S.parsedata.TEMP_P;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolTest {
    private final List<String> got = new ArrayList<>();

    /** A monitor frame: id, high-bit byte(s), data with bit 7 set, checksum. */
    static byte[] frame(int id, int... data) {
        // Each head byte carries bit 7 of up to seven data bytes, so ids 5 and 0x0b, with two
        // heads, can hold fourteen.
        int heads = (id == 5 || id == 0x0b) ? 2 : 1;
        byte[] f = new byte[data.length + heads + 2];
        int[] high = new int[heads];
        int sum = id;
        f[0] = (byte) id;
        for (int i = 0; i < data.length; i++) {
            // Data byte i puts its bit 7 into head i / 7 at bit i % 7; frame(0x07, 0x00, 72) has
            // no such bits, so its head is 0x80.
            high[i / 7] |= ((data[i] >> 7) & 1) << (i % 7);
            f[1 + heads + i] = (byte) (data[i] | 0x80);
            sum += data[i] | 0x80;
        }
        for (int h = 0; h < heads; h++) {
            f[1 + h] = (byte) (high[h] | 0x80);
            sum += high[h] | 0x80;
        }
        // The checksum is the sum of id, heads and data as sent, cut to its low seven bits with
        // bit 7 set: frame(0x07, 0x00, 72) sums 7 + 0x80 + 0x80 + 0xC8 = 0x1CF, giving 0xCF.
        f[f.length - 1] = (byte) (sum | 0x80);
        return f;
    }

    private void feed(Protocol protocol, byte[]... frames) {
        for (byte[] f : frames) {
            protocol.addPacketData(f);
        }
        // All frames are queued first and then parsed in one mergePacket call.
        protocol.mergePacket();
    }

    @Test
    public void framesReachTheirReceivers() {
        ECGdata_12_P.getInstance().setReceive((e1, e2, v1, v2, v3, v4, v5, v6, s1, s2) ->
                got.add("ecg " + e1 + " " + e2 + " " + v1 + " " + v6 + " " + s1 + s2));
        HeartRate_P.getInstance().setReceive(hr -> got.add("hr " + hr));
        SPO2PR_P.getInstance().setReceive((o, t, s, spo2, pr) -> got.add("spo2 " + spo2 + " " + pr));
        NBP_RESULT1_P.getInstance().setReceive((sys, mean, dia) -> got.add("nbp " + sys + "/" + dia + " " + mean));
        TEMP_P.getInstance().setReceive((st1, t1, st2, t2) -> got.add("temp " + t1 + " " + t2));
        IBP_DATA_P.getInstance().setReceive((ch, sys, mean, dia) -> got.add("ibp " + ch + " " + sys + "/" + dia + " " + mean));
        SystemReset.getInstance().setReceive(() -> got.add("reset"));

        // The ECG frame uses id 5, so it gets two heads. The temperature frame holds 0x016D = 365
        // and 0x0172 = 370. The NBP data 120, 80, 93 and the IBP data 120, 93, 80 both come out as
        // 120/80 93.
        feed(new Protocol(),
                frame(0x05, 0x88, 0x00, 0x10, 0x18, 0x34, 0x56, 0x00, 0x00, 0x00, 0x07, 0x70, 0xFF, 0x02),
                frame(0x07, 0x00, 72),
                frame(0x17, 0x20, 0x00, 75, 98),
                frame(0x22, 0x00, 120, 0x00, 80, 0x00, 93),
                frame(0x15, 0x00, 0x01, 0x6D, 0x01, 0x72),
                frame(0x1A, 1, 0x00, 120, 0x00, 93, 0x00, 80),
                // the two-byte reset packet: id and checksum
                new byte[]{0x01, (byte) 0x81});

        // The entries follow the order in which the frames were fed.
        assertEquals("[ecg 2048 2064 2100 255 10, hr 72, spo2 98 75, nbp 120/80 93, temp 365 370, ibp 1 120/80 93, reset]",
                got.toString());
    }

    @Test
    public void badFramesAreDroppedAndTheStreamResyncs() {
        HeartRate_P.getInstance().setReceive(hr -> got.add("hr " + hr));
        byte[] bad = frame(0x07, 0x00, 60);
        // Flipping the checksum's low bit makes this frame fail its check.
        bad[bad.length - 1] ^= 0x01;
        byte[] cut = frame(0x07, 0x00, 61);
        // Keeps only the id, the head and the first data byte of a five-byte frame.
        byte[] cutShort = new byte[]{cut[0], cut[1], cut[2]};
        // Both leading junk bytes have bit 7 set, unlike the id bytes used here. Only the intact
        // frame with 72 gets through, and the empty array adds nothing.
        feed(new Protocol(), new byte[]{(byte) 0x99, (byte) 0xC1}, bad, cutShort, frame(0x07, 0x00, 72), new byte[0]);
        assertEquals("[hr 72]", got.toString());
    }

    @Test
    public void protocol2IgnoresEmptyInputAndParsesBattery() {
        BatteryPower_P.getInstance().setReceive((status, power) -> got.add("battery " + status + " " + power));
        Protocol2 protocol2 = new Protocol2();
        // Empty input and a two-zero packet give no report.
        protocol2.addPacketData(new byte[0]);
        protocol2.addPacketData(new byte[]{0, 0});
        protocol2.addPacketData(new byte[]{0x32, 0x04, 0x03, 0x09, 0x4D, 0x01});
        // a stray byte before a packet is skipped
        protocol2.addPacketData(new byte[]{0x05});
        protocol2.addPacketData(new byte[]{0x32, 0x04, 0x03, 0x09, 0x4D, 0x01});
        // Two reports, one for each full packet.
        assertEquals("[battery 3 100, battery 3 100]", got.toString());
    }

    @Test
    public void limbLeadsFollowTheLeadFormulas() {
        ECGWaveData wave = new ECGWaveData();
        wave.setWaveI_II(2148, 2248);
        // I, II, III = II - I, aVR = -(I + II) / 2, aVL = (I - III) / 2, aVF = (II + III) / 2
        assertArrayEquals(new int[]{100, 200, 100, -150, 0, 150},
                new int[]{wave.getWaveAll(0) - 2048, wave.getWaveAll(1) - 2048, wave.getWaveAll(2) - 2048,
                        wave.getWaveAll(3) - 2048, wave.getWaveAll(4) - 2048, wave.getWaveAll(5) - 2048});
    }

    @Test
    public void encryptPacketFramesACommandTheMonitorCanCheck() {
        byte[] command = EncryptPacket.setSTandISO(188, 12);
        // The command matches frame(0x4C, 0x00, 188, 0x00, 12): head 0x82 holds bit 7 of 188, and
        // 0x4C + 0x82 + 0x80 + 0xBC + 0x80 + 0x8C = 0x316 gives the checksum 0x96.
        assertArrayEquals(new byte[]{0x4C, (byte) 0x82, (byte) 0x80, (byte) 0xBC, (byte) 0x80, (byte) 0x8C, (byte) 0x96}, command);
        int[] ints = new int[command.length];
        for (int i = 0; i < ints.length; i++) {
            // Masking reads each byte as 0 to 255 instead of a negative Java byte, because
            // checkSumValid takes ints.
            ints[i] = command[i] & 0xff;
        }
        assertEquals(0, new Protocol().checkSumValid(ints, ints.length));
        assertTrue(ints[2] == 188 && ints[4] == 12);
    }
}
