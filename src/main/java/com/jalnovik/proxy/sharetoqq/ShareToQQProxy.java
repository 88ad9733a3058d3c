/*
 * Hands a share to the package in QQ through an ACTION_SEND intent and reports the outcome.
 * isQQInstalled asks the PackageManager for that package. share copies params into the intent,
 * adds a subject and text, starts it, and posts one callback call with BaseHandler.
 */
package com.jalnovik.proxy.sharetoqq;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jalnovik.app.Qzone;
import com.jalnovik.utils.log.QZLog;
import com.tencent.component.utils.handler.BaseHandler;

/**
 * Shares to QQ, another app (package com.tencent.mobileqq), with an ACTION_SEND to it.
 */
public class ShareToQQProxy {
    private static final String TAG = "ShareToQQProxy";
    private static final String QQ = "com.tencent.mobileqq";
    public static final ShareToQQProxy INSTANCE = new ShareToQQProxy();

    public ShareToQQProxy getServiceInterface() {
        return this;
    }

    /** Whether QQ is installed. */
    public boolean isQQInstalled() {
        try {
            Qzone.getContext().getPackageManager().getPackageInfo(QQ, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shares params (targetUrl, title, summary, imageUrl, imagePath, site, appName) to QQ; the callback
     * is told on the main thread.
     */
    public void share(Activity activity, Bundle params, final IShareToQQCallBack callback) {
        String summary = params.getString("summary");
        String url = params.getString("targetUrl");
        // EXTRA_TEXT is the url alone when summary is null, else summary, a newline and the url,
        // so summary Hi and url u give Hi\nu.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(QQ).putExtras(params)
                .putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
                .putExtra(Intent.EXTRA_TEXT, summary == null ? url : summary + "\n" + url);
        Runnable answer;
        try {
            activity.startActivity(intent);
            // onComplete means only that the intent was started, not that the other app finished
            // the share.
            answer = new Runnable() {
                public void run() {
                    callback.onComplete();
                }
            };
        } catch (final ActivityNotFoundException e) {
            QZLog.e(TAG, "QQ did not take the share", e);
            answer = new Runnable() {
                public void run() {
                    callback.onError(-1, "QQ没有响应", e.toString());
                }
            };
        }
        // For both outcomes, posting runs the callback after share returns rather than inside it;
        // callback must not be null.
        new BaseHandler().post(answer);
    }
}
