package com.brivevia.healthapplication.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Whole-record view of a PC-80B quick check: every sample given to postData squeezed across the
 * width, with the 600-sample section that the pulse view shows marked. A tap picks the section
 * under it and shows it in the pulse view.
 */
public class PC80bSectionView extends View {
    private static final int SECTION = 600;
    private static final float UNITS_PER_HALF_HEIGHT = 512f;

    private final List<Float> mData = new ArrayList<>();
    private final Paint mMarkPaint = new Paint();
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawView mPulseView;
    private int mSection;

    public PC80bSectionView(Context context) {
        this(context, null);
    }

    public PC80bSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkPaint.setColor(Color.rgb(0xBB, 0xDE, 0xFB));
        mWavePaint.setColor(Color.rgb(0x21, 0x21, 0x21));
        mWavePaint.setStyle(Paint.Style.STROKE);
    }

    /** The whole record; the first section becomes the selected one. */
    public void postData(List<Float> data) {
        mData.clear();
        mData.addAll(data);
        mSection = 0;
        invalidate();
    }

    /** The view that a tap on a section fills. */
    public void setPulseView(DrawView pulseView) {
        mPulseView = pulseView;
    }

    /** Shows the selected section in the given view. */
    public void setData(DrawView view) {
        int from = Math.min(mSection * SECTION, mData.size());
        view.addDataByPC80B(new ArrayList<>(mData.subList(from, Math.min(from + SECTION, mData.size()))));
    }

    private int sections() {
        return Math.max(1, (mData.size() + SECTION - 1) / SECTION);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            mSection = Math.min(sections() - 1, Math.max(0, (int) (event.getX() * sections() / getWidth())));
            if (mPulseView != null) setData(mPulseView);
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        canvas.drawRect(mSection * w / sections(), 0, (mSection + 1) * w / sections(), h, mMarkPaint);
        if (mData.isEmpty()) return;
        Path wave = new Path();
        for (int i = 0; i < mData.size(); i++) {
            float x = i * w / mData.size();
            float y = Math.max(0, Math.min(h, h / 2 - mData.get(i) * (h / 2) / UNITS_PER_HALF_HEIGHT));
            if (i == 0) wave.moveTo(x, y);
            else wave.lineTo(x, y);
        }
        canvas.drawPath(wave, mWavePaint);
    }
}
