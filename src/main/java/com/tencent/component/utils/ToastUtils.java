/*
 * Shows a toast from any thread. On the main thread it appears at once; from any other thread it
 * is posted to the main looper and appears later.
 */
package com.tencent.component.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.component.utils.handler.BaseHandler;

/**
 * Toasts, shown on the main thread whatever thread asks.
 */
public class ToastUtils {
    public static void show(Context context, String message) {
        // Uses the short duration.
        show(Toast.LENGTH_SHORT, context, message);
    }

    /** duration: Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static void show(final int duration, final Context context, final String message) {
        // A toast needs a looper on its thread, which is why other threads hand the work to the
        // main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            new BaseHandler().post(new Runnable() {
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
}
