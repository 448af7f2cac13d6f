/*
 * Loads native FHRLib when the class loads and exposes one native calculation.
 */
package com.example.fhrdemo;

public class JNI {

    static {
        System.loadLibrary("FHRLib");
    }

    public native int CalcFHRPer500ms(short[] FhrTemp);

}
