package com.jalnovik.proxy.browser;

import com.tencent.smtt.sdk.WebView;

/**
 * The browser's service: pages fetched through WNS and load-speed reports.
 */
public interface IBrowserService {
    void getWNSDataForRemote(WebView webView, String url, Object unused, boolean b);

    /**
     * The four times are successive moments; the gaps between them are what gets reported.
     */
    void reportSpeed(String url, long uin, long clickedTime, long startTime, long loadTime, long activeTime);

    /** Implemented by the screens whose load times are reported. */
    interface ISpeedReport {
        void reportPageFinish(String url);

        void updateLoadTime();
    }
}
