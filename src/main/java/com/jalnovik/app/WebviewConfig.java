package com.jalnovik.app;

import com.tencent.component.utils.preference.PreferenceManager;

/**
 * What the app remembers about its web view between runs.
 */
public class WebviewConfig {
    /** Records whether the web view last failed to load a page. */
    public static void setReceivedError(boolean receivedError) {
        // The flag is kept under "webview_received_error", and apply() saves it to disk in the
        // background.
        PreferenceManager.getDefaultGlobalPreference(Qzone.getContext()).edit()
                .putBoolean("webview_received_error", receivedError).apply();
    }
}
