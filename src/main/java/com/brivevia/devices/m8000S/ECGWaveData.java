/*
 * Holds one multi-lead ECG sample and a pleth value in a 13-slot array, each value centred on
 * yBase and then sign-flipped by dividing by yDiff. Setters fill groups of slots from raw
 * readings. The limb-lead setters also derive slots 3 to 5 from I, II and III. The int getters
 * undo the transform, while clearEcgWave and isValidEcgWave use Integer.MAX_VALUE as an "unset"
 * marker. Getters are synchronized but setters are not.
 */
package com.brivevia.devices.m8000S;

import java.io.Serializable;

public class ECGWaveData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Slots 0-5 are I, II, III, aVR, aVL, aVF, slots 6-11 are V1-V6, and slot 12 holds the pleth
     * value written by setWavePLETH.
     */
    private int ecgWave[] = new int[13];

    /**
     * 这个变量用来设置坐标点差值
     */
    private final int yDiff = -1;

    /**
     * 0坐标点
     */
    private final int yBase = 2048;

    /**
     * Starts with slots 0-11 marked unset, so isValidEcgWave returns false until the limb leads
     * are written; slot 12 starts at 0.
     */
    public ECGWaveData() {
        clearEcgWave();
    }

    /**
     * Stores each argument unchanged, with no centring or negation, unlike every other setter;
     * slot 12 stays 0.
     */
    public ECGWaveData(int wave_I, int wave_II, int wave_III, int wave_AVR, int wave_AVL, int wave_AVF,
                       int wave_V1, int wave_V2, int wave_V3, int wave_V4, int wave_V5, int wave_V6) {
        ecgWave[0] = wave_I;
        ecgWave[1] = wave_II;
        ecgWave[2] = wave_III;
        ecgWave[3] = wave_AVR;
        ecgWave[4] = wave_AVL;
        ecgWave[5] = wave_AVF;
        ecgWave[6] = wave_V1;
        ecgWave[7] = wave_V2;
        ecgWave[8] = wave_V3;
        ecgWave[9] = wave_V4;
        ecgWave[10] = wave_V5;
        ecgWave[11] = wave_V6;
    }

    /**
     * wave_V is never read. Slots 3-5 are derived from the centred values of slots 0-2 before any
     * slot is negated.
     */
    public ECGWaveData(int wave_I, int wave_II, int wave_III, int wave_AVR, int wave_AVL, int wave_AVF,
                       int wave_V, int wave_V1, int wave_V2, int wave_V3, int wave_V4, int wave_V5, int wave_V6) {
        ecgWave[0] = wave_I - yBase;
        ecgWave[1] = wave_II - yBase;
        ecgWave[2] = wave_III - yBase;
        ecgWave[3] = (ecgWave[0] + ecgWave[1]) / -2;
        ecgWave[4] = (ecgWave[0] - ecgWave[2]) / 2;
        ecgWave[5] = (ecgWave[1] + ecgWave[2]) / 2;
        ecgWave[6] = wave_V1;
        ecgWave[7] = wave_V2;
        ecgWave[8] = wave_V3;
        ecgWave[9] = wave_V4;
        ecgWave[10] = wave_V5;
        ecgWave[11] = wave_V6;
        ecgWave[0] /= yDiff;
        ecgWave[1] /= yDiff;
        ecgWave[2] /= yDiff;
        ecgWave[3] /= yDiff;
        ecgWave[4] /= yDiff;
        ecgWave[5] /= yDiff;
        // The V leads were copied raw above, so centring and negation happen together here.
        ecgWave[6] = (ecgWave[6] - yBase) / yDiff;
        ecgWave[7] = (ecgWave[7] - yBase) / yDiff;
        ecgWave[8] = (ecgWave[8] - yBase) / yDiff;
        ecgWave[9] = (ecgWave[9] - yBase) / yDiff;
        ecgWave[10] = (ecgWave[10] - yBase) / yDiff;
        ecgWave[11] = (ecgWave[11] - yBase) / yDiff;
    }

    public void setWaveI_II(int ably_wave_I, int ably_wave_II) {
        // The derived slots use offset but not yet negated values, so the division by yDiff must
        // come last. Slot 2 must be set before slots 4 and 5 read it. I=2148 and II=2248 give 100,
        // 200, 100, -150, 0, 150 before negation. Division truncates toward zero, so 3 / -2 is -1.
        ecgWave[0] = ably_wave_I - yBase;
        ecgWave[1] = ably_wave_II - yBase;
        ecgWave[2] = ecgWave[1] - ecgWave[0];
        ecgWave[3] = (ecgWave[0] + ecgWave[1]) / -2;
        ecgWave[4] = (ecgWave[0] - ecgWave[2]) / 2;
        ecgWave[5] = (ecgWave[1] + ecgWave[2]) / 2;
        ecgWave[0] /= yDiff;
        ecgWave[1] /= yDiff;
        ecgWave[2] /= yDiff;
        ecgWave[3] /= yDiff;
        ecgWave[4] /= yDiff;
        ecgWave[5] /= yDiff;
    }

    public void setWaveV1_V3(int ably_wave_V1, int ably_wave_V2, int ably_wave_V3) {
        ecgWave[6] = (ably_wave_V1 - yBase) / yDiff;
        ecgWave[7] = (ably_wave_V2 - yBase) / yDiff;
        ecgWave[8] = (ably_wave_V3 - yBase) / yDiff;
    }

    public void setWaveV4_V6(int ably_wave_V4, int ably_wave_V5, int ably_wave_V6) {
        ecgWave[9] = (ably_wave_V4 - yBase) / yDiff;
        ecgWave[10] = (ably_wave_V5 - yBase) / yDiff;
        ecgWave[11] = (ably_wave_V6 - yBase) / yDiff;
    }

    public void setWavePLETH(int ably_wave_PLESM) {
        // The raw value is scaled by 16 before centring: 128 gives 2048 - 2048 = 0, and 200 gives
        // 3200 - 2048 = 1152, stored as -1152.
        ecgWave[12] = (ably_wave_PLESM * 16 - yBase) / yDiff;
    }

    public boolean isValidEcgWave() {
        // With 13 slots the bound is 6, so only the limb-lead slots 0-5 are checked for the unset
        // marker.
        for (int i = 0; i < ecgWave.length - 7; i++) {
            if (ecgWave[i] == Integer.MAX_VALUE) {
                return false;
            }
        }
        return true;
    }

    public void clearEcgWave() {
        // The bound is 12, so slots 0-11 are reset and slot 12 keeps its last value.
        for (int i = 0; i < ecgWave.length - 1; i++) {
            ecgWave[i] = Integer.MAX_VALUE;
        }
    }


    public synchronized int[] getEcgWave() {
        // Returns the backing array itself, holding centred and negated values, so later setter
        // calls show through it.
        return ecgWave;
    }

    public synchronized int getEcgWaveII() {
        // Undoes the stored transform: a stored -200 gives -200 * -1 + 2048 = 2248.
        return ecgWave[1] * yDiff + yBase;
    }

    public synchronized int getWaveAll(int location) {
        // location must lie in 0-12, or the array access throws ArrayIndexOutOfBoundsException.
        return ecgWave[location] * yDiff + yBase;
    }

    @Override
    public String toString() {
        return ecgWave[0] + "  ;  " + ecgWave[1] + "  ;  " + ecgWave[2] + "  ;  " + ecgWave[3] + "  ;  " + ecgWave[4] + "  ;  " + ecgWave[5] + "  ;  "
                + ecgWave[6] + "  ;  " + ecgWave[7] + "  ;  " + ecgWave[8] + "  ;  " + ecgWave[9] + "  ;  " + ecgWave[10] + "  ;  " + ecgWave[11] + "  ;  "
                + ecgWave[12] + "  ;  ";
    }

    /**
     * M8000
     */
    public void setWaveI_II_III(int ably_wave_I, int ably_wave_II, int ably_wave_III) {
        // Unlike setWaveI_II, lead III is taken from the device instead of being computed as II
        // minus I.
        ecgWave[0] = ably_wave_I - yBase;
        ecgWave[1] = ably_wave_II - yBase;
        ecgWave[2] = ably_wave_III - yBase;
        ecgWave[3] = (ecgWave[0] + ecgWave[1]) / -2;
        ecgWave[4] = (ecgWave[0] - ecgWave[2]) / 2;
        ecgWave[5] = (ecgWave[1] + ecgWave[2]) / 2;
        ecgWave[0] /= yDiff;
        ecgWave[1] /= yDiff;
        ecgWave[2] /= yDiff;
        ecgWave[3] /= yDiff;
        ecgWave[4] /= yDiff;
        ecgWave[5] /= yDiff;

    }

}
