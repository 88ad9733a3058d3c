package com.tencent.component.biz.webviewplugin;

import android.app.Activity;
import android.webkit.MimeTypeMap;

import com.jalnovik.app.Qzone;
import com.jalnovik.module.browser.controller.QzoneWebviewBaseController;
import com.jalnovik.module.browser.ui.QzoneCustomWebview;
import com.tencent.component.utils.LogUtil;
import com.tencent.component.utils.handler.BaseHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.upload.common.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Offline packages: a file kept as &lt;md5 of its URL&gt;.txt in the games' offline folder (the
 * controllers' path, in the app's own files, which other apps can't write) is served from there
 * instead of the network.
 */
public class OfflinePlugin {
    private static final String TAG = "OfflinePlugin";
    private QzoneCustomWebview mWebView;

    /**
     * The activity is not kept.
     */
    public OfflinePlugin(Activity activity, QzoneCustomWebview webView) {
        mWebView = webView;
    }

    public void setWebView(QzoneCustomWebview webView) {
        mWebView = webView;
    }

    /** The file kept for key in the games' offline folder, which the controllers' loadCache reads too. */
    public static File cacheFile(String key) {
        // The name depends only on the key, so every lookup of the same URL finds the same file.
        return new File(Qzone.getContext().getFilesDir().getAbsolutePath() + File.separator
                + "tencent/QzoneH5Games/com.tencent.qzjpdgr/qbiz/" + StringUtils.a(key) + ".txt");
    }

    public boolean isOfflineUrl(String url) {
        // A null url is never offline; otherwise only the file's presence counts, not its content.
        return url != null && cacheFile(url).exists();
    }

    /** Loads the page from its file when the file passes the eTag check, else from the network. */
    public void asynLoadUrl(String url) {
        // Posted to the main looper. The view is read inside, so after onDestroy the post does
        // nothing.
        new BaseHandler().post(() -> {
            QzoneWebviewBaseController controller = mWebView == null ? null : mWebView.getController();
            // A null from loadCache means the file was refused.
            if (controller != null && controller.loadCache(cacheFile(url), url) == null) {
                LogUtil.w(TAG, "offline file refused, loading from the network");
                mWebView.loadUrl(url);
            }
        });
    }

    public WebResourceResponse shouldInterceptRequest(String url) {
        File file = cacheFile(url);
        if (!file.exists()) {
            return null;
        }
        // The type comes from the URL's extension; an unknown or missing one is served as HTML.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        try {
            return new WebResourceResponse(mimeType == null ? "text/html" : mimeType, "utf-8", new FileInputStream(file));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public void onDestroy() {
        mWebView = null;
    }
}
