package com.brivevia.healthapplication.sleep;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the oximeter's SpO2 and pulse readings of a sleep session on to its listeners (the
 * ODParsers). The latest reading stays readable through getSpO2 and getPR.
 */
public class PackageParser {
    private static int mSpO2;
    private static int mPR;
    private final List<OnDataChangeListener> listeners = new ArrayList<>();

    public interface OnDataChangeListener {
        void onSpO2ParamsChanged();

        void onSpO2WaveChanged(int i);
    }

    public void addListener(OnDataChangeListener listener) {
        listeners.add(listener);
    }

    public void setSpO2Params(int spo2, int pr) {
        mSpO2 = spo2;
        mPR = pr;
        for (OnDataChangeListener listener : listeners) {
            listener.onSpO2ParamsChanged();
        }
    }

    public static int getSpO2() {
        return mSpO2;
    }

    public static int getPR() {
        return mPR;
    }
}
