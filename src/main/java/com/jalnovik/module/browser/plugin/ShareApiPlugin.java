/*
 * Keeps the last object sent to setShare and builds each share from it. Qzone shares go through an
 * activity started for result, QQ shares through ShareToQQProxy, and WeChat or timeline shares
 * through ShareToWechatProxy. Each share reads one target's column of the arrays, and a missing
 * value becomes an empty string. Outcomes go to the hosting controller's onShareCallback: 0 done,
 * -1 failed, -2000 cancelled, -1000 app not installed. WeChat outcomes go through the controller's
 * WeChat callback instead. Two flags record whether share data came from the injected script or
 * from the page itself.
 */
package com.jalnovik.module.browser.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qzone.R;
import com.jalnovik.component.checkapp.ExtraLibStatusCheck;
import com.jalnovik.module.browser.business.QzoneBrowserApi;
import com.jalnovik.module.browser.controller.QzoneWebviewBaseController;
import com.jalnovik.module.browser.ui.QzoneCustomWebview;
import com.jalnovik.proxy.operation.OperationProxy;
import com.jalnovik.proxy.sharetoqq.IShareToQQCallBack;
import com.jalnovik.proxy.sharetoqq.ShareToQQProxy;
import com.jalnovik.proxy.sharetowechat.ShareToWechatProxy;
import com.jalnovik.utils.log.QZLog;
import com.tencent.component.plugin.PluginUtils;
import com.tencent.component.utils.ToastUtils;
import com.tencent.mobileqq.webviewplugin.WebViewPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mqq.share.*: the page's share data (setShare) and the shares made from it. The data holds the
 * arrays title, image, summary, shareURL indexed by target (0 Qzone, 1 QQ, 2 WeChat, 3 timeline).
 */
public class ShareApiPlugin extends WebViewPlugin {
    /**
     * Index order is the field argument of get: get(0, t) is the title and get(3, t) the link.
     */
    private static final String[] FIELDS = {"title", "image", "summary", "shareURL"};
    private JSONObject mShare;
    private boolean mHasInjectData;
    private boolean mHasSetShareData;

    @Override
    protected boolean handleJsRequest(String url, String pkgName, String method, String... args) {
        // Returning false lets other handlers see every method except a setShare that has
        // arguments.
        if (!"setShare".equals(method) || args.length == 0) {
            return false;
        }
        try {
            mShare = new JSONObject(args[0]);
        } catch (JSONException e) {
            QZLog.w("ShareApiPlugin", "setShare: bad param");
            // Bad JSON is still consumed, and mShare keeps its previous value because the
            // assignment never happened.
            return true;
        }
        // the script that showMoreMenu injects gives the callback "1"
        if ("1".equals(mShare.optString("callback"))) {
            // Neither flag is ever reset here, so each stays true once set.
            mHasInjectData = true;
        } else {
            mHasSetShareData = true;
        }
        return true;
    }

    public boolean isHasInjectData() {
        return mHasInjectData;
    }

    public boolean isHasSetShareData() {
        return mHasSetShareData;
    }

    private String get(int field, int target) {
        JSONArray values = mShare == null ? null : mShare.optJSONArray(FIELDS[field]);
        // A missing array or index both give an empty string. Example: with shareURL ["q","x"],
        // get(3,1) is "x" and get(3,2) is "".
        return values == null ? "" : values.optString(target);
    }

    private QzoneWebviewBaseController controller() {
        // The runtime's web view must be a QzoneCustomWebview; the controller comes from the
        // activity that hosts it.
        return ((QzoneCustomWebview) mRuntime.getWebView()).getController();
    }

    public void preShareToQzone(int from) {
        Activity activity = mRuntime.getActivity();
        Intent intent = new Intent(activity, OperationProxy.INSTANCE.getUiInterface().getShareToQzoneActivity());
        intent.putExtra("SHARE_TITLE", get(0, 0));
        intent.putExtra("SHARE_CONTENT", get(2, 0));
        intent.putExtra("SHARE_THUMB", get(1, 0));
        intent.putExtra("android.intent.extra.SUBJECT", get(3, 0));
        intent.putExtra("urlInfoFrom", from);
        // This request code is the one QZoneJsBridgeActionDispatcher.onActivityResult matches to
        // report the result to the page.
        activity.startActivityForResult(intent, 61443);
    }

    public void preShareToQQ(String topic) {
        final Activity activity = mRuntime.getActivity();
        // A missing QQ is reported as -1000 before the network is checked.
        if (!ShareToQQProxy.INSTANCE.getServiceInterface().isQQInstalled()) {
            notInstalled(activity, "您还没有安装QQ哦");
            return;
        }
        // When the network check fails, the method returns and no callback reaches the page.
        if (!PluginUtils.checkNetwork()) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("targetUrl", get(3, 1));
        params.putString("title", get(0, 1));
        params.putString("summary", get(2, 1));
        params.putString("imageUrl", get(1, 1));
        params.putString("site", activity.getString(R.string.app_name));
        params.putString("appName", activity.getString(R.string.app_name));
        if (topic != null) {
            params.putString("topic", topic);
        }
        final QzoneWebviewBaseController controller = controller();
        // Error shows a toast and reports -1; completion reports 0; cancellation reports -2000.
        QzoneBrowserApi.shareToQQ(activity, params, new IShareToQQCallBack() {
            @Override
            public void onError(int code, String message, String description) {
                ToastUtils.show(activity, "分享失败");
                controller.onShareCallback(-1);
            }

            @Override
            public void onComplete() {
                controller.onShareCallback(0);
            }

            @Override
            public void onCancel() {
                controller.onShareCallback(-2000);
            }
        });
    }

    public void preShareToWx() {
        // WeChat reads target column 2 with type 1, and the timeline reads column 3 with type 0.
        shareToWx(2, 1);
    }

    public void preShareToTl() {
        shareToWx(3, 0);
    }

    private void shareToWx(int target, int type) {
        Activity activity = mRuntime.getActivity();
        Context context = activity.getApplicationContext();
        // The library and the installed app must both be present; otherwise -1000 is reported.
        if (!ExtraLibStatusCheck.isWechatLibReady() || !ShareToWechatProxy.INSTANCE.getServiceInterface().isWechatInstalled(context)) {
            notInstalled(activity, "您还没有安装微信哦");
            return;
        }
        if (!PluginUtils.checkNetwork()) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("share2wx_title", get(0, target));
        params.putString("share2wx_summary", get(2, target));
        params.putString("share2wx_url", get(3, target));
        params.putString("share2wx_image_url", get(1, target));
        params.putInt("share2wx_type", type);
        // The callback is set before share so that the result reaches this page's controller.
        ShareToWechatProxy.INSTANCE.getServiceInterface().setCallback(controller().getShareToWXCallback());
        ShareToWechatProxy.INSTANCE.getServiceInterface().share(context, params);
    }

    private void notInstalled(Activity activity, String message) {
        ToastUtils.show(activity, message);
        controller().onShareCallback(-1000);
    }
}
