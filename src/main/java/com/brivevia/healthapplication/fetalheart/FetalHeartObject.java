/*
 * Serializable record of one fetal heart session: time and gestational-age text, a sort key, the
 * heart-rate data list and the mp3 file. toString prints only some fields.
 */
package com.brivevia.healthapplication.fetalheart;

import com.brivevia.devices.tx.fetalheart.FHRData;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class FetalHeartObject implements Serializable {
    public String recordingTime;//记录时间
    public String DataWeeks;//孕周
    public String Dataday;//孕天

    public long sortLong;
    public String dateYYMMDD;
    public String dateYYMMDDHHMMSS;

    public String Weeks;
    public String day;
    public String gestationalWeeks2;
    /**
     * Data the playback screen hands to the chart.
     */
    public ArrayList<FHRData> dataList;
    /**
     * Audio file whose path the player opens.
     */
    public File mp3_path;

    @Override
    public String toString() {
        return "FetalHeartObject{" +
                "sortLong=" + sortLong +
                ", dateYYMMDD='" + dateYYMMDD + '\'' +
                ", dateYYMMDDHHMMSS='" + dateYYMMDDHHMMSS + '\'' +
                ", Weeks='" + Weeks + '\'' +
                ", day='" + day + '\'' +
                ", dataList=" + dataList +
                '}';
    }
}
