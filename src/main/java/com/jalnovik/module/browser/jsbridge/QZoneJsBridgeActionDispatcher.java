package com.jalnovik.module.browser.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.jalnovik.module.browser.ui.QzoneCustomWebview;
import com.jalnovik.module.browser.ui.QzoneGameWebActivity;
import com.jalnovik.module.browser.ui.QzoneWebBaseActivity;
import com.jalnovik.utils.log.QZLog;
import com.tencent.mobileqq.webviewplugin.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's own bridge actions, jsbridge://ACTION?p=JSON: setShare, setOnShare, setTopBar,
 * showShareMenu (the game page's share grid; p is optional).
 */
public class QZoneJsBridgeActionDispatcher {
    private static final String TAG = "QZoneJsBridgeActionDispatcher";
    /**
     * Index order is the field argument of getShareContent: 0 title, 1 image, 2 summary, 3
     * shareURL.
     */
    private static final String[] SHARE_FIELDS = {"title", "image", "summary", "shareURL"};
    public boolean isSetTopBar;
    private boolean mEnable;
    private QzoneWebBaseActivity mActivity;
    private QzoneCustomWebview mWebView;
    private String mAppid;
    private JSONObject mShare;
    private String mOnShareCallback;

    public boolean parseUrl(String url) {
        // Returning false leaves the url to the caller's other handling.
        if (url == null || !url.startsWith("jsbridge://")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // an own action is the whole authority; jsbridge://NS/METHOD has a path and goes to plugin NS
        if (!TextUtils.isEmpty(uri.getPath())) {
            return false;
        }
        String action = uri.getAuthority();
        // The flag stays true until releasActions, and the button is hidden only when an activity
        // is attached.
        if ("setTopBar".equals(action)) {
            isSetTopBar = true;
            if (mActivity != null) {
                mActivity.setRightButtonVisible(View.GONE);
            }
            return true;
        }
        if ("showShareMenu".equals(action)) {
            // The action is consumed on every page but acts only on the game page. With no p,
            // doShare gets null, and a p without a callback also gives null. A malformed p is
            // logged and doShare is skipped.
            if (mActivity instanceof QzoneGameWebActivity) {
                String param = uri.getQueryParameter("p");
                try {
                    mActivity.doShare(param == null ? null : new JSONObject(param).optString("callback", null));
                } catch (JSONException e) {
                    QZLog.w(TAG, action + ": bad param");
                }
            }
            return true;
        }
        // Any other own action is not consumed.
        if (!"setShare".equals(action) && !"setOnShare".equals(action)) {
            return false;
        }
        try {
            // A missing or malformed p fails here, is logged by the broad catch, and the url is
            // still consumed.
            JSONObject param = new JSONObject(uri.getQueryParameter("p"));
            if ("setShare".equals(action)) {
                // The whole object is replaced, so a second setShare drops every field of the
                // first.
                mShare = param;
            } else {
                // optString gives an empty string when the callback key is absent.
                mOnShareCallback = param.optString("callback");
            }
        } catch (Exception e) {
            QZLog.w(TAG, action + ": bad param");
        }
        return true;
    }

    /** field: 0 title, 1 image, 2 summary, 3 url; target: 0 Qzone, 1 QQ, 2 WeChat, 3 timeline. */
    public String getShareContent(int field, int target) {
        // A field outside 0 to 3 throws. Example: with {"title":["a","b"]}, getShareContent(0,1)
        // gives "b", while getShareContent(0,3) or any field other than title gives null.
        JSONArray values = mShare == null ? null : mShare.optJSONArray(SHARE_FIELDS[field]);
        return values == null ? null : values.optString(target, null);
    }

    public String getOnShareCallback() {
        return mOnShareCallback;
    }

    public void onShareCallback(int code) {
        // The callback comes from the setShare object, not from the one setOnShare stored.
        String callback = mShare == null ? null : mShare.optString("callback");
        if (!TextUtils.isEmpty(callback) && mWebView != null) {
            Util.callJs(mWebView, callback, String.valueOf(code));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 61443 is the request code ShareApiPlugin uses to start the share-to-Qzone screen.
        // RESULT_OK becomes 0 and any other result becomes -2000, the same codes the QQ share uses
        // for done and cancelled.
        if (requestCode == 61443) {
            onShareCallback(resultCode == Activity.RESULT_OK ? 0 : -2000);
        }
    }

    public void onWebViewPause() {
        dispatchEvent("qbrowserPause", "");
    }

    public void onWebViewResume() {
        dispatchEvent("qbrowserResume", "");
    }

    public void onVolumeChange(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The music stream volume is set as e.volume before dispatch. For example, at volume 7 the
        // page sees an event whose volume property is 7.
        dispatchEvent("qbrowserVolumeChange", "e.volume=" + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + ";");
    }

    private void dispatchEvent(String name, String fields) {
        if (mWebView != null) {
            // The script makes a DOM Event with the given name, runs the fields statements on e,
            // and dispatches it on document. The try/catch keeps a script failure out of the page.
            Util.callJs(mWebView, "~function(d,e){try{e=d.createEvent('Event');e.initEvent('" + name + "');" + fields
                    + "d.dispatchEvent(e)}catch(err){}}(document);");
        }
    }

    /** The page is left: its share data, share callback and top bar go with it. */
    public void releasActions() {
        mShare = null;
        mOnShareCallback = null;
        isSetTopBar = false;
    }

    public void release() {
        // The per-page state is cleared first; then the references are dropped so that later
        // events and callbacks skip the page.
        releasActions();
        mActivity = null;
        mWebView = null;
    }

    public void setActivity(QzoneWebBaseActivity activity) {
        mActivity = activity;
    }

    public void setWebView(QzoneCustomWebview webView) {
        mWebView = webView;
    }

    public QzoneCustomWebview getWebView() {
        return mWebView;
    }

    public void setAppid(String appid) {
        mAppid = appid;
    }

    public boolean getEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }
}
