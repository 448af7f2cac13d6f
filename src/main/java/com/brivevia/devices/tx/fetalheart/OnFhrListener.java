package com.brivevia.devices.tx.fetalheart;

public interface OnFhrListener {
    /**
     * FHRMonitorView reports the index of a trace point and its heart rate, in that order.
     */
    void getFHR(int fhrIndex, int fhr);
}
