/*
 * Builds a small untitled dialog holding an icon-marked title line above a text line, shows it at
 * once, and posts a delayed task on a new BaseHandler that closes it after duration ms.
 */
package com.tencent.component.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.component.utils.handler.BaseHandler;

/**
 * Short notices: a title and a text in a small window that closes itself.
 */
public class PopupWindowUtils {
    /** Shows title and text for duration ms; type 0 is a success, others a failure. */
    public void showPopupWindow(final Activity activity, int type, String title, String text, long duration) {
        // 16 dp of padding turned into pixels: at density 2.0 this is 32 px, and at 1.33 it is
        // 21.28, which the int cast truncates to 21.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        // The icon goes on the left of the title only; the three zeros leave the top, right and
        // bottom without a drawable.
        titleView.setCompoundDrawablesWithIntrinsicBounds(
                type == 0 ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert, 0, 0, 0);
        box.addView(titleView);
        TextView textView = new TextView(activity);
        textView.setText(text);
        box.addView(textView);
        final Dialog popup = new Dialog(activity);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(box);
        popup.show();
        new BaseHandler().postDelayed(new Runnable() {
            public void run() {
                // The delayed task skips the dismissal once the activity is finishing.
                if (!activity.isFinishing()) {
                    popup.dismiss();
                }
            }
        }, duration);
    }
}
