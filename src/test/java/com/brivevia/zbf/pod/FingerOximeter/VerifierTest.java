package com.brivevia.zbf.pod.FingerOximeter;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class VerifierTest {

    private static Vector<Byte> buffer(int... v) {
        Vector<Byte> b = new Vector<>();
        for (int x : v) b.add((byte) x);
        return b;
    }

    @Test
    public void countsFramesWithAGoodCrcAndDropsNoiseAndBadFrames() {
        Vector<Byte> b = buffer(0x00,
                0xaa, 0x55, 0x0f, 0x03, 0x01, 0x62, 0x8e,  // CRC-8 0x8e: kept
                0xaa, 0x55, 0x0f, 0x03, 0x01, 0x62, 0x00,  // bad CRC: dropped
                0xa5, 0x0f, 0x02, 0x01, 0xdb,              // one-byte header: kept
                0, 0, 0, 0, 0, 0);
        assertEquals(2, new Verifier().checkIntactCnt(b));
        assertEquals(buffer(0xaa, 0x55, 0x0f, 0x03, 0x01, 0x62, 0x8e, 0xa5, 0x0f, 0x02, 0x01, 0xdb), new Vector<>(b.subList(0, 12)));
    }

    @Test
    public void leavesAnIncompleteFrameForTheNextCall() {
        Vector<Byte> b = buffer(0xaa, 0x55, 0x0f, 0x09, 0x01, 0x62, 0x8e, 0x00);
        assertEquals(0, new Verifier().checkIntactCnt(b));
        assertEquals(8, b.size());
    }
}
