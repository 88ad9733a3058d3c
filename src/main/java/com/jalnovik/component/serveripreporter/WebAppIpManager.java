/*
 * Keeps, in a lazily made singleton, the ip most recently reported in a QmfServerInfo, and logs
 * each time it changes. updateServerInfo expects an info that passes isValid.
 */
package com.jalnovik.component.serveripreporter;

import QMF_PROTOCAL.QmfServerInfo;

import android.text.TextUtils;

import com.jalnovik.utils.log.QZLog;

/**
 * Keeps the address of the server that last answered, as the server reports it with each reply.
 */
public class WebAppIpManager {
    private static final String TAG = "WebAppIpManager";
    private static WebAppIpManager sInstance;

    /**
     * Volatile, so a reader on another thread sees the latest ip.
     */
    private volatile String serverIp;

    public static synchronized WebAppIpManager getInstance() {
        if (sInstance == null) {
            sInstance = new WebAppIpManager();
        }
        return sInstance;
    }

    /**
     * Null info or an empty ip fails; for example, ip "" gives false.
     */
    public static boolean isValid(QmfServerInfo info) {
        return info != null && !TextUtils.isEmpty(info.ip);
    }

    public void updateServerInfo(QmfServerInfo info) {
        // Logs only on a change. The first update always logs because serverIp starts null, and
        // info.ip must be non-null here.
        if (!info.ip.equals(serverIp)) {
            QZLog.i(TAG, "server ip " + info.ip);
        }
        serverIp = info.ip;
    }

    public String getServerIp() {
        return serverIp;
    }
}
