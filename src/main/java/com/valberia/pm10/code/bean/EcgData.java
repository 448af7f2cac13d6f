/*
 * Holds one ECG record's header values from the constructor, a sample array set later and two
 * counters set from outside. The result code is turned, bit by bit, into a list of finding names
 * in Chinese or English.
 */
package com.valberia.pm10.code.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条心电记录：记录信息（采样点数、心率、时间、分析结果）及其采样值
 */
public class EcgData {
    /**
     * Bit i of the result code is finding i; a code of 0 means no finding.
     */
    private static final String[] CHINESE_RESULTS = {"心率过快", "心率过慢", "节律不齐", "信号干扰"};
    /**
     * Uses the same order as CHINESE_RESULTS, so index i names the same finding in both languages.
     */
    private static final String[] ENGLISH_RESULTS = {"Fast heart rate", "Slow heart rate", "Irregular rhythm", "Poor signal"};

    /**
     * This counter and currentCount are not set by the constructor and start at 0. toString prints
     * them as currentCount/uploadCount.
     */
    private int uploadCount;
    private int currentCount;
    private int size;
    private int pr;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;
    private int sec;
    private int result;
    /**
     * Stays null until setEcgDataBean is called. In that case toString reports 0 samples.
     */
    private int[] ecgDataBean;

    public EcgData(int size, int pr, int year, int month, int day, int hour, int min, int sec, int result) {
        this.size = size;
        this.pr = pr;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.min = min;
        this.sec = sec;
        this.result = result;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public int getSize() {
        return size;
    }

    public int getPr() {
        return pr;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public int getSec() {
        return sec;
    }

    public int[] getEcgDataBean() {
        return ecgDataBean;
    }

    public void setEcgDataBean(int[] ecgDataBean) {
        this.ecgDataBean = ecgDataBean;
    }

    public List<String> getChineseResult() {
        return results(CHINESE_RESULTS, "未见异常");
    }

    public List<String> getEnglishResult() {
        return results(ENGLISH_RESULTS, "No irregularity found");
    }

    /**
     * Only bits 0 to 3 are tested, one per name. A result of 5 gives "Fast heart rate" and
     * "Irregular rhythm". A result of 16 matches no name, so the list holds only the none entry.
     */
    private List<String> results(String[] names, String none) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if ((result & (1 << i)) != 0) {
                list.add(names[i]);
            }
        }
        if (list.isEmpty()) {
            list.add(none);
        }
        return list;
    }

    @Override
    public String toString() {
        // The date and time fields are joined without zero padding, so a minute of 5 prints as 5.
        return "EcgData{" + currentCount + "/" + uploadCount + ", size=" + size + ", pr=" + pr + ", " + year + "-" + month + "-" + day
                + " " + hour + ":" + min + ":" + sec + ", result=" + result + ", samples=" + (ecgDataBean == null ? 0 : ecgDataBean.length) + "}";
    }
}
