/*
 * Plots incoming samples as a sweeping waveform. collectingData(int) turns each accepted sample
 * into a screen y with converY and queues it, and the first sample starts a background thread.
 * About every 35 ms that thread moves mDrawCount queued values into the ring buffer mDrawData and
 * requests a redraw; onDraw then strokes a path through the buffer and draws a vertical line at
 * the newest slot. onSizeChanged must run before samples arrive, because it allocates mDrawData
 * with one slot per sXoffset pixels and sets mBaseLine; stopThread ends the loop and clears the
 * queue and buffer.
 */
package com.brivevia.healthapplication.bo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.brivevia.devices.bt4.BleLog;

import java.util.LinkedList;

public class BoView extends View{

    private static final String TAG = "BoView2";
    Paint mPaint;
    Path mPath;
    /**
     * Slot last written in mDrawData; it is -1 before any write, so the first advance lands on
     * slot 0.
     */
    int  index;

    int mWidth;
    int mHeight;

    int[] mDrawData;
    boolean isRunning;
    /*待绘制的数据队列*/
    LinkedList<Integer> mCollectedData = new LinkedList<>();

    /*相邻两点的横向间距*/
    final int sXoffset = 1;
    /*每次绘制线条的数量*/
    int mDrawCount = 2;
    /*用于判断是否画满一屏，true表示满屏，false未满一屏*/
    boolean mIsFull = false;

    int mSleepTime = 30;
    /*最大值*/
    int mMaxValue = 1000;
    /*竖线颜色*/
    String mBgColor = "#FFFFFF";
    /*基准线的位置*/
    int mBaseLine;

    public BoView(Context context) {
        this(context, null);
    }

    public BoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        if (!isRunning) return;//没开始运行，不用绘制
        mPaint.setColor(0xffff0000);
        mPaint.setStrokeWidth(5);
        mPath.reset();

        mPath.moveTo(0, mDrawData[0]);
        // Before the first wrap only slots 0..index hold data; after it the whole buffer is drawn,
        // so older points right of the line stay until overwritten.
        if (mIsFull) {//填满一屏的情况
                for (int i = 0; i < mDrawData.length; i++) {
                    mPath.lineTo(i * sXoffset, mDrawData[i]);
                }
        } else {//未满一屏的情况
            for (int i = 0; i <= index; i++) {
                mPath.lineTo(i * sXoffset, mDrawData[i]);
            }
        }
        canvas.drawPath(mPath, mPaint);
        //画竖线
        mPaint.setColor(Color.parseColor(mBgColor));
        mPaint.setStrokeWidth(6);
        canvas.drawLine(index * sXoffset, 0, index * sXoffset, mHeight, mPaint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        BleLog.e(TAG, "onSizeChanged: mWidth: " + w + "  mHeight: " + h);
        mWidth = w;
        mHeight = h;
        isRunning = false;
        mIsFull = false;
        index = -1;
        // With sXoffset 1, a 720-pixel-wide view gets 720 slots, one point per pixel.
        mDrawData = new int[mWidth / sXoffset];//创建绘制数据
        for (int i = 0; i < mDrawData.length; i++) {
            mDrawData[i] = 0;//初始数据
        }
        mBaseLine = mHeight / 2;
    }

    private void  startThread(){
        if (!isRunning){
            isRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRunning) {
                        // Waits until more than mDrawCount values are queued, so with mDrawCount 2
                        // a batch starts only once three are waiting.
                        if (mCollectedData.size() > mDrawCount) {

                            // Polling runs under the same lock that collectingData(int) holds
                            // while adding.
                            synchronized (BoView.this){
                                collectingData();
                            }

                        }
                        SystemClock.sleep(35);
                    }
                }
            }).start();
        }
    }
    public void stopThread(){
        isRunning = false;
        mIsFull = false;
        index = -1;
        mCollectedData.clear();
        if (mDrawData != null){
            for (int i = 0; i < mDrawData.length; i++) {
                mDrawData[i] = 0;//初始数据
            }
        }
    }

    /*将原始数据转换为纵坐标*/
    private int converY(int y){
        // Example: height 400 gives mBaseLine 200, and a raw 30 maps to 200 + 40 - 30 = 210, so
        // larger values plot higher on screen.
        return mBaseLine + 40 - y;
    }

    private void collectingData(){
        try {
            for (int i = 0; i < mDrawCount; i++) {
                // Wraps to slot 0 after the last slot; with 5 slots, index goes 3, 4, 0 and the
                // sweep overwrites from the left.
                index = (index + 1)%mDrawData.length;
                if (!mCollectedData.isEmpty()){
                    int y = mCollectedData.poll();//取数据，并移除。poll在空时，返回null；而remove在空时，操作异常
                    mDrawData[index] = y;
                }else {
                    // An empty queue writes mBaseLine, so the sweep still advances.
                    mDrawData[index] = mBaseLine;
                }
                if (index == (mDrawData.length - 1)) {
                    mIsFull = true;
                }
            }
            postInvalidate();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void collectingData(int y){
        // Values of mMaxValue or more are dropped and do not start the thread.
        if (y < mMaxValue){
            synchronized (this) {
                mCollectedData.add(converY(y));
            }
            startThread();
        }

    }
}
