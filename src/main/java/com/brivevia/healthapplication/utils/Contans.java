package com.brivevia.healthapplication.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class Contans {

    /**
     * Resolved once when the class loads. BASE_PATH and PATH_DB are built from it at that moment,
     * so changing BASE_ROOT later does not update them.
     */
    public static String BASE_ROOT = Environment.getExternalStorageDirectory().getPath();
    public static String BASE_PATH = BASE_ROOT + "/x811";
    public static String PATH_DB = BASE_PATH + "/test.db";

    public static  void saveFlagIfFirstTimeLaunch(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences("briveVia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("iFFirst", flag);
        editor.apply();
    }

    public static  boolean getFlagIfFirstTimeLaunch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("briveVia", Context.MODE_PRIVATE);
        // Defaults to true when the key was never written, so a fresh install counts as a first
        // launch until false is saved.
        return preferences.getBoolean("iFFirst", true);
    }

    /**
     * The setting that points the app's servers at one address, such as the backend stand-in
     * (stubs/com/brivevia/backend/BackendStandIn) on this machine: system property healthapp.server,
     * or assigned. Unset (null), every address keeps its own default.
     */
    public static String SERVER_URL = System.getProperty("healthapp.server");

    public static  String getUrl() {
        return getUrl("https://api.example");
    }

    /** The server setting when set, else the given address. */
    public static String getUrl(String given) {
        return SERVER_URL != null ? SERVER_URL : given;
    }
}
