package com.brivevia.zbf.pod.base;

import java.util.Vector;

/**
 * Frame checks of the oximeter protocols. A frame runs from its header to a closing check byte,
 * which is the CRC-8 (polynomial 0x07, initial value 0) of the bytes before it.
 */
public abstract class BaseProtocol {

    /** Counts the whole, valid frames at the front of revBuffer, dropping bytes that start none. */
    public abstract int checkIntactCnt(Vector<Byte> revBuffer);

    /** True when the byte at end is the CRC-8 of the bytes from start to end - 1. */
    public boolean checkCRC(Vector<Byte> revBuffer, int start, int end) {
        int crc = 0;
        for (int i = start; i < end; i++) {
            crc ^= revBuffer.get(i) & 0xFF;
            for (int bit = 0; bit < 8; bit++)
                crc = (crc & 0x80) != 0 ? (crc << 1 ^ 0x07) & 0xFF : crc << 1 & 0xFF;
        }
        return crc == (revBuffer.get(end) & 0xFF);
    }
}
