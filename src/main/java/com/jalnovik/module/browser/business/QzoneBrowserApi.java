package com.jalnovik.module.browser.business;

import android.app.Activity;
import android.os.Bundle;

import com.qzone.R;
import com.jalnovik.app.Qzone;
import com.jalnovik.component.business.global.QZoneServiceCallback;
import com.jalnovik.component.requestengine.network.WNSNetwork;
import com.jalnovik.component.requestengine.request.WnsRequest;
import com.jalnovik.proxy.operation.model.mobile_get_urlinfo_req;
import com.jalnovik.proxy.sharetoqq.IShareToQQCallBack;
import com.jalnovik.proxy.sharetoqq.ShareToQQProxy;
import com.jalnovik.utils.log.QZLog;
import com.tencent.component.utils.preference.PreferenceManager;

/**
 * The services the browser asks of the rest of the app.
 */
public class QzoneBrowserApi {
    private static final String TAG = "QzoneBrowserApi";

    /** Asks the server for the title, summary and images of a page; answered as what 1000104. */
    public static void getUrl(String url, QZoneServiceCallback callback) {
        // The answer goes to callback, not to the caller of getUrl.
        WNSNetwork.getInstance().sendRequest(
                new WnsRequest("getUrlInfo", new mobile_get_urlinfo_req(url), "getUrlInfo", 1000104, callback));
    }

    /**
     * The result reaches callback; the params keys are the ones ShareApiPlugin.preShareToQQ fills.
     */
    public static void shareToQQ(Activity activity, Bundle params, IShareToQQCallBack callback) {
        ShareToQQProxy.INSTANCE.getServiceInterface().share(activity, params, callback);
    }

    /** Reports a duration or result to the monitor. Its server is not here: it becomes a log line. */
    public static void reportToMM(String command, int code, long time, String detail, boolean isReportNow) {
        QZLog.i(TAG, "reportToMM " + command + " code=" + code + " time=" + time + " detail=" + detail);
    }

    /** Remembers that the user paid for the yellow diamond, so the VIP state is fetched anew. */
    public static void setYellowDiamondHavePaid(boolean paid) {
        // apply() writes in the background: reads in this process see the value at once, but the
        // write to disk may come later. The key has to match wherever this flag is read.
        PreferenceManager.getDefaultGlobalPreference(Qzone.getContext()).edit()
                .putBoolean("yellow_diamond_have_paid", paid).apply();
    }

    public static void removeQusicListenerRef() {
        // no music player in this app holds a listener of the page
    }

    public static String getFavorSuccessTip() {
        return Qzone.getContext().getString(R.string.qz_favor_success_title);
    }
}
