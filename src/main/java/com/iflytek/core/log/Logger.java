/*
 * Sends log calls to android.util.Log. Debug logs depend on one static flag that every caller
 * shares, while error logs always print. The instance that init returns only lets callers chain
 * debug(boolean).
 */
package com.iflytek.core.log;

import android.content.Context;
import android.util.Log;

/**
 * 日志工具：debug(false) 时只输出错误日志
 */
public final class Logger {

    private static final Logger sInstance = new Logger();

    private static boolean sDebug = true;

    private Logger() {
    }

    /**
     * The context is ignored, and every call returns the same instance.
     */
    public static Logger init(Context context) {
        return sInstance;
    }

    public Logger debug(boolean debug) {
        sDebug = debug;
        return this;
    }

    /**
     * Reads the flag on each call, so a later debug(false) silences every call made after it.
     */
    public static void d(String tag, String msg) {
        d(tag, msg, sDebug);
    }

    /**
     * 第三个参数决定这条日志是否输出
     */
    public static void d(String tag, String msg, boolean show) {
        if (show) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
