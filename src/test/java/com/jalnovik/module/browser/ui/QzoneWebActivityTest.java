/*
 * Robolectric tests of the web activity base as seen through its two subclasses. They check how
 * the start URL is filled in, rewritten or posted, which link schemes hand off to other apps, and
 * which hosts may use the JS bridge. They also cover page dialogs, file choosing, full screen
 * views, keys, lifecycle events, service results and cleanup on destroy. Activities are started
 * from an intent holding the URL and ACCOUNT, with the main looper run for 600 ms. The page side
 * is driven by calling the web view's clients directly. A custom shadow records postUrl, since the
 * stock web view shadow does not.
 */
package com.jalnovik.module.browser.ui;

import static com.jalnovik.module.browser.ui.BrowserTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.jalnovik.app.Qzone;
import com.jalnovik.app.QzoneApi;
import com.jalnovik.app.internal.Ticket;
import com.jalnovik.component.business.global.QZoneResult;
import com.jalnovik.gameengine.GameEngineActivity;
import com.jalnovik.module.browser.controller.QzoneWebviewBaseController;
import com.jalnovik.module.operation.ui.SelectPhotoActivity;
import com.jalnovik.proxy.operation.OperationConst;
import com.tencent.component.utils.image.LocalImageInfo;
import com.tencent.component.utils.preference.PreferenceManager;
import com.tencent.upload.common.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class QzoneWebActivityTest {
    @Before
    public void setUp() throws Exception {
        // Every test starts with ACCOUNT logged in, no cookies, no servers, zero activity counts
        // and no kill timer.
        reset();
    }

    // job 5
    @Test
    public void opensPageWithLoginCookies() throws Exception {
        // {sid} and {TIME} are filled in by the activity: sid with the URL-encoded feeds sid and
        // TIME with digits. The cookie extra pay=1 is set as a cookie of its own.
        QzoneNormalWebActivty a = open(QzoneNormalWebActivty.class, "http://h5.qzone.qq.com/g.html?sid={sid}&t={TIME}", "cookie", "pay=1");
        // The final URL is loaded after the start work, so the test waits for it rather than
        // reading it at once.
        String url = awaitUrl(a, "http://h5.qzone.qq.com/");
        // \Q and \E quote the encoded sid, so any regex characters in it match literally.
        assertTrue(url, url.matches("http://h5\\.qzone\\.qq\\.com/g\\.html\\?sid=\\Q" + Uri.encode(QzoneApi.getFeedsSid()) + "\\E&t=\\d+"));
        Ticket ticket = QzoneApi.getTicketWithAccount(ACCOUNT);
        String cookies = CookieManager.getInstance().getCookie("qq.com");
        for (String cookie : new String[] {"sid=" + ticket.getSid(), "skey=" + ticket.getSkey(), "uin=o" + ACCOUNT, "pay=1"}) {
            assertTrue(cookies, cookies.contains(cookie));
        }
        // p_skey comes from the ticket's per-domain map entry for qzone.qq.com, and is set on that
        // domain.
        assertTrue(CookieManager.getInstance().getCookie("http://qzone.qq.com").contains("p_skey=" + ticket.getPskey().getString("qzone.qq.com")));
    }

    // job 5: the gray registration link, the URL check of outside links, html instead of a URL
    @Test
    public void rewritesWhatItOpens() throws Exception {
        String gray = page(open(QzoneNormalWebActivty.class, "http://m.qzone.com/activity/apply.html")).getLastLoadedUrl();
        Uri uri = Uri.parse(gray);
        String deviceInfo = uri.getQueryParameter("deviceinfo");
        // This registration page is switched to https, with sid, deviceinfo and checksum added;
        // deviceinfo begins with the account and '_'.
        assertTrue(gray, gray.startsWith("https://m.qzone.com/activity/apply.html?sid=") && deviceInfo.startsWith(ACCOUNT + "_"));
        // The expected checksum is StringUtils.a of deviceinfo, sid and the activity's ACOW_STRING
        // joined; the constant is read by reflection.
        assertEquals(StringUtils.a(deviceInfo + QzoneApi.getSid() + staticField("ACOW_STRING").get(null)), uri.getQueryParameter("checksum"));

        // With the URL check turned on in qz_config, a page opened from a feed goes through the
        // check page, with the target URL-encoded.
        Qzone.getContext().getSharedPreferences("qz_config", 0).edit().putInt("QZoneSetting_WebviewUrlCheckEnabled", 1).commit();
        assertEquals("http://www.urlshare.cn/umirror_url_check?url=" + Uri.encode(PAGE),
                page(open(QzoneNormalWebActivty.class, PAGE, "jump_from_source", "feed")).getLastLoadedUrl());

        // With UrlorData false, the URL extra is taken as HTML and passed to loadData.
        QzoneGameWebActivity html = open(QzoneGameWebActivity.class, "<p>hi</p>", "UrlorData", false);
        assertEquals("<p>hi</p>", page(html).getLastLoadData().data);
    }

    /** Robolectric's web view does not record postUrl: this one does. */
    @Implements(android.webkit.WebView.class)
    public static class ShadowPostWebView extends ShadowWebView {
        /**
         * The fields are static so the test can read them without holding the shadow instance.
         */
        static String postedUrl;
        static byte[] postedData;

        /**
         * Replaces WebView.postUrl while this shadow is active, keeping only the URL and the body.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }

    // job 5: post data
    @Test
    @Config(shadows = ShadowPostWebView.class)
    public void postsItsData() {
        // The intent is built by hand because build() only adds String, Boolean and Integer
        // extras, and post_data is a byte array.
        Intent intent = new Intent(Qzone.getContext(), QzoneNormalWebActivty.class).putExtra("URL", PAGE).putExtra("post_data", "a=1".getBytes());
        Robolectric.buildActivity(QzoneNormalWebActivty.class, intent).setup();
        // Runs the posted start work that sends the post.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, ShadowPostWebView.postedUrl);
        assertEquals("a=1", new String(ShadowPostWebView.postedData));
    }

    // job 6
    @Test
    public void followsLinks() throws Exception {
        QzoneNormalWebActivty a = open(QzoneNormalWebActivty.class, PAGE);
        assertTrue(follow(a, "browser://www.example.com/a"));
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/a", browser.getDataString());
        assertTrue(follow(a, "openapp://com.example.game/MainActivity"));
        assertEquals(new ComponentName("com.example.game", "com.example.game.MainActivity"), shadowOf(a).getNextStartedActivity().getComponent());
        assertTrue(follow(a, "weixin://dl/moments"));
        assertEquals("weixin://dl/moments", shadowOf(a).getNextStartedActivity().getDataString());
        // After the app is launched, the page is told through its runAppSuc hook.
        assertEquals("javascript:if(window && window.QZAppExternal)runAppSuc()", page(a).getLastLoadedUrl());
        assertTrue(follow(a, "pay://success"));
        assertTrue(PreferenceManager.getDefaultGlobalPreference(Qzone.getContext()).getBoolean("yellow_diamond_have_paid", false));
        assertFalse(a.isFinishing());
        assertTrue(follow(a, "qzjpdgr://arouse/mcCamera"));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());
        // The camera link starts image capture and then finishes the activity.
        assertTrue(a.isFinishing());

        QzoneGameWebActivity game = open(QzoneGameWebActivity.class, PAGE);
        assertTrue(follow(game, "qzjpdgr://arouse/gameengine?id=7"));
        Intent engine = shadowOf(game).getNextStartedActivity();
        assertEquals(GameEngineActivity.class.getName(), engine.getComponent().getClassName());
        // The whole link is passed to the game engine as an extra, and the web activity finishes.
        assertEquals("qzjpdgr://arouse/gameengine?id=7", engine.getStringExtra("GAME_INFO_BY_URL"));
        assertTrue(game.isFinishing());
    }

    // job 6: the JS API only on listed hosts (and the first page opened from Qzone)
    @Test
    public void allowsJsApiOnlyForListedHosts() {
        QzoneNormalWebActivty a = open(QzoneNormalWebActivty.class, PAGE);
        QzoneWebviewBaseController c = a.mController;
        // A qq.com subdomain over https and a qzoneapp.com host over http are both accepted.
        assertTrue(c.allowJsApi("https://a.qq.com/x") && c.allowJsApi("http://g.qzoneapp.com/x"));
        // An unlisted host, or a listed host with a scheme other than http or https, is refused.
        assertFalse(c.allowJsApi("http://evil.example.com/x") || c.allowJsApi("ftp://qzs.qq.com/x"));
        page(a).getWebViewClient().onPageStarted(view(a), "http://evil.example.com/x", null);
        assertFalse(c.getJsbridgeDispather().getEnable());
        assertFalse(follow(a, "browser://www.example.com/a"));
        assertFalse(follow(a, "weixinx://dl/a")); // only whole listed schemes
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(follow(a, "weixin://dl/a"));
        assertEquals("weixin://dl/a", shadowOf(a).getNextStartedActivity().getDataString());

        QzoneWebviewBaseController fromQzone = open(QzoneNormalWebActivty.class, PAGE, "is_from_qzone", true).mController;
        // With is_from_qzone set, the first host checked is accepted on any path, and a different
        // host after it is refused.
        assertTrue(fromQzone.allowJsApi("http://partner.example.com/") && fromQzone.allowJsApi("http://partner.example.com/b"));
        assertFalse(fromQzone.allowJsApi("http://other.example.com/"));
    }

    // job 10
    @Test
    public void showsPageDialogs() {
        QzoneGameWebActivity a = open(QzoneGameWebActivity.class, PAGE);
        WebChromeClient chrome = page(a).getWebChromeClient();
        // The arrays let the lambdas record what the result receivers saw.
        boolean[] answers = {false, false};
        // onJsAlert returns true, meaning the activity handles it by showing its own AlertDialog.
        assertTrue(chrome.onJsAlert(view(a), PAGE, "hello", new JsResult(r -> answers[0] = r.getResult())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button confirms the result, so the receiver sees true.
        assertTrue(answers[0]);

        JsResult sure = new JsResult(r -> answers[1] = true);
        assertTrue(chrome.onJsConfirm(view(a), PAGE, "sure?", sure));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Each call builds a new dialog instead of reusing the alert.
        assertNotSame(alert, confirm);
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(sure).wasCancelled());
        // The negative button cancels the result, and this receiver is never called.
        assertFalse(answers[1]);
    }

    // job 10: file chooser through the photo picker, full screen custom view, orientation
    @Test
    public void handsMediaToThePage() {
        QzoneGameWebActivity a = open(QzoneGameWebActivity.class, PAGE, "orientation", 1);
        // An orientation extra of 1 gives requested orientation 0; with no extra, the activity
        // asks for 1.
        assertEquals(0, a.getRequestedOrientation());
        assertEquals(1, open(QzoneGameWebActivity.class, PAGE).getRequestedOrientation());
        WebChromeClient chrome = page(a).getWebChromeClient();
        Object[] chosen = {"none", "none"};
        // The first round returns RESULT_OK with one photo; the second is cancelled with the same
        // data, which must be ignored.
        for (int i = 0; i < 2; i++) {
            // A final copy of i so the lambda can use it.
            int at = i;
            chrome.onShowFileChooser(view(a), value -> chosen[at] = value, new Chooser());
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
            ArrayList<LocalImageInfo> photos = new ArrayList<>();
            photos.add(new LocalImageInfo("/sdcard/a.jpg"));
            shadowOf(a).receiveResult(pick, i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    new Intent().putParcelableArrayListExtra(OperationConst.SelectPhoto.EXTRA_RESULT, photos));
        }
        // An accepted pick hands the page the photo paths as Uris, and a cancelled one hands it
        // null.
        assertArrayEquals(new Uri[] {Uri.parse("/sdcard/a.jpg")}, (Uri[]) chosen[0]);
        assertNull(chosen[1]);

        boolean[] hidden = {false};
        FrameLayout video = new FrameLayout(a);
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(video, a.getCustomView());
        // The custom view sits in a container added to the decor view, and the window is made full
        // screen.
        assertSame(a.getWindow().getDecorView(), video.getParent().getParent());
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertNull(a.getCustomView());
        // Hiding calls the page's callback, removes the view and clears the full screen flag.
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Minimal chooser parameters asking for one image. createIntent gives null, so the picker
     * intent must come from the activity itself.
     */
    private static class Chooser extends WebChromeClient.FileChooserParams {
        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[] {"image/*"};
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return null;
        }
    }

    private static void key(Activity a, int code) {
        // Sends only the key-down event, straight to the activity.
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    // job 11
    @Test
    public void answersKeysAndLifecycle() {
        ActivityController<QzoneNormalWebActivty> controller = build(QzoneNormalWebActivty.class, PAGE);
        QzoneNormalWebActivty a = controller.get();
        ShadowWebView page = page(a);
        // With history available, back goes back in the page and the activity stays open.
        page.setCanGoBack(true);
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(a.isFinishing());
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        // Volume keys are passed on to the page as a JS event.
        assertTrue(page.getLastLoadedUrl().contains("initEvent('qbrowserVolumeChange');e.volume="));
        controller.pause();
        // Pause and resume tell the page it is hidden or shown.
        assertTrue(page.getLastLoadedUrl().contains("e.hidden=true"));
        controller.resume();
        assertTrue(page.getLastLoadedUrl().contains("e.hidden=false"));

        // The right bar button stays hidden until the page finishes loading; 0 is VISIBLE and 8 is
        // GONE.
        assertNotEquals(0, a.mBarRightButton.getVisibility());
        page.getWebViewClient().onPageFinished(view(a), PAGE);
        assertEquals(0, a.mBarRightButton.getVisibility());
        assertEquals(8, a.mRotateImageView.getVisibility());
        key(a, KeyEvent.KEYCODE_MENU);
        assertTrue(a.moreActionSheetDialog.isShowing());
        // setTopBar with empty JSON hides the right button again.
        follow(a, bridge("setTopBar", "{}"));
        assertEquals(8, a.mBarRightButton.getVisibility());

        page.setCanGoBack(false);
        key(a, KeyEvent.KEYCODE_BACK);
        // With no history left, back finishes the activity.
        assertTrue(a.isFinishing());
    }

    // job 11: service results; destroying the last activity clears cookies and sets the kill timer
    @Test
    public void takesServiceResultsAndCleansUpOnDestroy() throws Exception {
        ActivityController<QzoneNormalWebActivty> controller = build(QzoneNormalWebActivty.class, "http://qzs.qq.com/a.html");
        QzoneNormalWebActivty a = controller.get();
        // Result 3841 with the default return code shows the success dialog with the favor success
        // text.
        a.onResult(new QZoneResult(3841));
        Dialog favored = ShadowDialog.getLatestDialog();
        assertTrue(texts(favored), texts(favored).contains(a.getString(com.qzone.R.string.qz_favor_success_content)));
        QZoneResult failed = new QZoneResult(3842);
        failed.setReturnCode(-1);
        failed.setMessage("收藏夹已满");
        a.onResult(failed);
        // A failed 3842 shows the failure title followed by the server's message; texts() puts '|'
        // between them.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("收藏失败|收藏夹已满"));

        assertNotNull(CookieManager.getInstance().getCookie("qq.com"));
        // With reset() having zeroed the counters, this is the last web activity. Destroying it
        // clears the cookies and schedules the kill timer.
        controller.pause().stop().destroy();
        assertNull(CookieManager.getInstance().getCookie("qq.com"));
        Timer timer = (Timer) staticField("killTimer").get(null);
        assertNotNull(timer);
        // Cancelled here so the timer can't fire during later tests.
        timer.cancel();
    }
}
