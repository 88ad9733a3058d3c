package com.jalnovik.module.browser.plugin;

import static com.jalnovik.module.browser.ui.BrowserTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.CookieManager;

import com.jalnovik.app.QzoneApi;
import com.jalnovik.component.wns.WnsClientInn;
import com.jalnovik.module.browser.ui.QzoneCustomWebview;
import com.jalnovik.module.browser.ui.QzoneGameWebActivity;
import com.jalnovik.module.browser.ui.QzoneNormalWebActivty;
import com.jalnovik.module.browser.ui.QzoneWebBaseActivity;
import com.jalnovik.utils.log.QZLog;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DataApiPluginExTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** The page calls mqq.data.METHOD(param) and waits for its callback cb; returns the answer. */
    private static JSONObject call(QzoneWebBaseActivity a, String method, String param, String cb) throws Exception {
        // follow() sends the bridge link, and awaitUrl then waits for a javascript: call to cb.
        // For javascript:got({"code":0}) the text between the first '(' and the final character is
        // parsed. The answer must therefore be a single JSON object, and the call must end with
        // ')'.
        follow(a, bridge("data/" + method, param));
        String js = awaitUrl(a, "javascript:" + cb + "(");
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.length() - 1));
    }

    // job 8
    @Test
    public void httpProxyAnswersThroughWns() throws Exception {
        // With no gate, the server answers at once with hello plus whatever body the request
        // carried.
        HttpServer server = serve("hello", null);
        QzoneNormalWebActivty a = open(QzoneNormalWebActivty.class, PAGE);
        JSONObject get = call(a, "httpProxy", "{uri:'" + base(server) + "/api/get.json?x=1', callback:'got'}", "got");
        assertEquals(0, get.getInt("code"));
        assertEquals("", get.getString("msg"));
        assertEquals("hello", get.getString("data"));
        // The server appends the request body to its own, so helloa=1 shows that the POST body
        // reached it.
        JSONObject post = call(a, "httpProxy", "{uri:'" + base(server) + "/api/post.json', method:'POST', body:'a=1', callback:'posted'}", "posted");
        assertEquals("helloa=1", post.getString("data"));
    }

    // job 8: a transfer failure, an undecodable answer, no uri or no path
    @Test
    public void httpProxyFailures() throws Exception {
        QzoneNormalWebActivty a = open(QzoneNormalWebActivty.class, PAGE);
        // With the failing transfer set to answer 1903, that number must come back as the code,
        // with empty data.
        WnsClientInn.getInstance().getWnsClient().setTransferAnswer("httpproxy.fail_json", 1903, 0);
        WnsClientInn.getInstance().getWnsClient().setTransferAnswer("httpproxy.empty_json", 0, 0);
        JSONObject failed = call(a, "httpProxy", "{uri:'http://127.0.0.1:1/fail.json', callback:'failed'}", "failed");
        assertEquals(1903, failed.getInt("code"));
        assertEquals("", failed.getString("data"));
        // A transfer that succeeds with an answer that can't be decoded yields code 2690.
        assertEquals(2690, call(a, "httpProxy", "{uri:'http://127.0.0.1:1/empty.json', callback:'empty'}", "empty").getInt("code"));
        // A missing uri and a uri with no path both give the same code, 2680.
        assertEquals(2680, call(a, "httpProxy", "{callback:'nouri'}", "nouri").getInt("code"));
        assertEquals(2680, call(a, "httpProxy", "{uri:'http://127.0.0.1:1', callback:'nopath'}", "nopath").getInt("code"));
    }

    // job 8
    @Test
    public void urlShareRedirectShowsSafeHint() {
        QzoneNormalWebActivty a = open(QzoneNormalWebActivty.class, PAGE);
        // Code 1 only marks the web view so that its anti-cheat dialog needs showing; no dialog is
        // checked here.
        follow(a, bridge("data/urlShareRedirect", "{targetUrl:'" + PAGE + "', code:1}"));
        assertEquals(QzoneCustomWebview.DEFEND_CHEAT_DIALOG_NEED_SHOW, webview(a).mDefendCheatDialogShowStatus);
        // Code 2 shows the hint after delay ms for duration ms: nothing at 200 ms, the dialog by
        // 300 ms, and gone by 1300 ms.
        follow(a, bridge("data/urlShareRedirect", "{targetUrl:'" + PAGE + "', code:2, delay:300, duration:1000}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog hint = ShadowDialog.getLatestDialog();
        // texts() joins the visible texts with '|', so this checks that the hint's title text
        // comes first.
        assertTrue(hint.isShowing() && texts(hint).startsWith("安全提示|"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(hint.isShowing());
    }

    // job 8
    @Test
    public void refreshSkeyOnNormalPages() throws Exception {
        // The page is on a qq.com host, and the new skey is expected in the qq.com cookies.
        QzoneNormalWebActivty a = open(QzoneNormalWebActivty.class, "http://qzs.qq.com/page.html");
        String old = QzoneApi.getTicketWithAccount(ACCOUNT).getSkey();
        assertEquals(0, call(a, "refreshSkey", "{callback:'refreshed'}", "refreshed").getInt("code"));
        String skey = QzoneApi.getTicketWithAccount(ACCOUNT).getSkey();
        assertNotEquals(old, skey);
        assertTrue(CookieManager.getInstance().getCookie("qq.com").contains("skey=" + skey));
        // a failed refresh (no live session) falls back to the ticket held
        WnsClientInn.getInstance().getWnsClient().logout(Long.parseLong(ACCOUNT), false, null);
        CookieManager.getInstance().removeAllCookie();
        view(a).loadUrl("http://qzs.qq.com/page.html"); // the test web view takes the last javascript: call as its URL
        assertEquals(0, call(a, "refreshSkey", "{callback:'fallback'}", "fallback").getInt("code"));
        // The skey is unchanged, yet the cookie is written again from the held ticket, because the
        // cookies were removed just before.
        assertEquals(skey, QzoneApi.getTicketWithAccount(ACCOUNT).getSkey());
        assertTrue(CookieManager.getInstance().getCookie("qq.com").contains("skey=" + skey));

        QzoneGameWebActivity game = open(QzoneGameWebActivity.class, PAGE);
        follow(game, bridge("data/refreshSkey", "{callback:'refreshed'}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // On a game page no refreshed callback arrives within 500 ms.
        assertFalse(page(game).getLastLoadedUrl().startsWith("javascript:refreshed("));
    }

    // job 8
    @Test
    public void pageReadsTheLog() throws Exception {
        // The lines are logged before the log is opened, so the reader finds them in the file.
        QZLog.i("LogProbe", "alpha 1");
        QZLog.i("LogProbe", "beta 2");
        QZLog.i("LogProbe", "alpha 3");
        QzoneNormalWebActivty a = open(QzoneNormalWebActivty.class, PAGE);
        assertEquals(0, call(a, "openLog", "{callback:'opened'}", "opened").getInt("code"));
        // lineNumber is how many matching lines to read; this filter keeps only alpha lines, so
        // the first read returns alpha 1.
        assertTrue(call(a, "readLines", "{lineNumber:1, filter:'LogProbe: alpha', callback:'first'}", "first")
                .getJSONObject("data").getString("logStr").endsWith("alpha 1\n"));
        // the file ends before the count: the lines read are kept
        String lines = call(a, "readLines", "{lineNumber:5, filter:'LogProbe: alpha', callback:'read'}", "read")
                .getJSONObject("data").getString("logStr");
        // The reader keeps its place: this read starts after alpha 1, skips beta 2 and returns
        // only alpha 3, though five lines were asked for.
        assertTrue(lines, lines.endsWith("alpha 3\n") && !lines.contains("beta") && !lines.contains("alpha 1"));
        // With the file used up, a further read returns an empty string rather than failing.
        assertEquals("", call(a, "readLines", "{lineNumber:1, filter:'LogProbe', callback:'end'}", "end")
                .getJSONObject("data").getString("logStr"));
        assertEquals(0, call(a, "closeLog", "{callback:'closed'}", "closed").getInt("code"));
        // closeLog clears the shared static reader.
        assertNull(DataApiPluginEx.reader);

        call(a, "openLog", "{callback:'again'}", "again");
        assertNotNull(DataApiPluginEx.reader);
        build(QzoneGameWebActivity.class, PAGE).pause().stop().destroy();
        // Destroying another web activity, here a separate game activity, also closes the reader
        // that the first page opened.
        assertNull(DataApiPluginEx.reader);
    }
}
