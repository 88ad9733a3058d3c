package com.tencent.component.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences of the whole app: named ones and the default one.
 */
public class PreferenceManager {
    private static final String DEFAULT_NAME = "global_default";

    public static SharedPreferences getGlobalPreference(Context context, String name) {
        // Private to the app; the same name gives the same preferences everywhere.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDefaultGlobalPreference(Context context) {
        return getGlobalPreference(context, DEFAULT_NAME);
    }
}
