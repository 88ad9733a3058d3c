package com.jalnovik.proxy.operation;

import android.app.Activity;

/**
 * The operation module's screens.
 */
public interface IOperationUI {
    /** The photo picker. */
    Class<? extends Activity> getSelectPhotoActivity();

    /** The share-to-Qzone screen. */
    Class<? extends Activity> getShareToQzoneActivity();
}
