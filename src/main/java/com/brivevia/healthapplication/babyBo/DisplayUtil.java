package com.brivevia.healthapplication.babyBo;

import android.content.Context;

/**
 * The screen's size in pixels, for sizing dialogs.
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
