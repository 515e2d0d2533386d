/*
 * Stand-in for the push SDK's log (named as PushManager names it): debug levels only when enabled.
 */
package com.iflytek.pushclient.b;

import android.util.Log;

public class l {

    private static boolean sDebug = false;

    public static void a(boolean debug) {
        sDebug = debug;
    }

    public static void a(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }

    public static void b(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, msg);
        }
    }

    public static void b(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void c(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void f(String tag, String msg) {
        Log.w(tag, msg);
    }
}
