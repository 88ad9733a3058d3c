package com.jalnovik.module.browser.ui.pulltorefresh.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The pull-to-refresh frame around a TouchWebView, turning the title bar's refresh icon.
 */
public class RefreshView extends FrameLayout {
    private ImageView mRotateView;

    public RefreshView(Context context) {
        super(context);
    }

    /**
     * Keeps the title bar's refresh icon; a later call replaces it.
     */
    public void initRotateView(ImageView rotateView) {
        mRotateView = rotateView;
    }
}
