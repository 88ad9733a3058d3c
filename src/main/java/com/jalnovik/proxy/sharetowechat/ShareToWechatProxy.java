package com.jalnovik.proxy.sharetowechat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.jalnovik.utils.log.QZLog;
import com.tencent.component.utils.handler.BaseHandler;

/**
 * Shares to WeChat, another app (package com.tencent.mm), with an ACTION_SEND to it. The callers set
 * the callback before or after the share: the answer goes to the callback once both are there.
 */
public class ShareToWechatProxy {
    private static final String TAG = "ShareToWechatProxy";
    private static final String WX = "com.tencent.mm";
    /**
     * The longest side of the thumbnail, in pixels.
     */
    private static final int THUMB_SIZE = 150;
    public static final ShareToWechatProxy INSTANCE = new ShareToWechatProxy();
    private IWXShareCallback callback;
    /**
     * An Integer, so null means no answer is waiting.
     */
    private Integer answer;

    public ShareToWechatProxy getServiceInterface() {
        return this;
    }

    /** Whether WeChat is installed. */
    public boolean isWechatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WX, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shares share2wx_title, share2wx_summary and share2wx_url with the picture share2wx_drawable,
     * to a friend when share2wx_type is 1, else to the timeline.
     */
    public void share(Context context, Bundle params) {
        // A copy, so the caller's bundle keeps its picture while the intent gets the rest.
        Bundle extras = new Bundle(params);
        // The full bitmap is dropped here; a scaled copy goes back under the same key below.
        extras.remove("share2wx_drawable");
        String summary = params.getString("share2wx_summary");
        String url = params.getString("share2wx_url");
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(WX).putExtras(extras)
                .putExtra(Intent.EXTRA_SUBJECT, params.getString("share2wx_title"))
                .putExtra(Intent.EXTRA_TEXT, summary == null ? url : summary + "\n" + url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bitmap picture = params.getParcelable("share2wx_drawable");
        if (picture != null) {
            // WeChat takes a thumbnail, not the whole picture
            float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(picture.getWidth(), picture.getHeight()));
            intent.putExtra("share2wx_drawable", Bitmap.createScaledBitmap(picture,
                    Math.max(1, Math.round(picture.getWidth() * scale)),
                    Math.max(1, Math.round(picture.getHeight() * scale)), true));
        }
        int code = 0;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            QZLog.e(TAG, "WeChat did not take the share", e);
            code = -1;
        }
        // Set under the same lock as setCallback, so the answer is told exactly once, whichever of
        // the two comes first.
        synchronized (this) {
            answer = code;
            deliver();
        }
    }

    public synchronized void setCallback(IWXShareCallback callback) {
        this.callback = callback;
        deliver();
    }

    /**
     * Callers hold the lock. Both fields are cleared before the post, so an answer goes to one
     * callback only. A new share replaces an answer not yet told.
     */
    private void deliver() {
        if (callback != null && answer != null) {
            final IWXShareCallback told = callback;
            final int code = answer;
            callback = null;
            answer = null;
            new BaseHandler().post(new Runnable() {
                public void run() {
                    told.onResp(code);
                }
            });
        }
    }
}
