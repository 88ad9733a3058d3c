/*
 * Decodes image bytes at a power-of-two reduction. A bounds-only pass reads the size, then
 * inSampleSize doubles as long as halving again still leaves both sides at least the target.
 */
package com.jalnovik.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {
    /** Decodes an image, halving it while it stays at least width x height. */
    public static Bitmap decodeSampled(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        // For a 4000x3000 image and a 1000x700 target the size goes 1, 2, 4 and stops because
        // 4000/8 is under 1000, decoding about 1000x750.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
