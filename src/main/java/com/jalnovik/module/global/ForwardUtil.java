package com.jalnovik.module.global;

import android.net.Uri;

import com.jalnovik.app.QzoneApi;

/**
 * Builds the links the app forwards the user to.
 */
public class ForwardUtil {
    /** The url with the current user's sid added to its query. */
    public static String appendSid(String url) {
        String sid = QzoneApi.getSid();
        // Example: "a?b=1" becomes "a?b=1&sid=X" and "a" becomes "a?sid=X"; with no sid, "sid=" is
        // left empty.
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "sid=" + (sid == null ? "" : Uri.encode(sid));
    }
}
