// Stand-in for the fetal heart device's audio codec AudioCompress (can't be had). decode_frame
// reads a 58-byte frame (FF AA ... 55): byte 2 is taken as the heart rate, which it returns, and
// the 50 bytes after it as 4-bit samples, two a byte, centred on 8 and scaled to 16 bits.
package com.brivevia.devices.tx;

public class AudioCompress {

    public int decode_frame(byte[] frame, short[] sounddata, int end) {
        int n = 0;
        for (int i = 3; i < end - 1 && n + 1 < sounddata.length; i++) {
            sounddata[n++] = (short) (((frame[i] >> 4 & 0x0F) - 8) << 12);
            sounddata[n++] = (short) (((frame[i] & 0x0F) - 8) << 12);
        }
        return frame[2] & 0xFF;
    }
}
