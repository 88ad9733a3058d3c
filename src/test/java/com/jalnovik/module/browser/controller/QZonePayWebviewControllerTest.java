/*
 * Robolectric tests of how the web activities load pages through a local cache. A cached copy is
 * used when its stored eTag equals the SHA1 of its bytes. A proxy page is then fetched again from
 * a local server, and the answer is written back with a new eTag. A copy whose eTag does not match
 * is deleted and the URL is loaded instead. Further checks cover resource interception from that
 * cache, the error page, the sid cookie set when a page starts, and how downloads are handed to
 * other apps.
 */
package com.jalnovik.module.browser.controller;

import static com.jalnovik.module.browser.ui.BrowserTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.jalnovik.app.Qzone;
import com.jalnovik.app.QzoneApi;
import com.jalnovik.module.browser.ui.QzoneGameWebActivity;
import com.jalnovik.module.browser.ui.QzoneNormalWebActivty;
import com.jalnovik.proxy.browser.util.SHA1Util;
import com.sun.net.httpserver.HttpServer;
import com.tencent.upload.common.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class QZonePayWebviewControllerTest {

    @Before
    public void setUp() throws Exception {
        // Stops servers left from earlier tests, logs ACCOUNT in again, zeroes the activity
        // counters, cancels any kill timer and removes all cookies.
        reset();
    }

    private static File cache(File root, String key) {
        // The path is a fixed subfolder under root, then the key passed through StringUtils.a,
        // then ".txt". The tests use the files directory for copies that must be served and
        // external storage for one that must be ignored.
        return new File(root, "tencent/QzoneH5Games/com.tencent.qzjpdgr/qbiz/" + StringUtils.a(key) + ".txt");
    }

    /** Puts a cache file for key, and the eTag for url: the file's SHA1 when valid. */
    private static File store(String key, String url, String html, boolean valid) throws Exception {
        File file = cache(Qzone.getContext().getFilesDir(), key);
        // The activity's reader needs these folders before the write; mkdirs just returns false
        // when they already exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), html.getBytes(StandardCharsets.UTF_8));
        Uri uri = Uri.parse(url);
        Qzone.getContext().getSharedPreferences("eTag", 0).edit().putString("eTag_" + uri.getAuthority() + uri.getPath(),
                valid ? SHA1Util.sha1Hex(html.getBytes(StandardCharsets.UTF_8)) : "stale").commit();
        return file;
    }

    // job 7
    @Test
    public void loadsProxyPageFromCacheThenFresh() throws Exception {
        // The latch holds the server's answer back, so the cached copy can be checked on screen
        // before the fresh page arrives.
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer server = serve("<p>fresh</p>", gate);
        String url = base(server) + "/game/index.html?_proxy=1";
        Uri uri = Uri.parse(url);
        // The cache key is authority plus path, the same part the eTag key uses, and the eTag is
        // valid.
        File file = store(uri.getAuthority() + uri.getPath(), url, "<p>cached</p>", true);
        QzoneNormalWebActivty a = open(QzoneNormalWebActivty.class, url);
        assertEquals("<p>cached</p>", page(a).getLastLoadDataWithBaseURL().data);
        // Opening the gate lets the server answer; await keeps running the main looper until the
        // fresh html has been loaded.
        gate.countDown();
        await(() -> "<p>fresh</p>".equals(page(a).getLastLoadDataWithBaseURL().data));
        assertEquals(url, page(a).getLastLoadDataWithBaseURL().baseUrl);
        // The fresh answer replaces the cached file, and its SHA1 becomes the new eTag under the
        // same key.
        assertEquals("<p>fresh</p>", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(SHA1Util.sha1Hex("<p>fresh</p>".getBytes(StandardCharsets.UTF_8)),
                Qzone.getContext().getSharedPreferences("eTag", 0).getString("eTag_" + uri.getAuthority() + uri.getPath(), ""));
    }

    // job 7: offline packages and their eTag check, error page, sid cookie on page start
    @Test
    public void loadsOfflinePackagesAndErrorPage() throws Exception {
        String offline = "http://game.example.com/offline.html";
        store(offline, offline, "<p>offline</p>", true);
        QzoneGameWebActivity a = open(QzoneGameWebActivity.class, offline);
        assertEquals("<p>offline</p>", page(a).getLastLoadDataWithBaseURL().data);
        // The copy is shown through loadDataWithBaseURL, so the URL itself is never handed to the
        // web view.
        assertNotEquals(offline, page(a).getLastLoadedUrl());

        // Storing again under the same key replaces the file and writes a wrong eTag; opening the
        // URL must then delete the file and load the URL.
        File stale = store(offline, offline, "<p>changed</p>", false);
        QzoneGameWebActivity b = open(QzoneGameWebActivity.class, offline);
        assertFalse(stale.exists());
        assertEquals(offline, page(b).getLastLoadedUrl());

        String script = "http://game.example.com/app.js";
        store(script, script, "var a = 1;", true);
        WebViewClient client = page(b).getWebViewClient();
        // Subresources come from the same cache through shouldInterceptRequest when their eTag
        // matches.
        WebResourceResponse response = client.shouldInterceptRequest(view(b), script);
        assertEquals("var a = 1;", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
        // a copy that another app puts in the shared storage is not served
        File shared = cache(Environment.getExternalStorageDirectory(), "http://game.example.com/other.js");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), "evil()".getBytes(StandardCharsets.UTF_8));
        assertNull(client.shouldInterceptRequest(view(b), "http://game.example.com/other.js"));

        store("nohost.example.com/", "http://nohost.example.com/", "<p>old</p>", false); // a refused copy is no success

        // A failed load of a URL without _proxyByURL brings up the bundled error page.
        client.onReceivedError(view(b), WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://nohost.example.com/");
        assertEquals("file:///android_asset/html/error_page.html", page(b).getLastLoadedUrl());
        // Checks that the asset loaded is the bundled one, by a phrase it contains.
        assertTrue(new String(b.getAssets().open("html/error_page.html").readAllBytes(), StandardCharsets.UTF_8).contains("网络不可用"));
        // a failing _proxyByURL link shows the copy cached under its own query (page a: opened offline)
        String failing = "http://nohost.example.com/cached.html?_proxyByURL=true&x=1";
        // This key keeps the query after the path with the '?' dropped, so each query string has
        // its own copy.
        store("nohost.example.com/cached.html_proxyByURL=true&x=1", failing, "<p>copy</p>", true);
        page(a).getWebViewClient().onReceivedError(view(a), WebViewClient.ERROR_HOST_LOOKUP, "no host", failing);
        assertEquals("<p>copy</p>", page(a).getLastLoadDataWithBaseURL().data);

        // No cookie exists for this host beforehand, so the sid found afterwards must come from
        // onPageStarted.
        assertNull(CookieManager.getInstance().getCookie("http://m.qzone.com"));
        client.onPageStarted(view(b), "http://m.qzone.com/page", null);
        assertTrue(CookieManager.getInstance().getCookie("http://m.qzone.com").contains("sid=" + QzoneApi.getTicketWithAccount(ACCOUNT).getSid()));
    }

    // job 7: downloads
    @Test
    public void handsDownloadsOn() {
        QzoneGameWebActivity a = open(QzoneGameWebActivity.class, PAGE);
        page(a).getDownloadListener().onDownloadStart("http://game.example.com/v.mp4", "", "", "video/mp4", 10);
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://game.example.com/v.mp4", video.getDataString());
        assertEquals("video/*", video.getType());
        // Handing the download on also finishes the activity.
        assertTrue(a.isFinishing());

        QzoneGameWebActivity b = open(QzoneGameWebActivity.class, PAGE);
        page(b).getDownloadListener().onDownloadStart("http://game.example.com/f.zip", "", "", "application/zip", 10);
        Intent chooser = shadowOf(b).getNextStartedActivity();
        // Any other type goes through a chooser that wraps the view intent for the URL.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://game.example.com/f.zip", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertTrue(b.isFinishing());
    }
}
