package com.jalnovik.utils.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.jalnovik.utils.log.QZLog;

/**
 * Starts the plugin screen that a message names: its obj is the Intent of that screen.
 */
public class startPluginAction {
    private static final String TAG = "startPluginAction";
    private final Activity activity;
    /**
     * The message is read only when start() runs, not at construction.
     */
    private final Message msg;

    public startPluginAction(Activity activity, Message msg) {
        this.activity = activity;
        this.msg = msg;
    }

    public void start() {
        // Any other obj, null included, is only logged. Starting the screen can throw
        // ActivityNotFoundException.
        if (msg.obj instanceof Intent) {
            activity.startActivity((Intent) msg.obj);
        } else {
            QZLog.w(TAG, "message " + msg.what + " names no plugin screen");
        }
    }
}
