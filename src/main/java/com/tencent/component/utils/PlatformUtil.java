package com.tencent.component.utils;

import android.os.Build;

public class PlatformUtil {
    /** The Android API level. */
    public static int version() {
        // Compare with the Build.VERSION_CODES constants before using newer APIs.
        return Build.VERSION.SDK_INT;
    }
}
