// Stand-in for the JS-bridge plugin framework's plugin base: a plugin answers the page's
// jsbridge://NAMESPACE/METHOD calls that WebViewPluginEngine hands it, and calls the page back.
package com.tencent.mobileqq.webviewplugin;

import android.content.Intent;

import org.json.JSONObject;

public class WebViewPlugin {
    protected static final String TAG = "WebViewPlugin";
    protected DefaultPluginRuntime mRuntime;
    // place in the engine's plugin list, -1 outside an engine
    int mIndex = -1;

    protected boolean handleJsRequest(String url, String pkgName, String method, String... args) {
        return false;
    }

    // offered every URL that is not a jsbridge call; true takes it
    protected boolean handleRequest(String url) {
        return false;
    }

    public void callJs(String callback, JSONObject result) {
        Util.callJs(mRuntime.getWebView(), callback + "(" + result + ")");
    }

    public void onActivityResult(Intent intent, byte requestCode, int resultCode) {
    }

    public void onDestroy() {
    }
}
