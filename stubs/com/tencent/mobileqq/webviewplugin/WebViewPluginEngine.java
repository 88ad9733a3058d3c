// Stand-in for the JS-bridge plugin framework's engine: makes one plugin per PluginInfo and
// hands each jsbridge://NAMESPACE/METHOD?p=ARG call of the page to the plugin of that namespace.
package com.tencent.mobileqq.webviewplugin;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plugins are made with their no-argument constructors, numbered in insertion order, and all share
 * one runtime. A later PluginInfo with a namespace already taken takes that namespace over. A
 * jsbridge call whose namespace has no plugin still counts as handled.
 */
public class WebViewPluginEngine {
    private static final String SCHEME = "jsbridge://";
    private final DefaultPluginRuntime mRuntime;
    private final List<WebViewPlugin> mPlugins = new ArrayList<WebViewPlugin>();
    private final Map<String, WebViewPlugin> mNamespaces = new HashMap<String, WebViewPlugin>();

    public WebViewPluginEngine(PluginInfo[] list, DefaultPluginRuntime runtime) {
        mRuntime = runtime;
        insertPlugin(list);
    }

    public void insertPlugin(PluginInfo[] list) {
        for (PluginInfo info : list) {
            WebViewPlugin plugin;
            try {
                plugin = info.classType.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot make plugin " + info.classType.getName(), e);
            }
            plugin.mRuntime = mRuntime;
            plugin.mIndex = mPlugins.size();
            mPlugins.add(plugin);
            mNamespaces.put(info.namespace, plugin);
        }
    }

    // jsbridge://NAMESPACE/METHOD?p=ARG&p=ARG2: every p, url-decoded, is one argument ('+' stays
    // '+'). A call without METHOD (the app's own jsbridge://ACTION) is not one of ours.
    public boolean canHandleJsRequest(String url) {
        if (url == null || !url.startsWith(SCHEME)) {
            return false;
        }
        String[] parts = url.substring(SCHEME.length()).split("\\?", 2);
        String[] path = parts[0].split("/");
        if (path.length < 2 || path[0].isEmpty() || path[1].isEmpty()) {
            return false;
        }
        List<String> args = new ArrayList<String>();
        if (parts.length > 1) {
            for (String param : parts[1].split("&")) {
                if (param.startsWith("p=")) {
                    args.add(Uri.decode(param.substring(2)));
                }
            }
        }
        WebViewPlugin plugin = mNamespaces.get(path[0]);
        if (plugin != null) {
            plugin.handleJsRequest(url, path[0], path[1], args.toArray(new String[args.size()]));
        }
        return true;
    }

    public boolean handleRequest(String url) {
        for (WebViewPlugin plugin : mPlugins) {
            if (plugin.handleRequest(url)) {
                return true;
            }
        }
        return false;
    }

    public WebViewPlugin getPluginByClass(Class<?> pluginClass) {
        for (WebViewPlugin plugin : mPlugins) {
            if (plugin.getClass() == pluginClass) {
                return plugin;
            }
        }
        return null;
    }

    public static int getPluginIndex(WebViewPlugin plugin) {
        return plugin.mIndex;
    }

    public void onDestroy() {
        for (WebViewPlugin plugin : mPlugins) {
            plugin.onDestroy();
        }
    }
}
