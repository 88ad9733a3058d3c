/*
 * Shows a share preview built from the launching intent's extras: SHARE_TITLE and SHARE_CONTENT go
 * into text views, and SHARE_THUMB, when given, is loaded into an image view by ImageLoader.
 * Pressing the share button logs the title and closes the screen with RESULT_OK and no result
 * data.
 */
package com.jalnovik.module.operation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qzone.R;
import com.jalnovik.utils.log.QZLog;
import com.tencent.component.media.image.ImageLoader;

/**
 * Shares a page to Qzone: shows the SHARE_TITLE, SHARE_CONTENT and SHARE_THUMB it was given; the
 * share button answers RESULT_OK.
 */
public class ShareToQzoneActivity extends Activity {
    private static final String TAG = "ShareToQzoneActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qz_activity_share_to_qzone);
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.share_title)).setText(intent.getStringExtra("SHARE_TITLE"));
        ((TextView) findViewById(R.id.share_content)).setText(intent.getStringExtra("SHARE_CONTENT"));
        String thumb = intent.getStringExtra("SHARE_THUMB");
        // A null or empty SHARE_THUMB skips the load, so the image view stays as the layout
        // defines it.
        if (!TextUtils.isEmpty(thumb)) {
            ImageLoader.getInstance(this).loadImage(thumb, (ImageView) findViewById(R.id.share_thumb));
        }
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                QZLog.i(TAG, "shared to Qzone: " + intent.getStringExtra("SHARE_TITLE"));
                // The caller only learns RESULT_OK; a back press instead yields the platform
                // default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
