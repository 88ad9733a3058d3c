/*
 * Classifies the active connection reported by ConnectivityManager through one shared, stateless
 * instance, checking again on every call.
 */
package com.tencent.component.network.common;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnovik.app.Qzone;
import com.tencent.component.utils.NetworkUtils;

public class NetworkState {
    private static final NetworkState sInstance = new NetworkState();

    public static NetworkState getInstance() {
        return sInstance;
    }

    /** 1 on wifi, 2 on another network, 0 when not connected. */
    public int getNetworkType() {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(Qzone.getContext());
        // Both no default network and a network that is not yet connected give 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
