package com.brivevia.healthapplication.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * ECG wave view. The samples last given to addDataByPC80B (PC-80B values, centred on 0) are drawn as
 * one line from the left edge, 600 samples to the width, over a grid of wCounter x hCounter big
 * squares.
 */
public class DrawView extends View {
    /** Samples that fill the width: four seconds at the PC-80B's 150 samples a second. */
    private static final int SAMPLES_PER_WIDTH = 600;
    /** Sample units per big square up or down from the centre line. */
    private static final float UNITS_PER_SQUARE = 128f;

    private final Paint mGridPaint = new Paint();
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mWCounter = 15;
    private int mHCounter = 8;
    private boolean mGrid;
    private float[] mSamples = new float[0];

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridPaint.setColor(Color.rgb(0xF8, 0xBB, 0xD0));
        mWavePaint.setColor(Color.rgb(0x21, 0x21, 0x21));
        mWavePaint.setStyle(Paint.Style.STROKE);
        mWavePaint.setStrokeWidth(2f);
    }

    /**
     * @param wCounter big squares across
     * @param hCounter big squares down
     * @param grid     1 draws the grid (replay), 0 leaves the background plain (live)
     */
    public void setWhCounters(int wCounter, int hCounter, int grid) {
        mWCounter = Math.max(1, wCounter);
        mHCounter = Math.max(1, hCounter);
        mGrid = grid == 1;
        invalidate();
    }

    /** Replaces the samples shown; may be called from any thread. */
    public void addDataByPC80B(List<Float> data) {
        float[] samples = new float[data.size()];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = data.get(i);
        }
        mSamples = samples;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        if (mGrid) {
            for (int i = 0; i <= mWCounter; i++) {
                canvas.drawLine(i * w / mWCounter, 0, i * w / mWCounter, h, mGridPaint);
            }
            for (int i = 0; i <= mHCounter; i++) {
                canvas.drawLine(0, i * h / mHCounter, w, i * h / mHCounter, mGridPaint);
            }
        }
        float[] samples = mSamples;
        if (samples.length == 0) return;
        float square = h / mHCounter;
        Path wave = new Path();
        for (int i = 0; i < samples.length; i++) {
            float x = i * w / SAMPLES_PER_WIDTH;
            float y = Math.max(0, Math.min(h, h / 2 - samples[i] * square / UNITS_PER_SQUARE));
            if (i == 0) wave.moveTo(x, y);
            else wave.lineTo(x, y);
        }
        canvas.drawPath(wave, mWavePaint);
    }
}
