// Stand-in for the X5 browser SDK's CookieManager: hands on to the platform
// android.webkit.CookieManager, whose cookies the platform WebView sends.
package com.tencent.smtt.sdk;

public class CookieManager {
    private final android.webkit.CookieManager mManager;

    private CookieManager(android.webkit.CookieManager manager) {
        mManager = manager;
    }

    public static CookieManager getInstance() {
        return new CookieManager(android.webkit.CookieManager.getInstance());
    }

    public void setAcceptCookie(boolean accept) {
        mManager.setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        mManager.setCookie(url, value);
    }

    public String getCookie(String url) {
        return mManager.getCookie(url);
    }

    public void removeAllCookie() {
        mManager.removeAllCookie();
    }
}
