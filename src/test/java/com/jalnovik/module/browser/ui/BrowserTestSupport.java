package com.jalnovik.module.browser.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.TextView;

import com.jalnovik.component.wns.WnsTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Test helper: a logged-in user, web activities built from intents, and the page's side of the web view. */
public class BrowserTestSupport {
    public static final String ACCOUNT = "10001";
    public static final String PAGE = "http://game.example.com/index.html";

    /**
     * These are static, so they outlive a test; each reset stops the servers from the test before.
     */
    private static final List<HttpServer> servers = new ArrayList<HttpServer>();

    /** Fresh login singletons with ACCOUNT logged in; no web activity counted, no kill timer, no cookies, no servers. */
    public static void reset() throws Exception {
        for (HttpServer server : servers) {
            // stop(0) waits for no open exchange to finish.
            server.stop(0);
        }
        servers.clear();
        // The WNS singletons are reset first, so the login goes into fresh state.
        WnsTestSupport.reset();
        WnsTestSupport.login(ACCOUNT);
        // These static counters outlive an activity. Starting at zero lets a test's only activity
        // count as the last one on destroy.
        setStatic("sActivityCount", 0);
        setStatic("sVisityActivityCount", 0);
        // The timer started when the last activity was destroyed. Cancelling it keeps it from
        // firing in a later test.
        Timer timer = (Timer) staticField("killTimer").get(null);
        if (timer != null) {
            timer.cancel();
        }
        android.webkit.CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Reads private statics of QzoneWebBaseActivity; tests in this package also use it, for
     * ACOW_STRING and killTimer.
     */
    static Field staticField(String name) throws Exception {
        Field field = QzoneWebBaseActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(String name, Object value) throws Exception {
        staticField(name).set(null, value);
    }

    /** The activity built from an intent with URL, uin and extras (name, value pairs); its delayed start work done. */
    public static <T extends QzoneWebBaseActivity> ActivityController<T> build(Class<T> type, String url, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("URL", url).putExtra("uin", ACCOUNT);
        // Extras are name, value pairs: an odd count throws ArrayIndexOutOfBoundsException. A
        // value that is not Boolean or Integer is cast to String, so other types throw. A null
        // value goes in as a null String.
        for (int i = 0; i < extras.length; i += 2) {
            String name = (String) extras[i];
            Object value = extras[i + 1];
            if (value instanceof Boolean) {
                intent.putExtra(name, (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(name, (Integer) value);
            } else {
                intent.putExtra(name, (String) value);
            }
        }
        // setup() runs create, start and resume before the delayed work below.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // This advances the main looper's clock by 600 ms, so work posted with a shorter delay has
        // already run when build returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return controller;
    }

    public static <T extends QzoneWebBaseActivity> T open(Class<T> type, String url, Object... extras) {
        return build(type, url, extras).get();
    }

    public static QzoneCustomWebview webview(QzoneWebBaseActivity activity) {
        return activity.mWebView;
    }

    /** The platform web view inside the X5 stand-in. */
    public static android.webkit.WebView view(QzoneWebBaseActivity activity) {
        return (android.webkit.WebView) activity.mWebView.getView();
    }

    public static ShadowWebView page(QzoneWebBaseActivity activity) {
        return shadowOf(view(activity));
    }

    /** The page follows a link: the web view asks its client. */
    public static boolean follow(QzoneWebBaseActivity activity, String url) {
        // Idling runs what the client posted, so started intents and loads can be seen on return.
        boolean handled = page(activity).getWebViewClient().shouldOverrideUrlLoading(view(activity), url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** The page writes a message to its console. */
    public static boolean console(QzoneWebBaseActivity activity, String message) {
        return page(activity).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(message, "", 1, ConsoleMessage.MessageLevel.LOG));
    }

    /** jsbridge://PATH?p=JSON */
    public static String bridge(String path, String json) {
        // Uri.encode escapes braces and colons so the JSON survives in the query; '{callback:'x'}'
        // becomes %7Bcallback%3A'x'%7D.
        return "jsbridge://" + path + "?p=" + Uri.encode(json);
    }

    /** Runs the main looper (its clock too) until probe gives a value other than null or false; 10 s at most. */
    public static <T> T await(Callable<T> probe) throws Exception {
        // Both clocks move: the looper by 20 ms per round, and real time by the sleep, for server
        // threads. The 10 s limit is wall time.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = probe.call();
            // FALSE counts as "not yet", so boolean probes work; any other non-null value ends the
            // wait.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The deadline is checked after the probe, so a value that appears in the last round
            // still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** Waits until the web view is last handed a URL starting with prefix; returns it. */
    public static String awaitUrl(QzoneWebBaseActivity activity, String prefix) throws Exception {
        return await(() -> {
            String url = page(activity).getLastLoadedUrl();
            // Only the latest URL is seen; if a later load replaces the wanted one between polls,
            // the wait times out.
            return url != null && url.startsWith(prefix) ? url : null;
        });
    }

    /** The texts of the visible text views (buttons too) of a dialog. */
    public static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Invisible or gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Every text is followed by '|', e.g. "title|message|button|". Button is a TextView,
            // so it is caught here.
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A web server on 127.0.0.1 answering every request with body plus the request's own body, once gate opens. */
    public static HttpServer serve(String body, CountDownLatch gate) throws Exception {
        // Port 0 picks a free port, which base() reads back. Backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                if (gate != null) {
                    // This blocks the server's thread, not the test's. On interrupt the flag is
                    // kept and the answer is still sent.
                    gate.await();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The request body is echoed after body: serve("hello") posted "a=1" answers
            // "helloa=1".
            byte[] out = (body + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The length is the UTF-8 byte count, which is not the char count for non-ASCII text.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        // With no executor set, the server handles requests on its own single thread, so a closed
        // gate holds every request.
        server.start();
        servers.add(server);
        return server;
    }

    public static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
