/*
 * Static log wrapper that routes all output through one switch. String.valueOf makes a null
 * message log as the text null; the switch is a plain static field, so changes made on one thread
 * are not guaranteed visible on another at once.
 */
package com.fh.util;

import android.util.Log;

/**
 * Log wrapper over android.util.Log; openOrCloseDebug switches all output on or off.
 */
public class Dbug {
    private static boolean isDebug = true;

    public static void openOrCloseDebug(boolean open) {
        isDebug = open;
    }

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }
}
