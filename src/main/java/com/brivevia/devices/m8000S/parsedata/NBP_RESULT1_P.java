package com.brivevia.devices.m8000S.parsedata;

public class NBP_RESULT1_P {
    private static NBP_RESULT1_P single;

    public static NBP_RESULT1_P getInstance() {
        if (single == null) {
            single = new NBP_RESULT1_P();
        }
        return single;
    }

    private int IBP_shrinkage;
    private int IBP_average;
    private int IBP_diastolic;

    public void getDatas(int[] datas) {
        // The bytes arrive as shrinkage, diastolic, average, but the callback takes shrinkage,
        // average, diastolic. Keep both orders intact when editing.
        IBP_shrinkage = getMergeVal(datas[1], datas[2]);
        IBP_diastolic = getMergeVal(datas[3], datas[4]);
        IBP_average = getMergeVal(datas[5], datas[6]);
        if (receive != null) {
            receive.receiveNBP_RESULT1Data(IBP_shrinkage, IBP_average, IBP_diastolic);
        }

    }

    private Receive receive;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public interface Receive {
        void receiveNBP_RESULT1Data(int IBP_shrinkage, int IBP_average, int IBP_diastolic);
    }

    private int getMergeVal(int val1, int val2) {
        return (val1 << 8) + val2;
    }
}
