/*
 * Forwards each call unchanged to the android.util.Log method of the same level, adding no
 * formatting of its own.
 */
package com.tencent.component.app.diskcleanup;

import android.util.Log;

/**
 * The disk cleanup's log over logcat.
 */
public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * The throwable's stack trace is printed after the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
