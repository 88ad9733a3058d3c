package com.tencent.component.biz.common.offline;

import android.util.Log;

/**
 * The offline module's log over logcat; the int argument is the report level and is not used here.
 */
public class QLog {
    /**
     * True only when the "QLog" tag is loggable at DEBUG, whatever tag a caller logs under.
     */
    public static boolean isColorLevel() {
        return Log.isLoggable("QLog", Log.DEBUG);
    }

    public static void d(String tag, int level, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, int level, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, int level, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
