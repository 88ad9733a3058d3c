package com.jalnovik.utils;

import com.tencent.smtt.sdk.WebView;

/**
 * Safe to call on any web view; it does nothing.
 */
public class Reflection {
    /** Ends the looper that a destroyed web view ran its callbacks on. */
    public static void shutdownWebViewCallbackProxyLooper(WebView webView) {
        // only the WebKit web view of Android 4.3 and before had such a looper; the platform web view
        // that the X5 stand-in wraps (minSdk 21) has none, so there is nothing to end
    }
}
