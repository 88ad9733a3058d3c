package com.tencent.component.app;

import android.app.Activity;
import android.os.Looper;

import com.tencent.component.utils.ToastUtils;
import com.tencent.component.utils.handler.BaseHandler;

/**
 * The base of the app's screens: work posted to the UI thread (dropped when the screen is
 * destroyed) and short messages.
 */
public class BaseFragmentActivity extends Activity {
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
     */
    private final BaseHandler uiHandler = new BaseHandler();

    public void postToUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public void postToUiThreadDelayed(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void showNotifyMessage(String message) {
        ToastUtils.show(this, message);
    }

    public void showNotifyMessage(int resId) {
        showNotifyMessage(getString(resId));
    }

    public void disableCloseGesture() {
        // these screens have no swipe-to-close gesture to turn off
    }

    @Override
    protected void onDestroy() {
        // Drops every pending post before the screen goes, so none of it runs against a destroyed
        // screen.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
