package com.jalnovik.proxy.scheme;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.jalnovik.utils.log.QZLog;

/**
 * Opens what an app link (qzjpdgr://arouse/...) asks for.
 */
public class SchemeProxy {
    private static final String TAG = "SchemeProxy";
    public static final SchemeProxy INSTANCE = new SchemeProxy();

    public SchemeProxy getServiceInterface() {
        return this;
    }

    /** qzjpdgr://arouse/mcCamera opens the camera; throws ActivityNotFoundException when there is none. */
    public void analyUrl(Activity activity, String url, int from) {
        // A prefix match, so anything after mcCamera still opens the camera. A null url throws.
        if (url.startsWith("qzjpdgr://arouse/mcCamera")) {
            activity.startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        } else {
            // from is only logged.
            QZLog.w(TAG, "unknown link from " + from + ": " + url);
        }
    }
}
