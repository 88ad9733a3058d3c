/*
 * A TextView that centres its text and shows whatever message setDefaultMessage gives it.
 */
package com.jalnovik.widget.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shown in place of content that is not there yet.
 */
public class DefaultEmptyView extends TextView {
    public DefaultEmptyView(Context context) {
        this(context, null);
    }

    public DefaultEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gravity is set after super applies the attributes, so centring overrides any gravity
        // given there, on both constructor paths.
        setGravity(Gravity.CENTER);
    }

    public void setDefaultMessage(String message) {
        setText(message);
    }
}
