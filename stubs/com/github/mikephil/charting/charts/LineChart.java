// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): a
// line chart that holds its data and axes, draws each line and the left axis' limit lines scaled
// to the left axis range, and reports the point under a tap to its OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private String mNoDataText = "No chart data available.";
    private String mDescription = "";
    private OnChartValueSelectedListener mListener;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public void setData(LineData data) {
        mData = data;
    }

    public LineData getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    /** Picks the entry at x in the given data set and tells the listener, as a tap on it does. */
    public void highlightValue(float x, int dataSetIndex) {
        if (mData == null || mListener == null || dataSetIndex >= mData.getDataSetCount()) return;
        ILineDataSet set = mData.getDataSetByIndex(dataSetIndex);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == x) {
                mListener.onValueSelected(e, new Highlight(x, e.getY(), dataSetIndex));
                return;
            }
        }
        mListener.onNothingSelected();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mData != null && mData.getDataSetCount() > 0) {
            int n = mData.getDataSetByIndex(0).getEntryCount();
            highlightValue(Math.round(event.getX() * (n - 1) / Math.max(1, getWidth())), 0);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        mPaint.setTextSize(28f);
        if (mData == null) {
            mPaint.setColor(Color.GRAY);
            canvas.drawText(mNoDataText, 10, h / 2f, mPaint);
            return;
        }
        float min = mAxisLeft.getAxisMinimum(0f), max = mAxisLeft.getAxisMaximum(100f);
        float range = max - min == 0 ? 1 : max - min;
        mPaint.setColor(Color.LTGRAY);
        for (LimitLine l : mAxisLeft.getLimitLines()) {
            float y = h - (l.getLimit() - min) * h / range;
            canvas.drawLine(0, y, w, y, mPaint);
            canvas.drawText(l.getLabel(), w - mPaint.measureText(l.getLabel()), y - 4, mPaint);
        }
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            mPaint.setColor(set.getColor());
            int n = set.getEntryCount();
            for (int i = 1; i < n; i++) {
                Entry a = set.getEntryForIndex(i - 1), b = set.getEntryForIndex(i);
                canvas.drawLine((i - 1) * w / (float) (n - 1), h - (a.getY() - min) * h / range,
                        i * w / (float) (n - 1), h - (b.getY() - min) * h / range, mPaint);
            }
        }
        mPaint.setColor(Color.DKGRAY);
        canvas.drawText(mDescription, 10, h - 10, mPaint);
    }
}
