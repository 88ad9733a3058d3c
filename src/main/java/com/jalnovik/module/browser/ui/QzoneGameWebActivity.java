/*
 * Game page activity. It creates the fullscreen controller, gives it the local-file flag, binds
 * the js bridge to the web view with a null second argument, and forwards pause, resume and
 * destroy to the controller. Screen UI, orientation and back view hooks are left empty.
 */
package com.jalnovik.module.browser.ui;

import android.os.Bundle;

import com.jalnovik.module.browser.controller.QZoneFullscreenWebviewController;

/**
 * A full screen game page.
 */
public class QzoneGameWebActivity extends QzoneWebBaseActivity {
    @Override
    protected void initController(Bundle bundle) {
        // Every non-empty hook in this class goes through mController.
        mController = new QZoneFullscreenWebviewController(this, bundle);
    }

    /** The share callback the page set with setOnShare. */
    public String getOnShareCallback() {
        return mController.getJsbridgeDispather().getOnShareCallback();
    }

    @Override
    protected void initScreenUI() {
    }

    @Override
    protected void initData() {
        mController.setIsLocalHttpFile(mIsLocalHttpFile);
    }

    @Override
    protected void initJsBridge() {
        mController.initJsBridge(mWebView, null);
    }

    @Override
    protected void initOrientation() {
    }

    @Override
    public void refreshBackView() {
    }

    @Override
    protected void onWebViewPause() {
        mController.onPause();
    }

    @Override
    protected void onWebViewResume() {
        mController.onResume();
    }

    @Override
    protected void onWebViewDestory() {
        mController.onDestory();
    }
}
