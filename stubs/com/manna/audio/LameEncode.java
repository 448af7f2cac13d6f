// Stand-in for com.manna.audio.LameEncode (a LAME wrapper that Maven Central doesn't serve): the
// called members only, handing the encoding on to jump3r's LameEncoder (de.sciss:jump3r), a
// pure-Java port of LAME. 16-bit mono PCM in, MP3 bytes out.
package com.manna.audio;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class LameEncode {

    private static LameEncoder encoder;

    /** outBitrate in kbit/s; quality 0 (best) to 9, as LAME counts it. */
    public static void init(int inSampleRate, int inChannels, int outBitrate, int quality) {
        AudioFormat pcm = new AudioFormat(inSampleRate, 16, inChannels, true, false);
        encoder = new LameEncoder(pcm, outBitrate, inChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO
                : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
    }

    /** Encodes the first samples values of buffer; returns the MP3 bytes written to mp3buf. */
    public static int encoder(short[] buffer, byte[] mp3buf, int samples) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            pcm[2 * i] = (byte) buffer[i];
            pcm[2 * i + 1] = (byte) (buffer[i] >> 8);
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    /** Writes the encoder's last frames to mp3buf and closes it. */
    public static int flush(byte[] mp3buf) {
        int n = encoder.encodeFinish(mp3buf);
        encoder.close();
        return n;
    }
}
