package com.jalnovik.component.preference;

import android.content.SharedPreferences;

import com.jalnovik.app.Qzone;
import com.tencent.component.utils.preference.PreferenceManager;

/**
 * The configs the server hands down, kept in the preferences "qz_config" under
 * "&lt;main&gt;_&lt;secondary&gt;"; a config never handed down reads as its default.
 */
public class QzoneConfig {
    private static final QzoneConfig sInstance = new QzoneConfig();

    public static QzoneConfig getInstance() {
        return sInstance;
    }

    /**
     * The preferences are looked up on each read, so Qzone.onCreate must have run first.
     */
    private SharedPreferences preferences() {
        return PreferenceManager.getGlobalPreference(Qzone.getContext(), "qz_config");
    }

    /**
     * The key is main and secondary joined by an underscore, so "feed" and "size" read
     * "feed_size". A key stored with the other type makes SharedPreferences throw
     * ClassCastException.
     */
    public int getConfig(String mainKey, String secondaryKey, int defaultValue) {
        return preferences().getInt(mainKey + "_" + secondaryKey, defaultValue);
    }

    public String getConfig(String mainKey, String secondaryKey, String defaultValue) {
        return preferences().getString(mainKey + "_" + secondaryKey, defaultValue);
    }
}
