/*
 * Callback pair signalling touch-down and touch-up on a monitor.
 */
package com.brivevia.devices.tx.fetalheart;

public interface OnMonitorTouchListener {
    void isTouchDown();
    void isTouchUp();
}
