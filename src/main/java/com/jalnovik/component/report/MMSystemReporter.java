package com.jalnovik.component.report;

import com.jalnovik.utils.log.QZLog;

/**
 * Reports a command's result code; the report server is not part of this app, so each report
 * becomes a log line.
 */
public class MMSystemReporter {
    private static final String TAG = "MMSystemReporter";

    /**
     * Logs the command, code and detail at info level, and nothing is sent anywhere.
     */
    public static void report(String command, int resultCode, String detail) {
        QZLog.i(TAG, "report " + command + " code=" + resultCode + " detail=" + detail);
    }
}
