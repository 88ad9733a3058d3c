package com.jalnovik.component.wns.suicide;

import android.os.Process;

import com.jalnovik.utils.log.QZLog;

/**
 * Ends the app's process, e.g. after too many failed logins.
 */
public class SuicideAgent {
    private static final String TAG = "SuicideAgent";
    private static final SuicideAgent sInstance = new SuicideAgent();

    public static SuicideAgent getInstance() {
        return sInstance;
    }

    /**
     * The pid is logged first because killProcess on our own pid ends the process and nothing
     * after it runs.
     */
    public void excute() {
        QZLog.w(TAG, "kill process " + Process.myPid());
        Process.killProcess(Process.myPid());
    }
}
