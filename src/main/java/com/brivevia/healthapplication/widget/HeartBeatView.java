/*
 * Draws a fixed pulse shape scaled to the view, stroked in one colour. It runs along the mid-line,
 * rises to 10% of the height, drops to 90%, then returns to the mid-line and runs flat to the
 * right edge.
 */
package com.brivevia.healthapplication.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small heartbeat trace beside the SpO2 reading: one beat of a pulse line across the view.
 */
public class HeartBeatView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path beat = new Path();

    public HeartBeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(0xFFD66969);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The path is reused, so it is cleared before each draw. Points are fractions of the
        // width, so on a 200-wide view the peak sits at x 90 and the trough at x 110.
        beat.reset();
        beat.moveTo(0, h / 2);
        beat.lineTo(w * 0.35f, h / 2);
        beat.lineTo(w * 0.45f, h * 0.1f);
        beat.lineTo(w * 0.55f, h * 0.9f);
        beat.lineTo(w * 0.65f, h / 2);
        beat.lineTo(w, h / 2);
        canvas.drawPath(beat, paint);
    }
}
