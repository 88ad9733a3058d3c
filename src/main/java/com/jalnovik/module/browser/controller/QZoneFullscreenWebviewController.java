package com.jalnovik.module.browser.controller;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalnovik.module.browser.ui.QzoneWebBaseActivity;
import com.tencent.mobileqq.webviewplugin.Util;

import java.util.Arrays;

/**
 * The full screen game page: the pay controller, plus the answer to the share grid menu.
 */
public class QZoneFullscreenWebviewController extends QZonePayWebviewController {
    public QZoneFullscreenWebviewController(QzoneWebBaseActivity activity, Bundle bundle) {
        super(activity, bundle);
    }

    /**
     * With no callback the activity shares by itself; with one, the page only gets the share type
     * and does the sharing.
     */
    public void onGridOnClicked(int type, String callback) {
        if (TextUtils.isEmpty(callback)) {
            mActivity.notifyToShare(type);
        } else {
            // the share type as notifyToShare gives it: QQ 0, Qzone 1, WeChat 2, timeline 3, else -1
            Util.callJs(mWebView, callback, String.valueOf(Arrays.asList(6, 14, 7, 8).indexOf(type)));
        }
        // The progress dialog is closed on both paths.
        mActivity.safeDismissPd();
    }
}
