/*
 * Holds one oximeter reading as public mutable fields, made Serializable so instances can be
 * passed whole; toString lists every field for logging.
 */
package com.brivevia.devices.xyy.boforbaby;

import java.io.Serializable;

/**
 * 脉搏血氧仪实体
 */

public class BoForBabyData implements Serializable {
    public BoForBabyData() {

    }

    public int spo2;// 血氧值
    public int pr;// 脉率
    public float pi;// 灌注指数
    public String date;//当前时间
    public boolean warning;// 是否急促或者报警

    /**
     * Delegates with a null date, so callers that need a timestamp must set date themselves.
     */
    public BoForBabyData(int spo2, int pr, float pi, boolean warning) {
        this(spo2,pr,pi,null,warning);
    }

    public BoForBabyData(int spo2, int pr, float pi, String date, boolean warning) {
        this.spo2 = spo2;
        this.pr = pr;
        this.pi = pi;
        this.warning = warning;
        this.date = date;
    }

    @Override
    public String toString() {
        return "BoForBabyData{" +
                "spo2=" + spo2 +
                ", pr=" + pr +
                ", pi=" + pi +
                ", date=" + date +
                ", warning=" + warning +
                '}';
    }
}
