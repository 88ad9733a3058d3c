/*
 * Controller for the normal page under a title bar. It uses the normal layout and copies the
 * page's title to the activity unless the activity forces its own. It stamps the load time before
 * each load, and when loading ends it stops the refresh icon and reports the finished url and
 * timing instead of running the base hideLoading.
 */
package com.jalnovik.module.browser.controller;

import android.os.Bundle;

import com.qzone.R;
import com.jalnovik.module.browser.ui.QzoneWebBaseActivity;
import com.tencent.smtt.sdk.WebView;

/**
 * The normal page: the pay controller's loading under a title bar, reporting its load times.
 */
public class QZoneNormalWebviewController extends QZonePayWebviewController {
    public QZoneNormalWebviewController(QzoneWebBaseActivity activity, Bundle bundle) {
        super(activity, bundle);
        mIsNormal = true;
    }

    public void handleUrlParam(String url) {
        mCurrentUrl = url;
    }

    @Override
    public void setContentView(boolean isGameCenter) {
        setContentView(R.layout.qz_activity_webview_normal);
    }

    @Override
    protected void initWebChromeClient() {
        mChromeClient = new QzoneWebChromeClient(mWebViewPluginEngine) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A forced title, which the activity takes from the intent's initTitle, must not
                // be overwritten by the page's own title.
                if (mActivity != null && !mActivity.isForcedTitle()) {
                    mActivity.setTitle(title);
                }
            }
        };
    }

    @Override
    public void loadData(String url, long delay) {
        // The load time is stamped before delegating, so it comes before the load that
        // super.loadData starts.
        mActivity.updateLoadTime();
        super.loadData(url, delay);
    }

    @Override
    public void hideLoading() {
        mActivity.stopRefreshAnimation();
        mActivity.reportPageFinish(mWebView.getUrl());
        mActivity.reportOnPageFinishTime();
    }
}
