/*
 * A single shared loader shows images in views from an in-memory LRU cache keyed by the exact url
 * string. On a miss, it reads the whole source on one background thread named "ImageLoader" and
 * decodes it sampled to screen size. It caches the result and sets it on the view from the main
 * thread. Calling clear makes the next load read the source again.
 */
package com.tencent.component.media.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.jalnovik.utils.ImageUtil;
import com.tencent.component.utils.LogUtil;
import com.tencent.component.utils.handler.BaseHandler;
import com.tencent.component.utils.handler.HandlerThreadFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from URLs or file paths into views, keeping the decoded ones in memory.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static ImageLoader sInstance;
    private final Context context;
    /**
     * The budget is counted in bitmap bytes, not entries. For example, 1080x1920 at 4 bytes per
     * pixel is 8,294,400 of the 8,388,608 bytes.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            // Holding the application context keeps the singleton from pinning the caller's
            // activity.
            sInstance = new ImageLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Shows the image at url (a URL, or a file path) in the view once it is loaded. */
    public void loadImage(final String url, final ImageView view) {
        Bitmap cached = cache.get(url);
        if (cached != null) {
            // A cache hit is set on the calling thread straight away.
            view.setImageBitmap(cached);
            return;
        }
        // All misses share one handler thread, so loads run one at a time in posting order. Two
        // misses for the same url both read the source.
        HandlerThreadFactory.getHandler(TAG).post(new Runnable() {
            public void run() {
                try (InputStream in = url.contains("://") ? new URL(url).openStream() : new FileInputStream(url)) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1;) {
                        data.write(buffer, 0, n);
                    }
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    final Bitmap bitmap = ImageUtil.decodeSampled(data.toByteArray(), metrics.widthPixels, metrics.heightPixels);
                    // If decoding fails, nothing is cached and the view keeps whatever it showed.
                    if (bitmap != null) {
                        cache.put(url, bitmap);
                        // The view is updated from the main looper, not from the loader thread.
                        new BaseHandler().post(new Runnable() {
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    LogUtil.w(TAG, "cannot load " + url + ": " + e);
                }
            }
        });
    }

    /** Forgets the image kept for url (the file there has changed). */
    public void clear(String url) {
        cache.remove(url);
    }
}
