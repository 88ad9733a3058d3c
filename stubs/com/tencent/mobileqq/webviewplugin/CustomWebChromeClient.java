// Stand-in for the JS-bridge plugin framework's WebChromeClient: a page may also send a jsbridge
// call as a prompt's default value or as a console message.
package com.tencent.mobileqq.webviewplugin;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class CustomWebChromeClient extends WebChromeClient {
    private final WebViewPluginEngine mEngine;

    public CustomWebChromeClient(WebViewPluginEngine engine) {
        mEngine = engine;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (mEngine.canHandleJsRequest(defaultValue)) {
            result.confirm();
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return mEngine.canHandleJsRequest(consoleMessage.message()) || super.onConsoleMessage(consoleMessage);
    }
}
