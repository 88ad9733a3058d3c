// Stand-in for the X5 browser SDK's CookieSyncManager: hands on to the platform
// android.webkit.CookieSyncManager (getInstance fails, as there, before createInstance).
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {
    private final android.webkit.CookieSyncManager mManager;

    private CookieSyncManager(android.webkit.CookieSyncManager manager) {
        mManager = manager;
    }

    public static CookieSyncManager createInstance(Context context) {
        return new CookieSyncManager(android.webkit.CookieSyncManager.createInstance(context));
    }

    public static CookieSyncManager getInstance() {
        return new CookieSyncManager(android.webkit.CookieSyncManager.getInstance());
    }

    public void sync() {
        mManager.sync();
    }

    public void startSync() {
        mManager.startSync();
    }

    public void stopSync() {
        mManager.stopSync();
    }
}
