/*
 * Contract for web page controllers: picking the layout, creating the web view and its plugin
 * engine, hiding the loading state, loading a url after a delay or raw html, and passing
 * notifications to the page.
 */
package com.jalnovik.module.browser.controller;

import com.jalnovik.module.browser.ui.QzoneCustomWebview;
import com.tencent.mobileqq.webviewplugin.WebViewPluginEngine;

/**
 * What a web page controller offers beyond QzoneWebviewBaseController.
 */
public interface IQZoneWebviewController {
    void setContentView(int id);

    void setContentView(boolean isGameCenter);

    QzoneCustomWebview initWebView();

    WebViewPluginEngine getQQjsSdkEngine();

    void hideLoading();

    void setOfflineEnable(boolean isEnable);

    void loadData(String url, long delay);

    void loadhtml(String html);

    void notifyWebview(boolean flag, String str);

    void notifyVolumeChange(String str, int i, boolean flag, int j, int k);
}
