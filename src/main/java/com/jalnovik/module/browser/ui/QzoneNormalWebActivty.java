/*
 * Normal page activity with a title bar. It creates the normal controller, wires back to finish
 * and "more" to the menu, and mirrors each title change into the bar's text view. Pause, resume
 * and destroy go to the controller, and the local-file flag and js bridge are set up as on the
 * game page. A forced title comes from the intent's initTitle, and the controller then ignores the
 * page's own titles.
 */
package com.jalnovik.module.browser.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.qzone.R;
import com.jalnovik.module.browser.controller.QZoneNormalWebviewController;

/**
 * A normal page under a title bar: back, the page's title, "more" and the refresh icon.
 */
public class QzoneNormalWebActivty extends QzoneWebBaseActivity {
    private TextView mTitleView;

    @Override
    protected void initController(Bundle bundle) {
        mController = new QZoneNormalWebviewController(this, bundle);
    }

    @Override
    protected void initScreenUI() {
        mTitleView = (TextView) findViewById(R.id.qz_web_title);
        mRotateImageView = (ImageView) findViewById(R.id.rotate_icon);
        mBarRightButton = findViewById(R.id.qz_web_more);
        // The more button opens the menu with false as its argument.
        mBarRightButton.setOnClickListener(v -> showMoreMenu(false));
        findViewById(R.id.qz_web_back).setOnClickListener(v -> finish());
        // The forced title is shown at once, because the controller's chrome client will not
        // replace it with the page title.
        if (isForcedTitle()) {
            setTitle(getIntent().getStringExtra("initTitle"));
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // setTitle can trigger this callback before initScreenUI has found the view, hence the
        // null check.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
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
