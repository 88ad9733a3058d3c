/*
 * Wraps AlertDialog.Builder so that chains of the four overridden setters keep returning this
 * Builder, while the platform still creates and shows the dialog.
 */
package com.jalnovik.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert dialog.
 */
public class QzoneAlertDialog {
    /** An AlertDialog.Builder whose setters chain as this Builder. */
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        /**
         * Each override calls the platform setter and returns this as Builder; setters not
         * overridden here return AlertDialog.Builder, so a chain through them loses this type.
         */
        @Override
        public Builder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(textId, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(textId, listener);
            return this;
        }
    }
}
