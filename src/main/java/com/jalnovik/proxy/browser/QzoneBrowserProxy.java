/*
 * Fetches a page over the WNS channel rather than the web view's own network stack, caches it and
 * shows it. getWNSDataForRemote turns the url into a request head with HttpRequestPackage, wraps
 * it in a Wup-encoded HttpReq and sends it with QzoneApi.sendRequest. On a 200 answer the body is
 * written to the file that cacheFile names, its SHA-1 is stored under an eTag_ preference key, and
 * the html is loaded into the web view through a posted runnable. INSTANCE is the one shared
 * object, and getServiceInterface hands it out as IBrowserService.
 */
package com.jalnovik.proxy.browser;

import android.net.Uri;
import android.text.TextUtils;

import com.jalnovik.app.Qzone;
import com.jalnovik.app.QzoneApi;
import com.jalnovik.proxy.browser.util.HttpRequestPackage;
import com.jalnovik.proxy.browser.util.SHA1Util;
import com.jalnovik.utils.log.QZLog;
import com.tencent.component.biz.webviewplugin.OfflinePlugin;
import com.tencent.component.utils.handler.BaseHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.wns.util.WupTool;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import wns_proxy.EnumHttpMethod;
import wns_proxy.HttpReq;
import wns_proxy.HttpRsp;

/**
 * The browser's service. Fetches "_proxy" pages through the WNS http proxy into the cache that
 * QzoneWebviewBaseController.loadCache reads, and loads them.
 */
public class QzoneBrowserProxy implements IBrowserService {
    private static final String TAG = "QzoneBrowserProxy";
    public static final QzoneBrowserProxy INSTANCE = new QzoneBrowserProxy();

    public IBrowserService getServiceInterface() {
        return this;
    }

    @Override
    public void getWNSDataForRemote(final WebView webView, final String url, Object unused, boolean b) {
        final Uri uri = Uri.parse(url);
        HttpReq req;
        try {
            // Only the uri goes into the JSON, so the request is always a GET with an empty body,
            // carrying the web view's user agent.
            HttpRequestPackage p = new HttpRequestPackage(webView.getSettings().getUserAgentString(),
                    new JSONObject().put("uri", url));
            // The enum constant is looked up by name as "e" plus the method, e.g. "eGET"; a
            // malformed url lands in the catch, and nothing is sent.
            req = new HttpReq(EnumHttpMethod.convert("e" + p.getMethod()).value(), p.getHeaderString(),
                    p.getBodyString(), p.getHost());
        } catch (Exception e) {
            QZLog.e(TAG, "bad url " + WebUtil.maskTickets(url, "***"), e);
            return;
        }
        String name = uri.getLastPathSegment();
        // The last path segment names the command with dots turned to underscores: path
        // /m/feed.html gives httpproxy.feed_html, and no segment gives httpproxy.index.
        String command = "httpproxy." + (TextUtils.isEmpty(name) ? "index" : name.replace('.', '_'));
        QzoneApi.RequestArgs args = new QzoneApi.RequestArgs(QzoneApi.getUin(), WupTool.encodeWup(req), command,
                false, 0, 0, System.currentTimeMillis(), 60 * 1000, false);
        QzoneApi.sendRequest(args, new QzoneApi.TransferCallback() {
            @Override
            public void onTransferFailed(int errCode, String failMessage) {
                QZLog.w(TAG, "getWNSDataForRemote failed: " + errCode + " " + failMessage);
            }

            @Override
            public void onTransferSuccess(QzoneApi.ResponseArgs responseArgs, int resultCode) {
                HttpRsp rsp = null;
                try {
                    rsp = WupTool.decodeWup(HttpRsp.class, responseArgs.data);
                } catch (Exception e) {
                    QZLog.e(TAG, "bad http proxy answer", e);
                }
                // A missing, undecodable, non-200 or bodiless answer is only logged, and the web
                // view is left as it was.
                if (rsp == null || rsp.status != 200 || rsp.body == null) {
                    QZLog.w(TAG, "getWNSDataForRemote status " + (rsp == null ? "none" : rsp.status));
                    return;
                }
                final String html = rsp.body;
                try {
                    // The same bytes are written and hashed, so the stored eTag matches the cached
                    // file.
                    byte[] bytes = html.getBytes("UTF-8");
                    File file = cacheFile(uri);
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                    // If writing the file throws, this step is skipped, but the page below is
                    // still shown.
                    Qzone.getContext().getSharedPreferences("eTag", 0).edit()
                            .putString("eTag_" + uri.getAuthority() + uri.getPath(), SHA1Util.sha1Hex(bytes)).commit();
                } catch (IOException e) {
                    QZLog.e(TAG, "caching the page failed", e);
                }
                new BaseHandler().post(new Runnable() {
                    public void run() {
                        // The original url is the base, so relative links in the html resolve
                        // against the real page address.
                        webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
                    }
                });
            }
        });
    }

    /** The file that the controller's loadData looks for: path + md5(authority + path [+ query]) + ".txt". */
    private static File cacheFile(Uri uri) {
        // The query joins the key only when _proxyByURL=true, appended with no separator: host h,
        // path /p and query _proxyByURL=true&a=1 give h/p_proxyByURL=true&a=1, while other queries
        // on h/p share one file.
        String key = uri.getAuthority() + uri.getPath();
        if ("true".equals(uri.getQueryParameter("_proxyByURL"))) {
            key += uri.getQuery();
        }
        return OfflinePlugin.cacheFile(key);
    }

    @Override
    public void reportSpeed(String url, long uin, long clickedTime, long startTime, long loadTime, long activeTime) {
        // Logs three intervals: clicked 1000, start 1200, load 1700 and active 1750 give
        // start=200ms, load=500ms and active=50ms.
        QZLog.i(TAG, "reportSpeed uin=" + uin + " url=" + WebUtil.maskTickets(url, "***") + " start=" + (startTime - clickedTime)
                + "ms load=" + (loadTime - startTime) + "ms active=" + (activeTime - loadTime) + "ms");
    }
}
