package com.brivevia.healthapplication.sleep;

import java.util.Timer;
import java.util.TimerTask;

public class ODParser implements PackageParser.OnDataChangeListener {
    Timer timer = new Timer();
    int ODmode;

    public ODParser(int i) {
        ODmode = i;
    }

    /**
     * Fires every 1000 ms after an initial 1000 ms delay. A Timer cannot schedule again once it
     * has been cancelled.
     */
    private void startOD() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

            }
        }, 1000, 1000);
    }

    private void cancle() {
        timer.cancel();
    }

    @Override
    public void onSpO2ParamsChanged() {

    }

    @Override
    public void onSpO2WaveChanged(int i) {

    }
}
