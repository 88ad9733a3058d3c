/*
 * Tells whether night mode is on from the application context's current configuration.
 */
package com.jalnovik.proxy.theme;

import android.content.res.Configuration;

import com.jalnovik.app.Qzone;

/**
 * The app's theme.
 */
public class ThemeProxy {
    public static final ThemeProxy INSTANCE = new ThemeProxy();

    public ThemeProxy getServiceInterface() {
        return this;
    }

    /** Whether the night theme is on. */
    public boolean isNightMode() {
        // Only the night bits of uiMode are compared, so its other bits don't change the result.
        return (Qzone.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
