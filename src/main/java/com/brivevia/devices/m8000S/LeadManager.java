package com.brivevia.devices.m8000S;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The leads of a wave view, in the order they are added (I, II, III, aVR, aVL, aVF, V1..V6).
 * Each Lead keeps, in a sweep buffer, as many samples as its Rect width holds at the paper speed
 * (see setPxPerMm) and draws them as a path in that Rect, step pixels apart. rangeLen is the
 * sample span that one lead height shows.
 */
public class LeadManager {
    private Context mContext;
    public ArrayList<Lead> mLeads = new ArrayList<Lead>();
    private int mRangeLen = 1;
    private float mStep = 1;
    /** mm/s of WaveScreenAdaptation's SPEED_050..SPEED_500, indexed by ecgSpeedMode. */
    private static final float[] SPEED_MM_S = {5f, 10f, 12.5f, 25f, 50f};

    public LeadManager(Context context) {
        mContext = context;
    }

    public synchronized void setRangeLen(int rangeLen) {
        mRangeLen = Math.max(rangeLen, 1);
    }

    /**
     * Grid of pxPerMm pixels per mm at WaveScreenAdaptation.ecgSpeedMode: the 500 samples/s lie
     * pxPerMm × mm/s ÷ 500 pixels apart (about 0.3 at 6 px/mm and 25 mm/s). Leads added later
     * take this step.
     */
    public synchronized void setPxPerMm(float pxPerMm) {
        mStep = pxPerMm * SPEED_MM_S[WaveScreenAdaptation.ecgSpeedMode] / 500;
    }

    public synchronized void addLead(Lead lead) {
        lead.setStep(mStep);
        mLeads.add(lead);
    }

    /**
     * Slot i of the wave goes to the i-th lead; cleared slots (Integer.MAX_VALUE) are skipped.
     */
    public synchronized void addEcgData(ECGWaveData data) {
        int[] wave = data.getEcgWave();
        for (int i = 0; i < mLeads.size() && i < wave.length; i++) {
            mLeads.get(i).addSample(wave[i]);
        }
    }

    public synchronized void calcPath() {
        for (Lead lead : mLeads) {
            lead.calcPath(mRangeLen);
        }
    }

    public synchronized void drawEcgPath(Canvas canvas, Paint paint) {
        for (Lead lead : mLeads) {
            canvas.drawPath(lead.mPath, paint);
        }
    }

    public synchronized void clearEcgData() {
        for (Lead lead : mLeads) {
            lead.clear();
        }
    }

    public synchronized void clearLead() {
        mLeads.clear();
    }

    public static class Lead {
        public final Rect mRect;
        public final Path mPath = new Path();
        private int[] mSamples;
        private float mStep;
        private int mPos = 0;

        public Lead(Rect rect) {
            mRect = rect;
            setStep(1);
        }

        /** Sizes the buffer to the samples that fit the Rect width step pixels apart, cleared. */
        void setStep(float step) {
            mStep = step;
            mSamples = new int[Math.max((int) (mRect.width() / step), 1)];
            clear();
        }

        void addSample(int value) {
            if (value == Integer.MAX_VALUE) {
                return;
            }
            mSamples[mPos] = value;
            mPos = (mPos + 1) % mSamples.length;
        }

        void clear() {
            Arrays.fill(mSamples, Integer.MAX_VALUE);
            mPos = 0;
        }

        /**
         * Sample x sits at mRect.left + x × step and value v at the middle of the Rect plus v
         * scaled to the Rect height, kept inside the Rect. The line breaks at the sweep position,
         * between the newest and the oldest sample.
         */
        void calcPath(int rangeLen) {
            mPath.reset();
            float middle = mRect.exactCenterY();
            float scale = (float) mRect.height() / rangeLen;
            boolean penDown = false;
            for (int x = 0; x < mSamples.length; x++) {
                if (mSamples[x] == Integer.MAX_VALUE || x == mPos) {
                    penDown = false;
                    continue;
                }
                float y = Math.max(mRect.top, Math.min(mRect.bottom, middle + mSamples[x] * scale));
                if (penDown) {
                    mPath.lineTo(mRect.left + x * mStep, y);
                } else {
                    mPath.moveTo(mRect.left + x * mStep, y);
                    penDown = true;
                }
            }
        }
    }
}
