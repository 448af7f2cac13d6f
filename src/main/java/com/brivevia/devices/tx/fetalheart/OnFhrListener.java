/*
 * Callback receiving a heart rate and an int quickening value.
 */
package com.brivevia.devices.tx.fetalheart;

public interface OnFhrListener {
    void getFHR(int fhr, int quickening);
}
