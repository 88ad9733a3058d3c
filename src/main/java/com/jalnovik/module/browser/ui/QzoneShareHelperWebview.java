package com.jalnovik.module.browser.ui;

import android.app.Activity;

import com.jalnovik.module.browser.controller.QZoneNormalWebviewController;
import com.tencent.mobileqq.webviewplugin.CustomWebChromeClient;

/**
 * An unseen web view that loads the page again so that the share data it sets reaches the
 * plugins of the page's controller.
 */
public class QzoneShareHelperWebview extends QzoneCustomWebview {
    private QzoneShareHelperWebview(Activity activity) {
        super(activity);
    }

    public static QzoneShareHelperWebview getInstance(Activity activity, QZoneNormalWebviewController controller) {
        // Each call returns a new view.
        QzoneShareHelperWebview webview = new QzoneShareHelperWebview(activity);
        // Script has to run, or the page's setShare call never reaches the plugins.
        webview.getSettings().setJavaScriptEnabled(true);
        // Uses the controller's plugin engine, so share data set in this view lands in that
        // controller's plugins.
        webview.setWebChromeClient(new CustomWebChromeClient(controller.getQQjsSdkEngine()));
        return webview;
    }
}
