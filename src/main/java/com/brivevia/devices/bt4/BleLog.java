package com.brivevia.devices.bt4;

import android.util.Log;

/**
 * 日志类
 */

public final class BleLog {

    /**
     * 打印标志
     */
    public static boolean isPrint = false;

    /**
     * 默认打印标签
     */
    private static String defaultTag = BleLog.class.getSimpleName();

    /**
     * 打印调试信息
     *
     * @param msg 信息
     */
    public static void d(String msg) {
        // Nothing is printed while isPrint is false, which is the default. Every method here uses
        // the same check, and a null message is dropped.
        if (isPrint && msg != null)
            Log.d(defaultTag, msg);
    }

    /**
     * 打印调试信息
     *
     * @param tag 标签
     * @param msg 信息
     */
    public static void d(String tag, String msg) {
        if (isPrint && msg != null)
            Log.d(tag, msg);
    }

    /**
     * 打印普通信息
     *
     * @param msg 信息
     */
    public static void i(String msg) {
        if (isPrint && msg != null)
            Log.i(defaultTag, msg);
    }

    /**
     * 打印普通信息
     *
     * @param tag 标签
     * @param msg 信息
     */
    public static void i(String tag, String msg) {
        if (isPrint && msg != null)
            Log.i(tag, msg);
    }

    /**
     * 打印警告信息
     *
     * @param msg 信息
     */
    public static void w(String msg) {
        if (isPrint && msg != null)
            Log.w(defaultTag, msg);
    }

    /**
     * 打印警告信息
     *
     * @param tag 标签
     * @param msg 信息
     */
    public static void w(String tag, String msg) {
        if (isPrint && msg != null)
            Log.w(tag, msg);
    }

    /**
     * 打印错误信息
     *
     * @param msg 描述
     */
    public static void e(String msg) {
        if (isPrint && msg != null)
            Log.e(defaultTag, msg);
    }

    /**
     * 打印错误信息
     *
     * @param tag 标签
     * @param msg 描述
     */
    public static void e(String tag, String msg) {
        // All connection and notify errors from the device classes go through here. They stay
        // silent unless isPrint is set to true.
        if (isPrint && msg != null)
            Log.e(tag, msg);
    }

}
