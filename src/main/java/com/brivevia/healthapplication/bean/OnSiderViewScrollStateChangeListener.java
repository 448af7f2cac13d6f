/*
 * Callback taking a first visible item index and a visible item count.
 */
package com.brivevia.healthapplication.bean;

public interface OnSiderViewScrollStateChangeListener {
    void setOnOnSiderViewScrollStateChange(int firstVisibleItem, int visibleItemCount);
}
