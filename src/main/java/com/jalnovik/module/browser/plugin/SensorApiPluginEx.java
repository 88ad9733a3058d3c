/*
 * Adds no members to WebViewPlugin, so it behaves as the base class.
 */
package com.jalnovik.module.browser.plugin;

import com.tencent.mobileqq.webviewplugin.WebViewPlugin;

public class SensorApiPluginEx extends WebViewPlugin {
}
