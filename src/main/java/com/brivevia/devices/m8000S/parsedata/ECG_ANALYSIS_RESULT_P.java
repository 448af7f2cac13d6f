/*
 * Rebuilds one ECG analysis result that arrives split over five frames, with the segment number in
 * datas[1]. Each call to getDatas copies the current segment's values into fields of the one
 * shared instance from getInstance. When segment 4 arrives, all nineteen values are packed into a
 * new map and passed to the receiver set by setReceive. Fields keep their values between calls, so
 * segments 0 to 3 must come before segment 4 for the map to hold a single result. Any segment
 * skipped in that run leaves its values from an earlier result.
 */
package com.brivevia.devices.m8000S.parsedata;

import java.util.HashMap;

/**
 * 解析ECG分析结果
 */

public class ECG_ANALYSIS_RESULT_P {
    private Receive receive;
    private int indexVule;
    private static ECG_ANALYSIS_RESULT_P single;

    public static ECG_ANALYSIS_RESULT_P getInstance() {
        if (single == null) {
            single = new ECG_ANALYSIS_RESULT_P();
        }
        return single;
    }

    private int HR;
    private int PR;
    private int QRS;
    private int QT;
    private int QTC;
    private int P_Axis;
    private int QRS_Axis;
    private int T_Axis;
    private int RV5;
    private int SV1;
    private int AnalysisCodeNum;
    private int Code0;
    private int Code1;
    private int Code2;
    private int Code3;
    private int Code4;
    private int Code5;
    private int Code6;
    private int Code7;

    /**
     * datas[0] is not read here, and up to datas[7] is read, so a frame needs at least eight
     * entries. A segment number outside 0..4 changes no field and sends nothing.
     */
    public void getDatas(int[] datas) {
        indexVule = datas[1];
        switch (indexVule) {
            case 0:
                // Two-byte fields come high byte first: datas[2]=0 and datas[3]=75 make HR 75, and
                // 1 and 44 would make 300.
                HR = getMergeVal(datas[2], datas[3]);
                PR = getMergeVal(datas[4], datas[5]);
                QRS = getMergeVal(datas[6], datas[7]);
                break;
            case 1:
                QT = getMergeVal(datas[2], datas[3]);
                QTC = getMergeVal(datas[4], datas[5]);
                P_Axis = getMergeVal(datas[6], datas[7]);
                break;
            case 2:
                QRS_Axis = getMergeVal(datas[2], datas[3]);
                T_Axis = getMergeVal(datas[4], datas[5]);
                RV5 = getMergeVal(datas[6], datas[7]);
                break;
            case 3:
                SV1 = getMergeVal(datas[2], datas[3]);
                // From datas[4] on, segment 3 holds single bytes: the code count, then the first
                // three codes. Segment 4 carries the remaining five codes in datas[2..6].
                AnalysisCodeNum = datas[4];
                Code0 = datas[5];
                Code1 = datas[6];
                Code2 = datas[7];
                break;
            case 4:
                Code3 = datas[2];
                Code4 = datas[3];
                Code5 = datas[4];
                Code6 = datas[5];
                Code7 = datas[6];
                break;
        }
        // The last segment completes the result set
        if (indexVule == 4) {
            // A fresh map is built for every completed result, so the receiver may keep it after
            // the call returns.
            HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
            hashMap.put("HR", HR);
            hashMap.put("PR", PR);
            hashMap.put("QRS", QRS);
            hashMap.put("QT", QT);
            hashMap.put("QTC", QTC);

            hashMap.put("P_Axis", P_Axis);
            hashMap.put("QRS_Axis", QRS_Axis);
            hashMap.put("T_Axis", T_Axis);
            hashMap.put("RV5", RV5);
            hashMap.put("SV1", SV1);
            hashMap.put("AnalysisCodeNum", AnalysisCodeNum);

            hashMap.put("Code0", Code0);
            hashMap.put("Code1", Code1);
            hashMap.put("Code2", Code2);
            hashMap.put("Code3", Code3);
            hashMap.put("Code4", Code4);
            hashMap.put("Code5", Code5);
            hashMap.put("Code6", Code6);
            hashMap.put("Code7", Code7);

            // The map is built even when no receiver is set, and it is then dropped.
            if (receive != null)
                receive.receiveECG_ANALYSIS_RESULTData(hashMap);

        }

    }

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveECG_ANALYSIS_RESULTData(HashMap<String, Integer> hashMap);
    }

    /**
     * val1 is shifted into the high byte, so 1 and 44 give 256 + 44 = 300. There is no sign cast,
     * so results stay non-negative.
     */
    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
