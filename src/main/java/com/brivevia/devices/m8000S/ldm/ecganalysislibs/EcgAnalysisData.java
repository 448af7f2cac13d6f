/*
 * Collects one ECG analysis result that arrives spread over five decoded frames and hands it to a
 * single listener. Each call to getDatas reads the frame number from slot 1 and fills the matching
 * group of fields from slots 2 to 7. Values from earlier frames stay in the shared singleton until
 * they are overwritten. When frame 4 arrives, every stored value is copied into a map and passed
 * to the listener. Frames 0 to 3 of a result therefore need to come first, or the map mixes in
 * values from an earlier result.
 */
package com.brivevia.devices.m8000S.ldm.ecganalysislibs;

import android.util.ArrayMap;

public class EcgAnalysisData {


    private        int  HR;// 心率
    private        int  PR;// PR Interval 
    private        int  QRS;
    private        int  QT;// QT Interval
    private        int  QTC;// QTC Interval
    private        int  P_Axis;// P Axis 
    private        int  QRS_Axis;// QRS Axis 
    private        int  T_Axis;// T Axis 
    private        int  RV5;// RV 5
    private        int  SV1;// SV 1


    /**
     * The count and codes are stored as single raw slot values, not as merged pairs like the
     * measurements above.
     */
    private        int  AnalysisCodeNum;
    private        int  Code0;
    private        int  Code1;
    private        int  Code2;
    private        int  Code3;
    private        int  Code4;
    private        int  Code5;
    private        int  Code6;
    private        int  Code7;
    

    private        int  indexVule;

    /**
     * Created on the first getInstance call; EcgAnalysisSession.parseFrame feeds every frame that
     * passes its checksum to this one object.
     */
    private      static EcgAnalysisData  single;

    public static EcgAnalysisData getInstance() {
        if (single == null) {
            single = new EcgAnalysisData();
        }
        return single;
    }

    /**
     * A frame number outside 0 to 4 stores nothing and triggers no callback.
     */
    public void getDatas(int[] locateDs) {

        this.indexVule = locateDs[1];
        switch (indexVule) {
            case 0:
                HR  = getMergeVal(locateDs[2], locateDs[3]);
                PR = getMergeVal(locateDs[4], locateDs[5]);
                QRS   = getMergeVal(locateDs[6], locateDs[7]);
                break;
            case 1:
                QT   = getMergeVal(locateDs[2], locateDs[3]);
                QTC   = getMergeVal(locateDs[4], locateDs[5]);
                P_Axis   = getMergeVal(locateDs[6], locateDs[7]);
                break;
            case 2:

                QRS_Axis   = getMergeVal(locateDs[2], locateDs[3]);
                T_Axis   = getMergeVal(locateDs[4], locateDs[5]);
                RV5   = getMergeVal(locateDs[6], locateDs[7]);
                break;
            case 3:

                SV1   = getMergeVal(locateDs[2], locateDs[3]);
                // Frame 3 carries the last merged measurement together with the count and the
                // first three single-slot codes.
                AnalysisCodeNum   = locateDs[4];
                Code0   = locateDs[5];
                Code1   = locateDs[6];
                Code2   = locateDs[7];
                break;
            case 4:
                Code3   = locateDs[2];
                Code4   = locateDs[3];
                Code5   = locateDs[4];
                Code6   = locateDs[5];
                Code7   = locateDs[6];
                break;
        }
        // Only the last frame publishes, and a fresh map is built for each result.
        if (indexVule == 4) {

            ArrayMap<String,Integer> info = new ArrayMap<>();
            info.put("HR",HR);
            info.put("PR",PR);
            info.put("QRS",QRS);
            info.put("QT",QT);
            info.put("QTC",QTC);
            info.put("P_Axis",P_Axis);
            info.put("QRS_Axis",QRS_Axis);
            info.put("T_Axis",T_Axis);
            info.put("RV5",RV5);
            info.put("SV1",SV1);

            info.put("AnalysisCodeNum",AnalysisCodeNum);
            info.put("Code0",Code0);
            info.put("Code1",Code1);
            info.put("Code2",Code2);
            info.put("Code3",Code3);
            info.put("Code4",Code4);
            info.put("Code5",Code5);
            info.put("Code6",Code6);
            info.put("Code7",Code7);

            // Without a listener the values are still stored, but nothing is delivered.
            if (receive != null) {
                receive.receiveECG_ANALYSIS_RESULTData(info);
            }
        }
    }


    private Receive receive;

    public void setReceive(Receive listener) {
        this.receive = listener;
    }

    public interface Receive {

        void receiveECG_ANALYSIS_RESULTData(ArrayMap<String,Integer> info);
    }

    /**
     * Joins two slot values as a high and a low byte; for example 1 and 44 give 256 + 44 = 300.
     */
    private int getMergeVal(int left, int right) {
        return (left << 8) + right;
    }
}
