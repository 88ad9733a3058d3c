/*
 * Subclasses GridMenu, only passing the context to its constructor, adding no behavior.
 */
package com.jalnovik.widget;

import android.content.Context;

import com.tencent.component.widget.GridMenu;

/**
 * The app's grid menu.
 */
public class QzoneGridMenu extends GridMenu {
    public QzoneGridMenu(Context context) {
        super(context);
    }
}
