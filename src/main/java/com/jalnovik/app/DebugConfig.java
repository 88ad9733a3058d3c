package com.jalnovik.app;

import com.jalnovik.utils.log.QZLog;

/**
 * Switches for debug builds.
 */
public class DebugConfig {
    /** Whether messages meant for developers are shown on screen. */
    public static boolean showDevMessages = QZLog.isDebug();
}
