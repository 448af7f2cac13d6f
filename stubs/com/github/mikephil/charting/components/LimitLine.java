// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central):
// a marked value on an axis, drawn as a line across the chart.
package com.github.mikephil.charting.components;

public class LimitLine {
    public enum LimitLabelPosition { RIGHT_TOP, RIGHT_BOTTOM }

    private final float mLimit;
    private final String mLabel;
    private float mTextSize = 10f;
    private float mLineWidth = 1f;
    private LimitLabelPosition mLabelPosition = LimitLabelPosition.RIGHT_TOP;
    private float[] mDash;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() {
        return mLimit;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        mLabelPosition = position;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDash = new float[]{lineLength, spaceLength, phase};
    }
}
