package com.jalnovik.component.checkapp;

/**
 * Checks the extra libraries that some features load on demand.
 */
public class ExtraLibStatusCheck {
    /** Whether the library the WeChat share needs is loaded. */
    public static boolean isWechatLibReady() {
        // the WeChat share is a plain intent to the WeChat app here: it needs no extra library
        return true;
    }
}
