package com.jalnovik.module.browser.ui;

import android.app.Activity;
import android.content.Context;

import com.qzone.R;
import com.jalnovik.module.browser.controller.QzoneWebviewBaseController;
import com.tencent.component.utils.handler.BaseHandler;
import com.tencent.component.widget.PopupWindowUtils;
import com.tencent.smtt.sdk.WebView;

/**
 * The web view of the browser's pages.
 */
public class QzoneCustomWebview extends WebView {
    public static final int DEFEND_CHEAT_DIALOG_NEED_SHOW = 1;
    public int mDefendCheatDialogShowStatus;

    public QzoneCustomWebview(Context context) {
        super(context);
    }

    /** The controller of the page activity that holds this web view. */
    public QzoneWebviewBaseController getController() {
        // Holds only while the context is a QzoneWebBaseActivity; any other context throws
        // ClassCastException.
        return ((QzoneWebBaseActivity) getContext()).mController;
    }

    /** After delay ms, shows the safety hint for duration ms. */
    public void showSafeHintDialog(int delay, int duration) {
        new BaseHandler().postDelayed(() -> {
            Activity activity = (Activity) getContext();
            // Checked when the hint fires, not when it is posted, since the activity may begin
            // finishing during the delay.
            if (!activity.isFinishing()) {
                new PopupWindowUtils().showPopupWindow(activity, 2, activity.getString(R.string.qz_web_safe_hint_title),
                        activity.getString(R.string.qz_web_safe_hint_content), duration);
            }
        }, delay);
    }
}
