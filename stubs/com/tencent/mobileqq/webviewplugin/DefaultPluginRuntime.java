// Stand-in for the JS-bridge plugin framework's runtime: the WebView and activity the plugins
// work for.
package com.tencent.mobileqq.webviewplugin;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;

public class DefaultPluginRuntime {
    private final WebView mWebView;
    private final Activity mActivity;

    public DefaultPluginRuntime(WebView webView, Activity activity) {
        mWebView = webView;
        mActivity = activity;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
