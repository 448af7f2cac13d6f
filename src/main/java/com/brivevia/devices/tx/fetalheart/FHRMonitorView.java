/*
 * A Handler on the main looper runs tick every DATA_TIME ms from attach until stopDraw or detach.
 * Each tick drains fhrBuff, which other threads fill through addFHR, turns at most one value into
 * an FHRData in fhrDataList, and redraws the SurfaceView. drawSelf renders the points from
 * firstIndex onward, as many as fit the width, and only between surfaceCreated and
 * surfaceDestroyed while the view is not paused. setQuickening and setBreakType flag the next
 * appended point. A drag moves firstIndex, and once AUTO_MOVE_TIME ms pass after release, live
 * mode again follows the newest points.
 */
package com.brivevia.devices.tx.fetalheart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Fetal heart trace, sibling of BoForBabyMonitorView. While connected, every DATA_TIME ms the
 * newest value handed to addFHR becomes one point of the trace (older ones of the same tick are
 * dropped, a tick without a value adds nothing) and is reported to the OnFhrListener as (index,
 * fhr). History mode shows stored points (addData) and reports the point at setIndex or under a
 * drag. The y axis runs from 50 to 210 bpm with the 110 to 160 band shaded.
 */
public class FHRMonitorView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * One point per tick, so two points span a second and 120 points a minute; getRecordingTime
     * and the minute labels depend on this.
     */
    public static final int DATA_TIME = 500;
    /**
     * After a touch is lifted, live mode waits this long before jumping back to the newest points.
     */
    public static final int AUTO_MOVE_TIME = 3000;
    private static final int MIN_FHR = 50;
    private static final int MAX_FHR = 210;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * addFHR writes here from other threads and tick drains it on the main thread, so every access
     * locks on the list itself.
     */
    private final LinkedList<Integer> fhrBuff = new LinkedList<>();
    private final ArrayList<FHRData> fhrDataList = new ArrayList<>();
    /**
     * Indexes of points that were appended while breakType was non-zero; drawSelf draws a base
     * line through each.
     */
    private final List<Integer> breakIndexes = new ArrayList<>();
    private OnFhrListener fhrListener;
    private OnMonitorTouchListener onMonitorTouchListener;
    /**
     * isRunning gates tick: attach sets it and stopDraw clears it. surfaceReady and pause gate
     * drawSelf.
     */
    private boolean isConnect, pause, isHistory, isRunning, surfaceReady, quickening;
    private int breakType;
    // index of the point drawn at the y axis; a drag moves it, live mode follows the newest
    private int firstIndex;
    private float downX;
    private int downIndex;
    private long touchUpTime;
    private final Paint linePaint = new Paint(), gridPaint = new Paint(), textPaint = new Paint(), markPaint = new Paint();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!isRunning) return;
            Integer fhr = null;
            synchronized (fhrBuff) {
                // addFHR inserts at the head, so getFirst is the newest value of this tick, and
                // clear discards the older ones.
                if (!fhrBuff.isEmpty()) fhr = fhrBuff.getFirst();
                fhrBuff.clear();
            }
            if (isConnect && fhr != null) {
                fhrDataList.add(new FHRData(fhr, quickening));
                quickening = false;
                if (breakType != 0) {
                    // After the add, getFHRIndex is the index of the point just appended, so the
                    // base line falls on that point.
                    breakIndexes.add(getFHRIndex());
                    breakType = 0;
                }
                // A touchUpTime of 0 means there was no recent touch. While a finger is down it is
                // Long.MAX_VALUE, so the difference is negative and the view stays where the drag
                // left it.
                if (touchUpTime == 0 || System.currentTimeMillis() - touchUpTime > AUTO_MOVE_TIME) {
                    touchUpTime = 0;
                    // Shows the last screenful. With 500 points and 100 shown, firstIndex becomes
                    // 400; with fewer points than fit, it becomes 0.
                    firstIndex = Math.max(0, fhrDataList.size() - pointsShown());
                }
                if (fhrListener != null) fhrListener.getFHR(getFHRIndex(), fhr);
            }
            drawSelf();
            // Reposting keeps the loop alive until stopDraw or detach removes the callback, and a
            // tick that finds isRunning false returns without reposting.
            handler.postDelayed(this, DATA_TIME);
        }
    };

    public FHRMonitorView(Context context) {
        this(context, null);
    }

    public FHRMonitorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FHRMonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
        linePaint.setColor(Color.parseColor("#E06A84"));
        linePaint.setStrokeWidth(dp2px(2));
        linePaint.setAntiAlias(true);
        gridPaint.setColor(Color.parseColor("#AECECD"));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp2px(11));
        textPaint.setAntiAlias(true);
        markPaint.setColor(Color.BLUE);
        markPaint.setAntiAlias(true);
        setKeepScreenOn(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isRunning = true;
        // Removing first keeps a repeated attach from leaving two ticks queued.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, DATA_TIME);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        drawSelf();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawSelf();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    public void setFhrListener(OnFhrListener fhrListener) {
        this.fhrListener = fhrListener;
    }

    public void setOnMonitorTouchListener(OnMonitorTouchListener onMonitorTouchListener) {
        this.onMonitorTouchListener = onMonitorTouchListener;
    }

    public void setConnect(boolean b) {
        isConnect = b;
    }

    /** A paused view keeps its points but stops drawing. */
    public void setPause(boolean pause) {
        this.pause = pause;
        drawSelf();
    }

    /** Called from any thread, e.g. a device's data thread. */
    public void addFHR(int fhr) {
        synchronized (fhrBuff) {
            fhrBuff.addFirst(fhr);
        }
    }

    /** Marks the next point as a fetal movement. */
    public void setQuickening(boolean quickening) {
        this.quickening = quickening;
    }

    /** Type 1 draws a base line at the next point, e.g. where a recording starts. */
    public void setBreakType(int breakType) {
        this.breakType = breakType;
    }

    public int getFHRIndex() {
        return fhrDataList.size() - 1;
    }

    /** Time from point index to the last point, DATA_TIME ms each. */
    public long getRecordingTime(int index) {
        // With 10 points, index 4 gives (9 - 4) × 500 = 2500 ms; with no points the result is 0
        // whatever the index.
        return fhrDataList.size() > 0 ? (long) (fhrDataList.size() - 1 - index) * DATA_TIME : 0L;
    }

    /** Points start to end, both inclusive; fewer than two points gives an empty list. */
    public ArrayList<FHRData> getSaveFHR(int start, int end) {
        ArrayList<FHRData> list = new ArrayList<>();
        if (start < 0) start = 0;
        if (fhrDataList.size() > 1 && start <= end) {
            for (int i = start; i <= end; i++) list.add(fhrDataList.get(i));
        }
        return list;
    }

    public int getQuickeningNum() {
        int num = 0;
        for (FHRData d : fhrDataList) if (d.isQuickening()) num++;
        return num;
    }

    public void clear() {
        synchronized (fhrBuff) {
            fhrBuff.clear();
        }
        fhrDataList.clear();
        breakIndexes.clear();
        firstIndex = 0;
        quickening = false;
        drawSelf();
    }

    public void startHistoryMode() {
        isHistory = true;
        pause = false;
    }

    public void addData(List<FHRData> list) {
        if (list != null) fhrDataList.addAll(list);
        pause = false;
        drawSelf();
    }

    /** Scrolls so that point index sits at the y axis and reports the point (index, fhr). */
    public void setIndex(int index) {
        // A negative index becomes 0, which report then ignores. Clearing pause lets drawSelf run.
        firstIndex = Math.max(0, index);
        pause = false;
        report(firstIndex);
        drawSelf();
    }

    public void stopDraw() {
        isRunning = false;
        isHistory = false;
        isConnect = false;
        pause = true;
        handler.removeCallbacks(tick);
    }

    // Index n reports point n - 1, as BoForBabyMonitorView does; 0 and past the end report nothing.
    private void report(int index) {
        if (fhrListener != null && index > 0 && index <= fhrDataList.size()) {
            fhrListener.getFHR(index, fhrDataList.get(index - 1).getFhr());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downIndex = firstIndex;
                // Long.MAX_VALUE holds off tick's auto-scroll for as long as the finger stays
                // down.
                touchUpTime = Long.MAX_VALUE;
                if (onMonitorTouchListener != null) onMonitorTouchListener.isTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging left moves forward in time. At 6 px a point, a 30 px drag to the left
                // adds 5 to the index held at touch down.
                int index = downIndex + Math.round((downX - event.getX()) / pointWidth());
                // The clamp allows firstIndex to equal the point count, and that position draws no
                // trace.
                firstIndex = Math.max(0, Math.min(index, fhrDataList.size()));
                if (isHistory) report(firstIndex);
                drawSelf();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchUpTime = System.currentTimeMillis();
                if (onMonitorTouchListener != null) onMonitorTouchListener.isTouchUp();
                break;
            default:
                break;
        }
        return true;
    }

    private float pointWidth() {
        return dp2px(3);
    }

    private float axisX() {
        return dp2px(30);
    }

    private int pointsShown() {
        // At density 2 the axis takes 60 px and a point 6 px, so a 660 px wide view shows (660 -
        // 60) / 6 = 100 points; the result is never below 1.
        return Math.max(1, (int) ((getWidth() - axisX()) / pointWidth()));
    }

    private float fhrToY(int fhr, float top, float bottom) {
        int v = Math.max(MIN_FHR, Math.min(MAX_FHR, fhr));
        // Clamps to 50..210 and maps linearly, with 50 at bottom and 210 at top, so 130 lands (130
        // - 50) / 160 = half way up.
        return bottom - (bottom - top) * (v - MIN_FHR) / (MAX_FHR - MIN_FHR);
    }

    private void drawSelf() {
        // Nothing is drawn without a surface or while paused, but ticks still append points.
        if (!surfaceReady || pause) return;
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) return;
        try {
            float left = axisX(), top = dp2px(8), bottom = getHeight() - dp2px(16);
            canvas.drawColor(Color.WHITE);
            canvas.drawRect(left, fhrToY(160, top, bottom), getWidth(), fhrToY(110, top, bottom), MyPaint.getSafeFHRPaint());
            for (int v = MIN_FHR; v <= MAX_FHR; v += 20) {
                float y = fhrToY(v, top, bottom);
                canvas.drawLine(left, y, getWidth(), y, gridPaint);
                canvas.drawText(String.valueOf(v), 0, y + dp2px(4), textPaint);
            }
            // a minute label every 120 points
            for (int i = firstIndex - firstIndex % 120 + 120; i < firstIndex + pointsShown(); i += 120) {
                canvas.drawText(i / 120 + "min", left + (i - firstIndex) * pointWidth(), getHeight(), textPaint);
            }
            int end = Math.min(fhrDataList.size(), firstIndex + pointsShown());
            for (int i = firstIndex; i < end; i++) {
                float x = left + (i - firstIndex) * pointWidth();
                FHRData d = fhrDataList.get(i);
                // A value of 0 or less leaves a gap, because no segment joins it to either
                // neighbour.
                if (i > firstIndex && d.getFhr() > 0 && fhrDataList.get(i - 1).getFhr() > 0) {
                    canvas.drawLine(x - pointWidth(), fhrToY(fhrDataList.get(i - 1).getFhr(), top, bottom), x, fhrToY(d.getFhr(), top, bottom), linePaint);
                }
                if (d.isQuickening()) canvas.drawCircle(x, top + dp2px(4), dp2px(4), markPaint);
                if (breakIndexes.contains(i)) canvas.drawLine(x, top, x, bottom, MyPaint.getBaseLine());
            }
        } finally {
            // Posting in finally releases the canvas lock even when drawing throws.
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    public int dp2px(float dpVal) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
        // density 2.75 is 8.25 + 0.5, truncated to 8.
        return (int) (dpVal * getContext().getResources().getDisplayMetrics().density + 0.5F);
    }
}
