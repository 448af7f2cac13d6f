// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central):
// an axis: its range, labels and limit lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class AxisBase {
    private boolean mEnabled = true;
    private boolean mDrawGridLines = true;
    private float mGranularity = 1f;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private float mTextSize = 10f;
    private float mAxisLineWidth = 1f;
    private Float mMax;
    private Float mMin;
    private AxisValueFormatter mFormatter;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public void setAxisMaxValue(float max) {
        mMax = max;
    }

    public void setAxisMinValue(float min) {
        mMin = min;
    }

    /** The fixed maximum, or the given one when none is set. */
    public float getAxisMaximum(float dataMax) {
        return mMax != null ? mMax : dataMax;
    }

    public float getAxisMinimum(float dataMin) {
        return mMin != null ? mMin : dataMin;
    }

    public void setValueFormatter(AxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    public void addLimitLine(LimitLine line) {
        mLimitLines.add(line);
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }
}
