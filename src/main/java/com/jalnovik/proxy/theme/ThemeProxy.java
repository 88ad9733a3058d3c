package com.jalnovik.proxy.theme;

import android.content.res.Configuration;

import com.jalnovik.app.Qzone;

/**
 * The app's theme.
 */
public class ThemeProxy {
    public static final ThemeProxy a = new ThemeProxy();

    public ThemeProxy getServiceInterface() {
        return this;
    }

    /** Whether the night theme is on. */
    public boolean a() {
        return (Qzone.a().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
