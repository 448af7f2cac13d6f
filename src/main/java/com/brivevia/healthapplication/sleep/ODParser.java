package com.brivevia.healthapplication.sleep;

import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.bean.ODBean;
import com.brivevia.healthapplication.db.DBOpera;
import com.brivevia.healthapplication.utils.PublicStatics;

import java.util.Timer;
import java.util.TimerTask;

public class ODParser implements PackageParser.OnDataChangeListener {
    Timer timer = new Timer();
    int ODmode;
    private volatile int seconds;       // length of the current desaturation, counted by the timer
    private ODBean od;                  // the desaturation in progress, null when there is none
    private int spo2Sum, hrSum, count;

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
                seconds++;
            }
        }, 1000, 1000);
    }

    private void cancle() {
        timer.cancel();
        timer = new Timer();
    }

    @Override
    public void onSpO2ParamsChanged() {
        // A desaturation lasts while SpO2 stays ODmode % or more below the session's baseline.
        int spo2 = PackageParser.getSpO2();
        boolean low = spo2 <= PublicStatics.spo2_baseline_value - ODmode;
        if (low && od == null) {
            od = new ODBean();
            od.setValueid(PublicStatics.valueID);
            od.setStarttime(PublicStatics.getTime());
            od.setSpo2_min(spo2);
            seconds = spo2Sum = hrSum = count = 0;
            startOD();
        }
        if (low) {
            spo2Sum += spo2;
            hrSum += PackageParser.getPR();
            count++;
            od.setSpo2_min(Math.min(od.getSpo2_min(), spo2));
        } else if (od != null) {
            cancle();
            od.setLasttime(seconds + "s");
            od.setSpo2_avg((float) spo2Sum / count);
            od.setHr_avg((float) hrSum / count);
            // ODmode 4, 3 and 2 go to insertOD's types 0 (od_4p), 1 (od_3p) and 2 (od_2p).
            new DBOpera().insertOD(MyApplication.getInstance(), od, 4 - ODmode);
            od = null;
        }
    }

    @Override
    public void onSpO2WaveChanged(int i) {

    }
}
