package com.jalnovik.component.wns;

import com.jalnovik.app.Qzone;
import com.tencent.wns.client.WnsClient;

/**
 * Holds the app's one WNS client, made with the application context.
 */
public class WnsClientInn {
    private static WnsClientInn sInstance;

    /**
     * Built on the first getInstance with Qzone's context, so not before Application.onCreate has
     * run.
     */
    private final WnsClient mWnsClient = new WnsClient(Qzone.getContext());

    public static synchronized WnsClientInn getInstance() {
        if (sInstance == null) {
            sInstance = new WnsClientInn();
        }
        return sInstance;
    }

    public WnsClient getWnsClient() {
        return mWnsClient;
    }
}
