/*
 * Answers the IOperationUI requests with the operation module's two activity classes, so callers
 * build intents for them through INSTANCE and getUiInterface, which returns that same object.
 */
package com.jalnovik.proxy.operation;

import android.app.Activity;

import com.jalnovik.module.operation.ui.SelectPhotoActivity;
import com.jalnovik.module.operation.ui.ShareToQzoneActivity;

/**
 * The way into the operation module.
 */
public class OperationProxy implements IOperationUI {
    public static final OperationProxy INSTANCE = new OperationProxy();

    public IOperationUI getUiInterface() {
        return this;
    }

    @Override
    public Class<? extends Activity> getSelectPhotoActivity() {
        return SelectPhotoActivity.class;
    }

    @Override
    public Class<? extends Activity> getShareToQzoneActivity() {
        return ShareToQzoneActivity.class;
    }
}
