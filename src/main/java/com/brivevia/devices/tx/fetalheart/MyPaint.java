package com.brivevia.devices.tx.fetalheart;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Paints shared by the monitor charts: the base line that marks a replay's start, and the fill of
 * the normal-range bands.
 */
public class MyPaint {

    public static Paint getBaseLine() {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3.0F);
        paint.setAntiAlias(true);
        return paint;
    }

    public static Paint getSafeFHRPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.argb(60, 0, 200, 0));
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }
}
