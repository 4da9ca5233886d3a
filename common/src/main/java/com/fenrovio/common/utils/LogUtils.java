/*
 * Writes the app's log lines to android.util.Log under one tag. Until init is called every level
 * is written; init sets the tag to the package name and switches the debug and log levels on or
 * off, while errors are always written.
 */
package com.fenrovio.common.utils;

import android.content.Context;
import android.util.Log;

public class LogUtils {

    private static String tag = "LogUtils";
    private static boolean debugEnabled = true;
    private static boolean logEnabled = true;

    /**
     * 初始化日志
     *
     * @param debugEnabled 是否输出debug日志
     * @param logEnabled   是否输出log日志
     */
    public static void init(Context context, boolean debugEnabled, boolean logEnabled) {
        tag = context.getPackageName();
        LogUtils.debugEnabled = debugEnabled;
        LogUtils.logEnabled = logEnabled;
    }

    public static void debug(String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, "" + msg);
        }
    }

    public static void log(String msg) {
        if (logEnabled) {
            Log.i(tag, "" + msg);
        }
    }

    public static void error(String msg) {
        Log.e(tag, "" + msg);
    }

    public static void logError(Throwable t) {
        Log.e(tag, "" + t.getMessage(), t);
    }
}
