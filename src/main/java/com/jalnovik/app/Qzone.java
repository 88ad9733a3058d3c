/*
 * Keeps the running application in a static field when it is created, so static helpers can hand
 * out its context and read its package version. The version getters fall back to 0 or an empty
 * string when the package manager cannot find this package.
 */
package com.jalnovik.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The application: gives its context and version to the rest of the app.
 */
public class Qzone extends Application {
    private static Qzone sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before any static getter: getContext returns null until then, and
        // packageInfo dereferences this field.
        sApp = this;
    }

    public static Context getContext() {
        return sApp;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        // A missing package gives 0 instead of a version code.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo() {
        try {
            // Flags 0 ask for the basic package info only, which is enough for versionCode and
            // versionName.
            return sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
