package com.tencent.component.network.downloader.common;

import android.net.Uri;

public class Utils {
    /** The host of the url. */
    public static String getDomin(String url) {
        // Null when the url has no host, e.g. a relative path.
        return Uri.parse(url).getHost();
    }
}
