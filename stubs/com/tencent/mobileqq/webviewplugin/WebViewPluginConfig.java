// Stand-in for the JS-bridge plugin framework's own plugin list: it brings none.
package com.tencent.mobileqq.webviewplugin;

public class WebViewPluginConfig {
    public static PluginInfo[] list = {};
}
