// Stand-in for the JS-bridge plugin framework's WebViewClient: a link the page follows goes to
// the plugins first (jsbridge calls, then any URL a plugin takes).
package com.tencent.mobileqq.webviewplugin;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class CustomWebViewClient extends WebViewClient {
    private final WebViewPluginEngine mEngine;

    public CustomWebViewClient(WebViewPluginEngine engine) {
        mEngine = engine;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return mEngine.canHandleJsRequest(url) || mEngine.handleRequest(url);
    }
}
