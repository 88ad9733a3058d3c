package com.qzone.proxy.feedcomponent.debug;

import android.os.SystemClock;

import com.jalnovik.utils.log.QZLog;

/**
 * Logs timing marks: a start mark, then each later mark with the milliseconds since it.
 */
public class TimePrinter {
    private static final String TAG = "TimePrinter";
    /**
     * Volatile so a mark printed on any thread measures from the latest start mark.
     */
    private static volatile long sStartTime;

    public static void print(boolean start, String msg) {
        long now = SystemClock.elapsedRealtime();
        if (start) {
            sStartTime = now;
            QZLog.i(TAG, msg);
        } else {
            // Before any start mark sStartTime is still 0, so this counts from boot.
            QZLog.i(TAG, msg + " +" + (now - sStartTime) + "ms");
        }
    }
}
