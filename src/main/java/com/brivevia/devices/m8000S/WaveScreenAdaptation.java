/*
 * Holds static screen and ECG display settings and turns them into a physical screen size and a
 * drawing time. getWithSize and getHeiSize split the diagonal screenSize in inches into width and
 * height in millimetres by the screenWith:screenHei ratio, and getdrawWaveTime scales that width
 * by speed.
 */
package com.brivevia.devices.m8000S;

public class WaveScreenAdaptation {
    public static int[] ecg_config = {0, 3, 2, 0, 0};
    public static double speed = 25.5;
    public static int screenSize = 10;
    public static int screenWith = 14;
    public static int screenHei = 9;

    public static final int MODE_SWEEP = 0;
    public static final int MODE_SCROLL = 1;
    public static int ecgMode = MODE_SWEEP;
    // 走纸速度
    public static final int SPEED_050 = 0;
    public static final int SPEED_100 = 1;
    public static final int SPEED_125 = 2;
    public static final int SPEED_250 = 3;
    public static final int SPEED_500 = 4;
    public static int ecgSpeedMode = SPEED_250;

    /**
     * With the defaults, the 14:9 diagonal is sqrt(277) ≈ 16.64 units, and 10 × 25.4 / 16.64 ≈
     * 15.26 mm per unit. Times 14 gives 213.7, truncated to 213.
     */
    public static int getWithSize() {
        Double ralScreenInch = Math.sqrt(Math.pow(screenWith, 2) + Math.pow(screenHei, 2));
        return (int) ((screenSize * 25.4 / ralScreenInch) * screenWith);
    }

    /**
     * The same defaults give 15.26 × 9 ≈ 137.3, truncated to 137.
     */
    public static int getHeiSize() {
        Double ralScreenInch = Math.sqrt(Math.pow(screenWith, 2) + Math.pow(screenHei, 2));
        return (int) ((screenSize * 25.4 / ralScreenInch) * screenHei);
    }

    public static final int screenPixWith = 1280;
    public static final int screenPixHei = 800;

    /**
     * With getData 1 and the defaults: 1 × 213 / 25.5 × 1000 ≈ 8352.9, truncated to 8352. The
     * width is already whole millimetres before dividing.
     */
    public static long getdrawWaveTime(double getData) {
        return (long) (getData * (double) getWithSize() / speed * 1000);
    }
}
