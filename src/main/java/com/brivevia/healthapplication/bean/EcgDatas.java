/*
 * Serializable holder of seven string fields (date, ecgData, type, nAverageHR, nAnalysis,
 * ecg_result, timeToSave) with accessors and a lazily created shared instance.
 */
package com.brivevia.healthapplication.bean;

import java.io.Serializable;

/**
 * Serializable lets an instance travel as an Intent or Bundle extra. All the instance fields are
 * Strings, so serialization needs nothing more.
 */
public class EcgDatas implements Serializable {
    public String date;
    public String ecgData;
    public String type;
    public String nAverageHR;
    public String nAnalysis;

    public String ecg_result;
    public String timeToSave;

    public String getEcg_result() {
        return ecg_result;
    }

    public void setEcg_result(String ecg_result) {
        this.ecg_result = ecg_result;
    }

    public String getTimeToSave() {
        return timeToSave;
    }

    public void setTimeToSave(String timeToSave) {
        this.timeToSave = timeToSave;
    }

    /**
     * Static, so Java serialization skips it. getInstance creates it on the first call and returns
     * that same object until the field is reassigned.
     */
    public static EcgDatas datas;
    public static EcgDatas getInstance() {
        if (datas == null) {
            datas = new EcgDatas();
        }
        return datas;
    }
    public String getnAnalysis() {
        return nAnalysis;
    }

    public void setnAnalysis(String nAnalysis) {
        this.nAnalysis = nAnalysis;
    }

    public String getnAverageHR() {
        return nAverageHR;
    }

    public void setnAverageHR(String nAverageHR) {
        this.nAverageHR = nAverageHR;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEcgData() {
        return ecgData;
    }

    public void setEcgData(String ecgData) {
        this.ecgData = ecgData;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // type, ecgData and ecg_result are left out of this text, and timeToSave follows its label
        // with no "=".
        return "Ecg s数据：date=" + getDate() + " ,nAverageHR=" + nAverageHR + " ,nAnalysis=" + nAnalysis+" ,timeToSave"+timeToSave;
    }
}
