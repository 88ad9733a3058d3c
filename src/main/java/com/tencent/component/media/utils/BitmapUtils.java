/*
 * Gives each caller a fresh BitmapFactory.Options, so no two decodes share settings.
 */
package com.tencent.component.media.utils;

import android.graphics.BitmapFactory;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {
    public static BitmapFactory.Options getOptions() {
        return new BitmapFactory.Options();
    }
}
