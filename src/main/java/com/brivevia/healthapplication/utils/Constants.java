/*
 * Persists a first-launch flag in private shared preferences; both methods must keep the same file
 * name and key to see each other's value.
 */
package com.brivevia.healthapplication.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Constants {


    public static void saveFlagIfFirstTimeLaunch(Context context, boolean isFirstFlag) {
        SharedPreferences preferences = context.getSharedPreferences("briveVia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("iFFirst", isFirstFlag);
        editor.apply();
    }

    public static boolean getFlagIfFirstTimeLaunch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("briveVia", Context.MODE_PRIVATE);
        // Returns true until a value has been saved, so a fresh install counts as a first launch.
        return preferences.getBoolean("iFFirst", true);
    }


}
