package com.jalnovik.module.browser.ui;

import android.content.Context;

import com.jalnovik.widget.QzoneGridMenu;

/**
 * The "more" menu of a web page.
 */
public class QzoneWebviewGridMenu extends QzoneGridMenu {
    /**
     * Adds nothing to QzoneGridMenu; only the constructor is passed through.
     */
    public QzoneWebviewGridMenu(Context context) {
        super(context);
    }
}
