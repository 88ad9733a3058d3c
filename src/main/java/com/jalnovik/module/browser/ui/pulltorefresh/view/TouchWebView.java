package com.jalnovik.module.browser.ui.pulltorefresh.view;

import android.content.Context;

import com.jalnovik.module.browser.ui.QzoneCustomWebview;

/**
 * A web view that sits in a pull-to-refresh RefreshView.
 */
public class TouchWebView extends QzoneCustomWebview {
    /**
     * Adds nothing to QzoneCustomWebview beyond its place in a RefreshView.
     */
    public TouchWebView(Context context) {
        super(context);
    }
}
