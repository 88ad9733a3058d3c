/*
 * Subclasses WebViewPlugin without adding or overriding anything, so behaves as it.
 */
package com.jalnovik.proxy.browser;

import com.tencent.mobileqq.webviewplugin.WebViewPlugin;

public class QzoneOfflineJsPlugin extends WebViewPlugin {
}
