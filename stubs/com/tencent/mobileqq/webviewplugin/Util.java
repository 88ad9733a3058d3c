// Stand-in for the JS-bridge plugin framework's helper that runs script in the page.
package com.tencent.mobileqq.webviewplugin;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class Util {
    // with args runs fn("arg",...), the args quoted as JS strings; without, runs fn as a script
    public static void callJs(final WebView webview, String fn, String... args) {
        String script = fn;
        if (args.length > 0) {
            String[] quoted = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                quoted[i] = JSONObject.quote(args[i]);
            }
            script = fn + "(" + TextUtils.join(",", quoted) + ")";
        }
        final String url = "javascript:" + script;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webview.loadUrl(url);
        } else {
            // plugins answer from worker threads; the WebView takes calls on the main thread only
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl(url);
                }
            });
        }
    }
}
