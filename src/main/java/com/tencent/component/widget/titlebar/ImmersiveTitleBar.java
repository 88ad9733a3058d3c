package com.tencent.component.widget.titlebar;

import android.app.Activity;
import android.view.View;

public class ImmersiveTitleBar {
    /** Dark status bar icons (for a light title bar) when dark, light ones when not. */
    public static void setStatusBarDarkMode(boolean dark, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Reads the current flags first, so only the light-status-bar bit changes and other system
        // UI flags keep their values.
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
