package com.jalnovik.component.checkapp;

/**
 * Remembers whether the server has accepted this app (any reply with WNS code 0 says so).
 */
public class CheckAppValid {
    /**
     * It is volatile so that a value set on a reply thread is seen by other threads.
     */
    private static volatile boolean sAppValid;

    public static void setAppValid(boolean valid) {
        sAppValid = valid;
    }
}
