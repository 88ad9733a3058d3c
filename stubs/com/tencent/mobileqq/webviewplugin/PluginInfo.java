// Stand-in for the JS-bridge plugin framework's plugin entry: a plugin class and the namespace
// of the jsbridge calls it answers.
package com.tencent.mobileqq.webviewplugin;

public class PluginInfo {
    public final Class<? extends WebViewPlugin> classType;
    final String namespace;

    public PluginInfo(Class<? extends WebViewPlugin> classType, String namespace, String desc, String version) {
        this.classType = classType;
        this.namespace = namespace;
    }
}
