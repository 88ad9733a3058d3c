/*
 * Sends each message both to the platform Log at the matching level and to WnsTracer with a
 * one-letter level mark. The two shorter e overloads funnel into e(tag, msg, tr), and isDebug
 * returns true in every case.
 */
package com.jalnovik.utils.log;

import android.util.Log;

import com.tencent.wns.debug.WnsTracer;

/**
 * The app's log: each line goes to logcat and to the WNS trace file that the page reads with
 * openLog.
 */
public class QZLog {
    private static final String TAG = "QZLog";

    public static boolean isDebug() {
        return true;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        WnsTracer.log('V', tag, msg, null);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        WnsTracer.log('D', tag, msg, null);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        WnsTracer.log('I', tag, msg, null);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        WnsTracer.log('W', tag, msg, null);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(Throwable tr) {
        // A bare throwable is logged under this class's TAG with an empty message.
        e(TAG, "", tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        WnsTracer.log('E', tag, msg, tr);
    }
}
