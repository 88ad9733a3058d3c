package com.jalnovik.proxy.splash;

import com.jalnovik.utils.log.QZLog;

/**
 * Counts the app's started activities: none started means the app is in the background.
 */
public class SplashProxy {
    private static final String TAG = "SplashProxy";
    public static final SplashProxy INSTANCE = new SplashProxy();
    /**
     * Zero means no activity is started. Each start needs a matching stop, and nothing keeps the
     * count from going below zero.
     */
    private int started;

    public SplashProxy getServiceInterface() {
        return this;
    }

    /** An activity started. */
    public synchronized void onActivityStarted() {
        started++;
    }

    /** An activity stopped. */
    public synchronized void onActivityStopped() {
        started--;
    }

    /** An activity resumed. */
    public synchronized void onActivityResumed() {
        QZLog.i(TAG, "resumed; started activities: " + started);
    }
}
