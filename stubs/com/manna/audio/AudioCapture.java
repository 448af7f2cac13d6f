// Stand-in for com.manna.audio.AudioCapture (not served by Maven Central): only the member the
// app reads, the capture buffer size in samples, here the 500 ms block of 8 kHz audio that
// FetalHeartDisplayManager hands on.
package com.manna.audio;

public class AudioCapture {

    public static int bufferSize = 4000;
}
