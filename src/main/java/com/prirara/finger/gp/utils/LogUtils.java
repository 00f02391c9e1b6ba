package com.prirara.finger.gp.utils;

import android.util.Log;

/**
 * App-wide logging under one tag. The short and long names log at the same level, e.g. d and
 * debug, e and error.
 */
public final class LogUtils {

    public static final String TAG = "MagicFinger";

    private LogUtils() {
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        e(msg);
    }
}
