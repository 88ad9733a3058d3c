package com.qzone.proxy.covercomponent.env;

import com.jalnovik.app.Qzone;
import com.tencent.component.utils.ToastUtils;

/**
 * What the cover component asks of the app.
 */
public class CoverEnv {
    /** Shows a message on screen. */
    public static void showMessage(String message) {
        // The application context lets the message show without an activity.
        ToastUtils.show(Qzone.getContext(), message);
    }
}
