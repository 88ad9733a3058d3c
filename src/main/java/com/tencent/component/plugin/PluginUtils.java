package com.tencent.component.plugin;

import com.jalnovik.app.Qzone;
import com.tencent.component.utils.NetworkUtils;

public class PluginUtils {
    /** Whether the device is connected to a network. */
    public static boolean checkNetwork() {
        // Connected, which does not mean the internet can be reached.
        return NetworkUtils.isNetworkAvailable(Qzone.getContext());
    }
}
