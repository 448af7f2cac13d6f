/*
 * Plots a live chart of SpO2, pulse rate and PI samples on a SurfaceView, with a y scale labelled
 * 0 to 200 and minute marks along the x axis. Samples passed to addFHR go into a shared buffer.
 * FHRThread takes the newest one about once a second, converts it to pixel coordinates and appends
 * it to two parallel lists. MonitorTH, run on a single-thread executor, redraws the whole chart
 * from those lists whenever pause is false. Touch drags shift the chart through the offsets x3 and
 * x4, and HistoryThread maps that offset back to a sample index for the listener.
 */
package com.brivevia.devices.xyy.boforbaby;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.bt4.DateTimeUtil;
import com.brivevia.devices.tx.fetalheart.MyPaint;
import com.brivevia.devices.tx.fetalheart.OnMonitorTouchListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BoForBabyMonitorView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "FHRMonitorView";
    /**
     * Milliseconds after a finger lifts before FHRThread snaps the view back to the newest data.
     */
    public static final int AUTO_MOVE_TIME = 3000;
    /**
     * Length in milliseconds of one FHRThread tick; one sample is recorded per tick, so one list
     * index is one second of data.
     */
    public static final int DATA_TIME = 1000;
    public static final int DISCONNECT_FLAG = -1;
    public static final int FHR_TEXT_SIZE = 13;
    public static final int H = 8;
    public static final int LEAVE_FLAG = -2;
    public static final int MAX_DIVIDE = 0;
    public static final int MINUTE_TEXT_SIZE = 16;
    public static final String START_FLAG_TEXT = "Start";
    public static final int STATE_SIZE = 0;
    public static final String STATE_TEXT = "\u80ce\u5fc3\u7387 FHR/BPM";
    public static final int W = 4;
    private static final int BIG_FHR_SCALE_NUM = 3;
    /**
     * Milliseconds each worker thread sleeps before entering its loop.
     */
    public static final long INIT_TIME = 25L;
    private SurfaceHolder holder;
    private ExecutorService monitorThread;
    private Canvas canvas;
    private boolean isRunning;
    private float min_scale_height;
    private float scale_y_px;
    private int maxFHRScale = 200;
    private int minFHRScale = 0;
    private int minuteScale = 1;
    /**
     * Number of 10-unit steps between the scale limits, 20 with the defaults; surfaceChanged
     * divides the plot height by it.
     */
    private int num_FHRScaleLine = (this.maxFHRScale - this.minFHRScale) / 10;
    private int num_x_line;
    /**
     * When true MonitorTH idles instead of redrawing; touches, addData, setIndex, initial and a
     * second surfaceCreated clear it.
     */
    private boolean pause = false;
    private Paint baseLine;
    Paint spo2Paint;
    Paint prPaint;
    Paint piPaint;
    Paint dottedLinePaint;
    Paint textPaint;
    Paint xyPaint;
    Paint oneP;
    private float startX;
    private float startY;
    private float stopY;
    /**
     * Screen positions of recorded samples, kept index for index with fhrDataList because each
     * recording path adds one entry to both.
     */
    private ArrayList<BoForBabyPoint> pointList = new ArrayList();
    private ArrayList<BoForBabyData> fhrDataList = new ArrayList();
    /**
     * Y pixel of each labelled tick, from 200 at index 0 down to 0 at index 7, filled by
     * drawCoordinates and read by the value-to-pixel mappers.
     */
    private float[] yScalePX = new float[8];
    private float text_FHR_down_offset;
    private float xLength;
    private float text_FHR_left_offset;
    private MonitorTH monitorTH;
    /**
     * Incoming samples, newest first; every access synchronizes on the list itself because addFHR,
     * FHRThread and clear reach it from different threads.
     */
    private LinkedList<BoForBabyData> fhrBuff;
    /**
     * Pixels per centimetre, derived from the surface width; one sample step is a thirtieth of it
     * and one minute label step is two of it.
     */
    private double per_cm_of_px;
    /**
     * x1 is the drag anchor in content coordinates and x2 the latest touch x; x3 is the leftward
     * scroll and x4 a rightward correction, so every point is drawn at x - x3 + x4.
     */
    private float x1;
    private float x2;
    private float x3;
    private float x4;
    private boolean isConnect;
    private OnBoForBabyListener fhrListener;
    /**
     * Makes FHRThread advance x3 by one sample step per tick, so the chart scrolls by itself.
     */
    private boolean isHistoryMode;
    /**
     * Shifts sample positions and minute labels two centimetres right, draws a start line there
     * and keeps HistoryThread polling.
     */
    private boolean isHistory;
    private boolean canTouch;
    private Paint safeFHRPain;
    private OnMonitorTouchListener onMonitorTouchListener;
    /**
     * Zero when no auto-return is pending, Long.MAX_VALUE while a finger is down, otherwise the
     * time the finger lifted.
     */
    private long touchUpTime;

    /**
     * Records at most one sample per DATA_TIME tick while isRunning is true, and only while
     * isConnect is true; it also moves the view as data grows.
     */
    private class FHRThread extends Thread {
        BoForBabyData fhr;

        private FHRThread() {
        }

        public void run() {
            try {
                sleep(INIT_TIME);

                while(BoForBabyMonitorView.this.isRunning) {
                    long time = System.currentTimeMillis();
                    if (BoForBabyMonitorView.this.isConnect) {
                        try {
                            synchronized (BoForBabyMonitorView.this.fhrBuff) {
                                // getFirst throws on an empty buffer; the catch waits 30 ms and
                                // retries without recording anything.
                                this.fhr = BoForBabyMonitorView.this.fhrBuff.getFirst();
                            }
                        } catch (Exception e) {
                            SystemClock.sleep(30L);
                            continue;
                        }

                        float fhrPx = BoForBabyMonitorView.this.getFHRTo_YPx_Spo2Pr(this.fhr.spo2);
                        float piPx = BoForBabyMonitorView.this.getFHRTo_YPx_Pi(this.fhr.pi);
                        float prPx = BoForBabyMonitorView.this.getFHRTo_YPx_Spo2Pr(this.fhr.pr);
                        // Until drawCoordinates has filled yScalePX every mapping returns 0, so
                        // this holds the sample back; the buffer is not cleared, so the same
                        // sample is tried again.
                        if (fhrPx <= 0.0F) {
                            continue;
                        }

                        // The index the new point will get, since getFHRIndex is size minus one
                        // before the add.
                        final int index = BoForBabyMonitorView.this.getFHRIndex() + 1;
                        this.fhr.date = DateTimeUtil.DateToStr(new Date());
                        // An SpO2 of 30 or less yields x 0, which later keeps that point's
                        // segments off the chart.
                        float xPx = BoForBabyMonitorView.this.getFHRTo_XPx(this.fhr.spo2, index);
                        BoForBabyMonitorView.this.fhrDataList.add(new BoForBabyData(this.fhr.spo2, this.fhr.pr, this.fhr.pi, this.fhr.date, this.fhr.warning));
                        BoForBabyMonitorView.this.pointList.add(new BoForBabyPoint(xPx, fhrPx, prPx, piPx, this.fhr.warning));
                        if (BoForBabyMonitorView.this.fhrListener != null) {
                            // The listener is called through post, so it runs on the UI thread
                            // rather than on this worker.
                            BoForBabyMonitorView.this.post(new Runnable() {
                                public void run() {
                                    BoForBabyMonitorView.this.fhrListener.getFHR(index, FHRThread.this.fhr);
                                }
                            });
                        }

                        synchronized (BoForBabyMonitorView.this.fhrBuff) {
                            // Clearing only after recording drops any older samples queued during
                            // the same tick; only the newest one per second is kept.
                            BoForBabyMonitorView.this.fhrBuff.clear();
                        }
                        // While a touch-up is pending, the automatic steps below are skipped so
                        // they don't fight the user's scroll.
                        if (BoForBabyMonitorView.this.touchUpTime > 0L) {
                            // after the user let go, jump back to the newest data once the delay has passed
                            if (System.currentTimeMillis() - BoForBabyMonitorView.this.touchUpTime > AUTO_MOVE_TIME) {
                                BoForBabyMonitorView.this.moveToNow();
                                BoForBabyMonitorView.this.touchUpTime = 0L;
                            }
                        } else if (BoForBabyMonitorView.this.getFHRIndex() == 180) {
                            BoForBabyMonitorView.this.x3 = (float)((double)BoForBabyMonitorView.this.x3 + BoForBabyMonitorView.this.per_cm_of_px * 4.0D);
                        } else if (BoForBabyMonitorView.this.getFHRIndex() > 180 && (BoForBabyMonitorView.this.getFHRIndex() + 180) % 120 == 0) {
                            BoForBabyMonitorView.this.x3 = (float)((double)BoForBabyMonitorView.this.x3 + BoForBabyMonitorView.this.per_cm_of_px * 4.0D);
                        }
                    }

                    if (BoForBabyMonitorView.this.isHistoryMode) {
                        BoForBabyMonitorView.this.x3 += (float)(BoForBabyMonitorView.this.per_cm_of_px / 30.0D);
                    }

                    // Elapsed time of this pass; the sleep pads the tick out to DATA_TIME.
                    long startTime = System.currentTimeMillis() - time;
                    if (startTime < DATA_TIME) {
                        sleep(DATA_TIME - startTime);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnBoForBabyListener(OnBoForBabyListener fhrListener) {
        this.fhrListener = fhrListener;
    }

    public void setOnMonitorTouchListener(OnMonitorTouchListener onMonitorTouchListener) {
        this.onMonitorTouchListener = onMonitorTouchListener;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    /**
     * Counts flagged points over the whole recording.
     */
    public int getWarningNum() {
        int num = 0;
        Iterator iterator = this.pointList.iterator();

        while(iterator.hasNext()) {
            BoForBabyPoint p = (BoForBabyPoint)iterator.next();
            if (p.warning) {
                ++num;
            }
        }

        return num;
    }

    /**
     * Both bounds are inclusive and go straight to get, so an index outside pointList throws
     * IndexOutOfBoundsException.
     */
    public int getWarningNum(int startIndex, int lastIndex) {
        int num = 0;

        for(int i = startIndex; i < lastIndex + 1; ++i) {
            if (this.pointList.get(i).warning) {
                ++num;
            }
        }

        return num;
    }

    public BoForBabyData getNowFHR() {
        // The non-short-circuit | evaluates both sides; the result is null when nothing is
        // recorded or the device is disconnected.
        return this.fhrDataList.size() <= 0 | !this.isConnect ? null : this.fhrDataList.get(this.fhrDataList.size() - 1);
    }

    /**
     * Loads a ready-made series: x comes from each item's position in the given list starting at
     * 0, y needs yScalePX already laid out, and pause is cleared so MonitorTH redraws.
     */
    public void addData(List<BoForBabyData> list) {
        for(int i = 0; i < list.size(); ++i) {
            BoForBabyData f = list.get(i);
            BoForBabyPoint p = new BoForBabyPoint(this.getFHRTo_XPx(f.spo2, i), this.getFHRTo_YPx_Spo2Pr(f.spo2), this.getFHRTo_YPx_Spo2Pr(f.pr), this.getFHRTo_YPx_Pi(f.pi), f.warning);
            this.pointList.add(p);
        }

        this.fhrDataList.addAll(list);
        this.pause = false;
    }

    public long getRecordingTime(int index) {
        // Time from the given index to the newest sample; with 61 samples, index 0 gives 60000 ms
        // and index 60 gives 0.
        return this.fhrDataList.size() > 0 ? (long)(this.fhrDataList.size() - 1 - index) * DATA_TIME : 0L;
    }

    public int getFHRIndex() {
        // Returns -1 when nothing is recorded.
        return this.pointList.size() - 1;
    }

    /**
     * Copies items start..end inclusive; a negative start is clamped to 0, fewer than two samples
     * or start > end gives an empty list, and an end past the last index throws.
     */
    public ArrayList<BoForBabyData> getSaveFHR(int start, int end) {
        ArrayList<BoForBabyData> list = new ArrayList();
        if (start < 0) {
            start = 0;
        }

        if (this.fhrDataList.size() > 1 && start <= end) {
            for(int i = start; i <= end; ++i) {
                list.add(this.fhrDataList.get(i));
            }

            return list;
        } else {
            return list;
        }
    }

    public BoForBabyMonitorView(Context context) {
        this(context, null);
    }

    public BoForBabyMonitorView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BoForBabyMonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Half of 12 dp, used to drop each y label so its text sits centred on its tick line.
        this.text_FHR_down_offset = (float)(this.dp2px(12.0F) / 2);
        this.text_FHR_left_offset = (float)this.dp2px(2.0F);
        this.fhrBuff = new LinkedList();
        this.isConnect = false;
        this.isHistoryMode = false;
        this.isHistory = false;
        this.canTouch = true;
        this.initView();
    }

    private void initView() {
        // MonitorTH is handed to this executor, which calls its run method; it is never started as
        // a thread itself.
        this.monitorThread = Executors.newSingleThreadExecutor();
        this.monitorTH = new MonitorTH();
        this.holder = this.getHolder();
        this.holder.addCallback(this);
        this.baseLine = MyPaint.getBaseLine();
        this.safeFHRPain = MyPaint.getSafeFHRPaint();
        this.spo2Paint = new Paint();
        this.spo2Paint.setStrokeWidth(5.0F);
        this.spo2Paint.setStrokeCap(Cap.ROUND);
        this.spo2Paint.setStrokeJoin(Join.ROUND);
        this.spo2Paint.setAntiAlias(true);
        this.spo2Paint.setColor(Color.parseColor("#9264BF"));
        this.prPaint = new Paint();
        this.prPaint.setStrokeWidth(5.0F);
        this.prPaint.setStrokeCap(Cap.ROUND);
        this.prPaint.setStrokeJoin(Join.ROUND);
        this.prPaint.setAntiAlias(true);
        this.prPaint.setColor(Color.parseColor("#E58839"));
        this.piPaint = new Paint();
        this.piPaint.setStrokeWidth(5.0F);
        this.piPaint.setStrokeCap(Cap.ROUND);
        this.piPaint.setStrokeJoin(Join.ROUND);
        this.piPaint.setAntiAlias(true);
        this.piPaint.setColor(Color.parseColor("#51A89F"));
        this.dottedLinePaint = new Paint();
        this.dottedLinePaint.setAntiAlias(true);
        this.dottedLinePaint.setStyle(Style.STROKE);
        this.dottedLinePaint.setColor(Color.parseColor("#CCDFDE"));
        // Dashes of 30 px with 20 px gaps, phase-shifted by 20.
        float[] intervals = new float[]{30.0F, 20.0F, 30.0F, 20.0F};
        DashPathEffect effect = new DashPathEffect(intervals, 20.0F);
        this.dottedLinePaint.setPathEffect(effect);
        this.textPaint = new Paint();
        this.textPaint.setTextAlign(Align.RIGHT);
        this.textPaint.setStrokeWidth(2.0F);
        this.xyPaint = new Paint();
        this.xyPaint.setStrokeWidth(3.0F);
        this.xyPaint.setColor(Color.parseColor("#AECECD"));
        this.oneP = new Paint();
        this.oneP.setAntiAlias(true);
        this.oneP.setColor(-65536);
        // X of the vertical axis; the right-aligned y labels end just left of it.
        this.startX = (float)(this.dp2px(13.0F) * 2);
        // dp2px(0) rounds to 0, so startY is half of 13 dp.
        this.startY = (float)(this.dp2px(13.0F) / 2) + (float)this.dp2px(0.0F);
        // Strip kept below the plot for the minute labels, which are drawn with their baseline at
        // getHeight().
        this.min_scale_height = (float)this.dp2px(16.0F);
        this.setFocusableInTouchMode(true);
        this.setKeepScreenOn(true);
    }

    /**
     * The first creation starts both loops, recreating the executor if stopDraw or
     * closeRunningMode shut it; later creations only unpause, since the loops are still running.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (!this.isRunning) {
            this.isRunning = true;
            if (this.monitorThread.isShutdown()) {
                this.monitorThread = Executors.newSingleThreadExecutor();
            }
            this.monitorThread.execute(this.monitorTH);
            (new FHRThread()).start();
        } else {
            this.pause = false;
        }

    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int height) {
        // For a 1200 px tall surface with 16 dp of 40 px and startY of 16 px: (1200 - 40 - 16) /
        // 20 = 57.2 px per step, so stopY is 16 + 1144 = 1160.
        this.scale_y_px = (float)(height - this.min_scale_height - this.startY) / (float)this.num_FHRScaleLine;
        // Integer arithmetic: a width of 1080 gives 114480 / 720 = 159 px per centimetre.
        this.per_cm_of_px = (double)(width * 106 / 720);
        this.num_x_line = (int)((double)this.getWidth() / this.per_cm_of_px);
        this.xLength = (float)this.getWidth();
        this.stopY = this.startY + this.scale_y_px * (float)this.num_FHRScaleLine;
        // feed a synthetic move event so the touch state is initialised
        long downTime = SystemClock.uptimeMillis();
        long eventTime = downTime + 100L;
        float y = 0.0F;
        float x = 0.0F;
        int metaState = 1;
        // Action 2 is ACTION_MOVE at x 0; passing it to onTouchEvent also clears pause, so
        // MonitorTH redraws at the new size.
        MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, 2, x, y, metaState);
        this.onTouchEvent(motionEvent);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        this.pause = true;
    }

    private void drawSelf() {
        try {
            // lockCanvas returns null while the surface is unavailable; the finally block then
            // posts nothing.
            this.canvas = this.holder.lockCanvas();
            if (this.canvas == null) {
                return;
            }

            if (this.pointList.size() > 0) {
                // Stretches the shaded bands two view widths past the newest point; with width
                // 1080, 159 px/cm and 300 samples this is 2160 + 1590 = 3750.
                this.xLength = (float)((double)(this.getWidth() * 2) + (double)this.pointList.size() * this.per_cm_of_px / 30.0D);
                // Number of sample slots across that length, used as the upper bound of the minute
                // label loop.
                this.num_x_line = (int)((double)this.xLength / (this.per_cm_of_px / 30.0D));
            }

            this.canvas.drawColor(-1);
            this.drawCoordinates();
        } catch (Exception e) {
        } finally {
            if (this.canvas != null) {
                this.holder.unlockCanvasAndPost(this.canvas);
            }

        }

    }

    private void drawCoordinates() {
        this.textPaint.setColor(Color.parseColor("#62D4CA"));
        this.textPaint.setTextSize((float)this.dp2px(13.0F));
        this.textPaint.setColor(Color.parseColor("#62D4CA"));
        this.textPaint.setTextSize((float)this.dp2px(13.0F));
        // Pixels per scale unit, with the plot height split into 200 units.
        float per_Scale = (this.stopY - this.startY) / (float)this.maxFHRScale;
        this.yScalePX[0] = this.startY;
        this.canvas.drawText("200", this.startX - this.text_FHR_left_offset, this.yScalePX[0] + this.text_FHR_down_offset, this.textPaint);
        this.canvas.drawLine(this.startX, this.yScalePX[0], (float)this.getWidth(), this.startY, this.dottedLinePaint);
        // Tick spacing is not proportional to the labels: the offsets are 0, 20, 30, 65, 85, 110,
        // 140 and 200 units, so with a 400 px plot the ticks fall at startY + 0, 40, 60, 130, 170,
        // 220, 280 and 400.
        this.yScalePX[1] = this.yScalePX[0] + 20.0F * per_Scale;
        this.canvas.drawText("150", this.startX - this.text_FHR_left_offset, this.yScalePX[1] + this.text_FHR_down_offset, this.textPaint);
        this.canvas.drawLine(this.startX, this.yScalePX[1], (float)this.getWidth(), this.yScalePX[1], this.dottedLinePaint);
        this.yScalePX[2] = this.yScalePX[1] + 10.0F * per_Scale;
        this.canvas.drawText("140", this.startX - this.text_FHR_left_offset, this.yScalePX[2] + this.text_FHR_down_offset, this.textPaint);
        this.yScalePX[3] = this.yScalePX[2] + 35.0F * per_Scale;
        this.canvas.drawText("120", this.startX - this.text_FHR_left_offset, this.yScalePX[3] + this.text_FHR_down_offset, this.textPaint);
        // First shaded band, between the 140 and 120 ticks.
        this.canvas.drawRect(this.startX, this.yScalePX[2], this.xLength, this.yScalePX[3], this.safeFHRPain);
        this.yScalePX[4] = this.yScalePX[3] + 20.0F * per_Scale;
        this.canvas.drawText("100", this.startX - this.text_FHR_left_offset, this.yScalePX[4] + this.text_FHR_down_offset, this.textPaint);
        this.canvas.drawLine(this.startX, this.yScalePX[4], (float)this.getWidth(), this.yScalePX[4], this.dottedLinePaint);
        this.yScalePX[5] = this.yScalePX[4] + 25.0F * per_Scale;
        this.canvas.drawText("90", this.startX - this.text_FHR_left_offset, this.yScalePX[5] + this.text_FHR_down_offset, this.textPaint);
        // Second shaded band, from a tenth of the way below the 100 tick down to the 90 tick.
        this.canvas.drawRect(this.startX, this.yScalePX[4] + (this.yScalePX[5] - this.yScalePX[4]) / 10.0F, this.xLength, this.yScalePX[5], this.safeFHRPain);
        this.yScalePX[6] = this.yScalePX[5] + 30.0F * per_Scale;
        this.canvas.drawText("30", this.startX - this.text_FHR_left_offset, this.yScalePX[6] + this.text_FHR_down_offset, this.textPaint);
        this.canvas.drawLine(this.startX, this.yScalePX[6], (float)this.getWidth(), this.yScalePX[6], this.dottedLinePaint);
        this.yScalePX[7] = this.stopY;
        this.canvas.drawText("0", this.startX - this.text_FHR_left_offset, this.yScalePX[7] + this.text_FHR_down_offset, this.textPaint);
        this.canvas.drawLine(this.startX, this.yScalePX[7], (float)this.getWidth(), this.yScalePX[7], this.xyPaint);
        this.canvas.drawLine(this.startX, this.startY, this.startX, this.stopY, this.xyPaint);
        this.textPaint.setTextSize((float)this.dp2px(16.0F));

        // Label i sits i × 2 cm right of the axis; 60 samples at per_cm_of_px / 30 each span 2 cm,
        // so label i marks minute i. Only labels still right of the axis after scrolling are
        // drawn.
        for(int i = 1; i < this.num_x_line; ++i) {
            if ((double)this.startX + (double)i * (this.per_cm_of_px * 2.0D) - (double)this.x3 + (double)this.x4 > (double)this.startX) {
                if (!this.isHistory) {
                    this.canvas.drawText(this.minuteScale * i + "min", (float)((double)this.startX + (double)i * (this.per_cm_of_px * 2.0D)) - this.x3 + this.x4, (float)this.getHeight(), this.textPaint);
                } else {
                    // In history mode points start 2 cm further right, so each label reads one
                    // minute less.
                    this.canvas.drawText(this.minuteScale * i - 1 + "min", (float)((double)this.startX + (double)i * (this.per_cm_of_px * 2.0D)) - this.x3 + this.x4, (float)this.getHeight(), this.textPaint);
                }
            }
        }

        this.drawFHRLine();
        if (this.isHistory) {
            // Vertical start line at the 2 cm offset where history points begin.
            this.canvas.drawLine((float)((double)this.startX + this.per_cm_of_px * 2.0D), this.startY, (float)((double)this.startX + this.per_cm_of_px * 2.0D), this.stopY, this.baseLine);
        }

    }

    private void drawFHRLine() {
        if (this.pointList.size() > 0) {
            for(int i = 1; i < this.pointList.size(); ++i) {
                BoForBabyPoint fhrp = this.pointList.get(i);
                BoForBabyPoint afhrp = this.pointList.get(i - 1);
                // A segment is drawn only when both ends lie right of the axis after scrolling; a
                // point with x 0 fails this, leaving a gap in all three traces.
                if ((double)(afhrp.x - this.x3 + this.x4) > (double)this.startX && (double)(fhrp.x - this.x3 + this.x4) > (double)this.startX) {
                    this.canvas.drawLine(afhrp.x - this.x3 + this.x4, afhrp.ySpo2, fhrp.x - this.x3 + this.x4, fhrp.ySpo2, this.spo2Paint);
                    this.canvas.drawLine(afhrp.x - this.x3 + this.x4, afhrp.yPr, fhrp.x - this.x3 + this.x4, fhrp.yPr, this.prPaint);
                    this.canvas.drawLine(afhrp.x - this.x3 + this.x4, afhrp.yPi, fhrp.x - this.x3 + this.x4, fhrp.yPi, this.piPaint);
                }

                // getFHRTo_XPx with 31, a value above 30, always returns the slot x of index i -
                // 1, so the marker's visibility follows position and not the stored SpO2.
                if (fhrp.warning && (double)(this.getFHRTo_XPx(31, i - 1) - this.x3 + this.x4) > (double)this.startX && (double)(this.getFHRTo_XPx(31, i - 1) - this.x3 + this.x4 + (float)this.dp2px(4.0F)) > (double)this.startX) {
                    this.canvas.drawCircle(fhrp.x - this.x3 + this.x4, fhrp.ySpo2, 5.0F, this.oneP);
                }
            }

        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        this.pause = false;
        // pause is cleared even when touches are disabled, so any touch still triggers a redraw.
        if (!this.canTouch) {
            return false;
        } else {
            switch(event.getAction()) {
                case 0:
                    // Anchor in content coordinates: the screen x plus the current net scroll.
                    this.x1 = event.getX() + this.x3 - this.x4;
                    // Long.MAX_VALUE keeps FHRThread's elapsed-time test negative, so no
                    // auto-return happens while the finger is down.
                    this.touchUpTime = Long.MAX_VALUE;
                    if (this.onMonitorTouchListener != null) {
                        this.onMonitorTouchListener.isTouchDown();
                    }
                    break;
                case 1:
                    this.touchUpTime = System.currentTimeMillis();
                    // Releasing after scrolling before the first sample resets every offset.
                    if (this.x3 - this.x4 < 0.0F) {
                        this.initial();
                    }

                    if (this.onMonitorTouchListener != null) {
                        this.onMonitorTouchListener.isTouchUp();
                    }
                    break;
                case 2:
                    this.x2 = event.getX();
                    float dx;
                    // Dragging left sets x3, but only while the drag stays within the recorded
                    // data plus one view width.
                    if (this.x1 > this.x2) {
                        if (this.pointList.size() > 0) {
                            dx = this.x1 - this.x2;
                            // Content width of the recorded points; 300 samples at 159 px/cm give
                            // 1590 px.
                            double maxX = (double)this.pointList.size() * this.per_cm_of_px / 30.0D;
                            if ((double)dx < maxX && (double)this.x1 < maxX + (double)this.getWidth() - (double)this.startX) {
                                this.x3 = this.x1 - this.x2;
                            }
                        }
                    } else if (this.x3 - this.x4 > 0.0F) {
                        // Dragging right applies only once the view has been scrolled left.
                        this.x4 = this.x2 - this.x1;
                    }
            }

            // Every event is consumed while touches are allowed.
            return true;
        }
    }

    public void initial() {
        this.pause = false;
        // Zeroing all four offsets shows the chart from its first sample.
        this.x4 = this.x3 = this.x2 = this.x1 = 0.0F;
    }

    public void setHistoryMode(boolean b) {
        this.isHistoryMode = b;
    }

    public void setConnect(boolean b) {
        this.isConnect = b;
    }

    public void addFHR(BoForBabyData fhr) {
        synchronized (this.fhrBuff) {
            // addFirst keeps the newest sample at the head, where FHRThread reads it.
            this.fhrBuff.addFirst(fhr);
        }
    }

    /**
     * Maps an SpO2 or pulse value linearly within the tick interval that holds it. Example with
     * ticks at startY + 60 and + 130: 130 lies in (120, 140], so y = (startY + 130) - 70 / 20 × 10
     * = startY + 95. Values of 200 or more clamp to the top tick and 0 or less to the bottom.
     */
    private float getFHRTo_YPx_Spo2Pr(int val) {
        float maxPx = this.yScalePX[7];
        float distance;
        if (val >= 200) {
            maxPx = this.yScalePX[0];
        } else if ((float)val <= 0.0F) {
            maxPx = this.yScalePX[7];
        } else {
            if (val > 150) {
                distance = this.yScalePX[1] - this.yScalePX[0];
                maxPx = this.yScalePX[1] - distance / (float)(200 - 150) * (float)(val - 150);
            } else if (val > 140) {
                distance = this.yScalePX[2] - this.yScalePX[1];
                maxPx = this.yScalePX[2] - distance / (float)(150 - 140) * (float)(val - 140);
            } else if (val > 120) {
                distance = this.yScalePX[3] - this.yScalePX[2];
                maxPx = this.yScalePX[3] - distance / (float)(140 - 120) * (float)(val - 120);
            } else if (val > 100) {
                distance = this.yScalePX[4] - this.yScalePX[3];
                maxPx = this.yScalePX[4] - distance / (float)(120 - 100) * (float)(val - 100);
            } else if (val > 90) {
                distance = this.yScalePX[5] - this.yScalePX[4];
                maxPx = this.yScalePX[5] - distance / (float)(100 - 90) * (float)(val - 90);
            } else if (val > 30) {
                distance = this.yScalePX[6] - this.yScalePX[5];
                maxPx = this.yScalePX[6] - distance / (float)(90 - 30) * (float)(val - 30);
            } else {
                distance = this.yScalePX[7] - this.yScalePX[6];
                maxPx = this.yScalePX[7] - distance / (float)(30 - 0) * (float) val;
            }

            // Before yScalePX is filled every tick is 0, so this returns the bottom tick, also 0.
            if (maxPx <= 0.0F) {
                maxPx = this.yScalePX[7];
            }
        }

        return maxPx;
    }

    /**
     * PI uses only the lowest interval: 0 maps to the bottom tick, 30 or more to the 30 tick, and
     * 15 to halfway between them.
     */
    private float getFHRTo_YPx_Pi(float val) {
        float maxPx = this.yScalePX[7];
        float distance;
        if ((double)val >= 30.0D) {
            maxPx = this.yScalePX[6];
        } else if ((double)val <= 0.0D) {
            maxPx = this.yScalePX[7];
        } else {
            distance = this.yScalePX[7] - this.yScalePX[6];
            maxPx = this.yScalePX[7] - distance / (float)(30 - 0) * val;
        }

        return maxPx;
    }

    /**
     * Each index advances per_cm_of_px / 30 px; with 159 px/cm, index 60 lands about 318 px right
     * of the axis, plus 318 more in history mode. A value of 30 or less returns 0.
     */
    private float getFHRTo_XPx(int fhr, int index) {
        float xPx = 0.0F;
        if (fhr > 30) {
            if (this.isHistory) {
                xPx = (float)((double)this.startX + this.per_cm_of_px * 2.0D + (double)index * this.per_cm_of_px / 30.0D);
            } else {
                xPx = (float)((double)this.startX + (double)index * this.per_cm_of_px / 30.0D);
            }
        }

        return xPx;
    }

    /**
     * Rebuilds the auto-scroll from scratch; at index 300, (300 + 180) / 120 = 4, so x3 becomes 4
     * cm × 2 = 8 cm, matching the two 4 cm steps FHRThread made at 180 and 300.
     */
    private void moveToNow() {
        this.initial();
        if (this.getFHRIndex() > 180) {
            int multi = (this.getFHRIndex() + 180) / 120;
            this.x3 = (float)((double)this.x3 + this.per_cm_of_px * 4.0D * (double)(multi - 2));
        }
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /**
     * Starts a HistoryThread that polls while isHistory stays true; closeHistoryMode ends it.
     */
    public void startHistoryMode() {
        this.isHistory = true;
        (new HistoryThread()).start();
    }

    /**
     * Ends the history poll, both live loops and the executor, then pauses drawing and marks the
     * device disconnected.
     */
    public void stopDraw() {
        this.closeHistoryMode();
        this.isRunning = false;
        this.monitorThread.shutdown();
        this.pause = true;
        this.isConnect = false;
    }

    public void closeHistoryMode() {
        this.isHistory = false;
    }

    /**
     * Stops only the live loops and the executor; pause and the connection flag are left as they
     * are.
     */
    public void closeRunningMode() {
        this.isRunning = false;
        this.monitorThread.shutdown();
    }

    /**
     * Inverse of HistoryThread's mapping: index 10 at 159 px/cm gives x3 = 53 px, which rounds
     * back to 10.
     */
    public void setIndex(int index) {
        this.x4 = 0.0F;
        this.x3 = (float)((double)index * this.per_cm_of_px / 30.0D);
        this.pause = false;
    }

    /**
     * Empties all three collections and the scroll; the draw thread is left running.
     */
    public void clear() {
        this.pointList.clear();
        this.fhrDataList.clear();
        synchronized (this.fhrBuff) {
            this.fhrBuff.clear();
        }
        this.x4 = this.x3 = this.x2 = this.x1 = 0.0F;
    }

    public int dp2px(float dpVal) {
        // Scales by the display density and rounds to the nearest pixel.
        return (int)(dpVal * this.getContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Every 50 ms while history mode is on and drawing is not paused, it reports to the listener
     * the sample at the current scroll position.
     */
    private class HistoryThread extends Thread {
        private HistoryThread() {
        }

        public void run() {
            try {
                sleep(INIT_TIME);

                while(BoForBabyMonitorView.this.isHistory) {
                    sleep(50L);
                    if (!BoForBabyMonitorView.this.pause && BoForBabyMonitorView.this.fhrListener != null) {
                        // map the current scroll offset to a data index
                        final int index = (int)Math.round((BoForBabyMonitorView.this.x3 - BoForBabyMonitorView.this.x4) / (BoForBabyMonitorView.this.per_cm_of_px / 30.0D));
                        // Index 0 and indexes past the data are skipped, so the listener only gets
                        // existing samples.
                        if (index > 0 && index <= BoForBabyMonitorView.this.fhrDataList.size()) {
                            final BoForBabyData fhr = BoForBabyMonitorView.this.fhrDataList.get(index - 1);
                            BoForBabyMonitorView.this.post(new Runnable() {
                                public void run() {
                                    BoForBabyMonitorView.this.fhrListener.getFHR(index, fhr);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Logged whenever the loop ends, whether isHistory cleared or an exception stopped it.
            BleLog.e(TAG, "HistoryThread");
        }
    }

    /**
     * Redraws continually while isRunning is true, idling in 20 ms steps while paused.
     */
    private class MonitorTH extends Thread {
        private MonitorTH() {
        }

        public void run() {
            try {
                sleep(INIT_TIME);

                while(BoForBabyMonitorView.this.isRunning) {
                    if (BoForBabyMonitorView.this.pause) {
                        sleep(20L);
                    } else {
                        BoForBabyMonitorView.this.drawSelf();
                        if (!BoForBabyMonitorView.this.isHistory) {
                            // In live mode a frame drawn while disconnected pauses further drawing
                            // until something clears pause again.
                            BoForBabyMonitorView.this.pause = !BoForBabyMonitorView.this.isConnect;
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
    }
}
