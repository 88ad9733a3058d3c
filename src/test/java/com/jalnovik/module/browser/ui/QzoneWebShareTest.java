/*
 * Drives the browser activities' web share flow under Robolectric and checks the results. Each
 * test opens a page through the BrowserTestSupport helpers, feeds it bridge calls with console or
 * follow, and clicks items in the more menu or the share grid. It then checks the extras of the
 * share intents that start and the javascript callback urls loaded back into the page. The helpers
 * fake installed apps in the shadow package manager, click menu items by id, and poll the
 * started-activity queue for the next ACTION_SEND intent to a package.
 */
package com.jalnovik.module.browser.ui;

import static com.jalnovik.module.browser.ui.BrowserTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.jalnovik.module.browser.plugin.ShareApiPlugin;
import com.jalnovik.module.operation.ui.ShareToQzoneActivity;
import com.jalnovik.utils.AlbumUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class QzoneWebShareTest {
    /**
     * Until install() registers one of these packages, shares to that app take the not-installed
     * path, which loads a "-1000" callback.
     */
    private static final String QQ = "com.tencent.mobileqq";
    private static final String WX = "com.tencent.mm";
    /** Share data per target: Qzone, QQ, WeChat, timeline. */
    private static final String DATA = "title:['tz','tq','tw','tt'], summary:['sz','sq','sw','st'], shareURL:['uz','uq','uw','ut'], ";

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * A bare PackageInfo holding only the package name is enough for the app to count as
     * installed; Robolectric rebuilds the package manager for each test, so every test installs
     * what it needs.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A click on the more menu's item id; the share runs after the view is captured. */
    private static void choose(QzoneWebBaseActivity a, int id) {
        // The normal activity's menu shows only two items, so ids it lacks (7 and 8 in these
        // tests) are first added with a placeholder label; the click then reaches the dialog's
        // handler for that id.
        if (a.moreActionSheetDialog.findViewById(id) == null) {
            a.moreActionSheetDialog.add(id, "item " + id);
        }
        a.moreActionSheetDialog.findViewById(id).performClick();
    }

    /** The next share started to the app packageName (started screens of other apps passed over). */
    private static Intent started(String packageName) throws Exception {
        // The lookup yields null until a matching intent turns up, and await keeps retrying it.
        return await(() -> {
            // getNextStartedActivity removes the intent from the queue, so intents that fail the
            // filter are dropped; this is how screens of other apps are passed over.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && packageName.equals(next.getPackage()) && Intent.ACTION_SEND.equals(next.getAction()) ? next : null;
        });
    }

    // job 9
    @Test
    public void moreMenuInjectsShareScriptOnce() {
        QzoneNormalWebActivty a = open(QzoneNormalWebActivty.class, PAGE);
        // Finishing the page by hand lets the button treat the page as loaded.
        page(a).getWebViewClient().onPageFinished(view(a), PAGE);
        a.mBarRightButton.performClick();
        // The script goes in as a javascript: url, so it shows up as the page's last loaded url.
        String injected = page(a).getLastLoadedUrl();
        assertTrue(injected.startsWith("javascript:var getSharePreviewImage="));
        assertTrue(a.moreActionSheetDialog.isShowing());
        assertEquals("分享到QQ空间|分享给QQ好友|", texts(a.moreActionSheetDialog));

        // A setShare sent from the console marks the plugin's data as injected but not as set.
        assertTrue(console(a, bridge("share/setShare", "{" + DATA + "image:['','','',''], callback:'1'}")));
        ShareApiPlugin plugin = (ShareApiPlugin) a.mController.getQQjsSdkEngine().getPluginByClass(ShareApiPlugin.class);
        assertTrue(plugin.isHasInjectData() && !plugin.isHasSetShareData());
        // The second click hides the dialog and the third shows it again; assertSame then proves
        // that reopening loaded no second script.
        a.mBarRightButton.performClick();
        assertFalse(a.moreActionSheetDialog.isShowing());
        a.mBarRightButton.performClick();
        assertTrue(a.moreActionSheetDialog.isShowing());
        assertSame(injected, page(a).getLastLoadedUrl());
    }

    // job 9: the page's url info fills the Qzone share; the share screen's OK ends the page
    @Test
    public void sharesToQzoneWithUrlInfo() throws Exception {
        // The local server's title, meta description and img are what the page's url info is taken
        // from.
        HttpServer server = serve("<html><head><title>Game</title><meta name=\"description\" content=\"Play it\"></head>"
                + "<body><img src=\"/thumb.png\"></body></html>", null);
        QzoneGameWebActivity a = open(QzoneGameWebActivity.class, base(server) + "/page.html");
        a.showMoreMenu(false);
        assertTrue(a.moreActionSheetDialog.isShowing());
        // mSummaryString is private to the base class, so it is read by reflection; the await
        // waits until the fetch has filled it, so the share carries the summary.
        java.lang.reflect.Field summary = QzoneWebBaseActivity.class.getDeclaredField("mSummaryString");
        summary.setAccessible(true);
        await(() -> summary.get(a));
        choose(a, 14);
        ShadowActivity.IntentForResult share = await(() -> shadowOf(a).getNextStartedActivityForResult());
        assertEquals(ShareToQzoneActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(61443, share.requestCode);
        assertEquals("Play it", share.intent.getStringExtra("SHARE_CONTENT"));
        // The relative src "/thumb.png" is resolved against the server's base url.
        assertEquals(base(server) + "/thumb.png", share.intent.getStringExtra("SHARE_THUMB"));
        // Waiting for mPd to clear means the result is delivered only after the progress dialog is
        // gone.
        await(() -> a.mPd == null);
        shadowOf(a).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    // job 9: QQ and WeChat from the page's setShare data; not installed; results back to the page
    @Test
    public void sharesToQQAndWeChat() throws Exception {
        QzoneNormalWebActivty a = open(QzoneNormalWebActivty.class, PAGE);
        // Plain setShare, without the share/ prefix, fills the activity's own share data; its QQ
        // share passes the image as imagePath.
        assertTrue(follow(a, bridge("setShare", "{" + DATA + "image:['iz','iq','',''], callback:'shared'}")));
        install(QQ);
        choose(a, 6);
        Intent qq = started(QQ);
        assertEquals("tq", qq.getStringExtra(Intent.EXTRA_SUBJECT));
        // EXTRA_TEXT joins the target's summary and url with a newline: "sq" and "uq" give
        // "sq\nuq".
        assertEquals("sq\nuq", qq.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("iq", qq.getStringExtra("imagePath"));
        assertEquals("javascript:shared(\"0\")", awaitUrl(a, "javascript:shared("));

        // Item 8 with the WX package missing loads a "-1000" callback and shows a toast.
        choose(a, 8);
        assertEquals("javascript:shared(\"-1000\")", awaitUrl(a, "javascript:shared(\"-"));
        assertEquals("您还没有安装微信哦", ShadowToast.getTextOfLatestToast());
        install(WX);
        choose(a, 7);
        Intent wx = started(WX);
        assertEquals("tw", wx.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("sw\nuw", wx.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, wx.getIntExtra("share2wx_type", -1));
        // The WeChat image entry is '', and the intent carries a drawable extra;
        // sharesThePluginData, whose entry is 'it', gets share2wx_image_url instead.
        assertNotNull(wx.getParcelableExtra("share2wx_drawable"));

        // Response -2 is mapped to "-2000" and -3 to "-1".
        a.mController.getShareToWXCallback().onResp(-2);
        assertEquals("javascript:shared(\"-2000\")", page(a).getLastLoadedUrl());
        a.mController.getShareToWXCallback().onResp(-3);
        assertEquals("javascript:shared(\"-1\")", page(a).getLastLoadedUrl());
        // After the page moves to another url, a share callback loads nothing, so the last url
        // stays the earlier "-1" call.
        follow(a, "http://other.example.com/");
        a.mController.onShareCallback(0);
        assertEquals("javascript:shared(\"-1\")", page(a).getLastLoadedUrl());
    }

    // job 9: the plugin's share paths when the page set its own data
    @Test
    public void sharesThePluginData() throws Exception {
        QzoneNormalWebActivty a = open(QzoneNormalWebActivty.class, PAGE);
        // Data sent through share/setShare goes to the plugin; the later setShare sets only the
        // callback name, and the shares below use the plugin's entries.
        follow(a, bridge("share/setShare", "{" + DATA + "image:['iz','iq','iw','it'], callback:'mine'}"));
        follow(a, bridge("setShare", "{callback:'shared'}"));
        choose(a, 14);
        ShadowActivity.IntentForResult qzone = await(() -> shadowOf(a).getNextStartedActivityForResult());
        assertEquals(ShareToQzoneActivity.class.getName(), qzone.intent.getComponent().getClassName());
        assertEquals("tz", qzone.intent.getStringExtra("SHARE_TITLE"));
        assertEquals("iz", qzone.intent.getStringExtra("SHARE_THUMB"));
        // urlInfoFrom is 1 when the Qzone share takes its title and thumb from the plugin data.
        assertEquals(1, qzone.intent.getIntExtra("urlInfoFrom", 0));

        // QQ is not installed yet, so the first attempt loads "-1000" and the second, after
        // install(QQ), starts the share.
        choose(a, 6);
        assertEquals("javascript:shared(\"-1000\")", awaitUrl(a, "javascript:shared("));
        install(QQ);
        choose(a, 6);
        Intent qq = started(QQ);
        assertEquals("tq", qq.getStringExtra(Intent.EXTRA_SUBJECT));
        // On this path the image is passed as imageUrl rather than imagePath.
        assertEquals("iq", qq.getStringExtra("imageUrl"));
        assertEquals("javascript:shared(\"0\")", awaitUrl(a, "javascript:shared(\"0"));

        install(WX);
        choose(a, 8);
        Intent timeline = started(WX);
        assertEquals("tt", timeline.getStringExtra(Intent.EXTRA_SUBJECT));
        // Item 8 is the timeline share, with share2wx_type 0, where item 7 gives 1.
        assertEquals(0, timeline.getIntExtra("share2wx_type", -1));
        assertEquals("it", timeline.getStringExtra("share2wx_image_url"));
    }

    // job 9
    @Test
    public void gameGridMenuCallsThePage() {
        QzoneGameWebActivity a = open(QzoneGameWebActivity.class, PAGE);
        // setOnShare stores the callback name, and the grid reports the chosen target to it.
        follow(a, bridge("setOnShare", "{callback:'onShare'}"));
        assertEquals("onShare", a.getOnShareCallback());
        follow(a, "jsbridge://showShareMenu");
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("分享到QQ空间|分享给QQ好友|分享给微信好友|分享到朋友圈|", texts(menu));
        menu.findViewById(7).performClick();
        // Clicking item 7 calls the page with "2", shows no progress dialog and closes the grid.
        assertEquals("javascript:onShare(\"2\")", page(a).getLastLoadedUrl());
        assertNull(a.mPd);
        assertFalse(menu.isShowing());

        QzoneGameWebActivity b = open(QzoneGameWebActivity.class, PAGE);
        // A callback given to showShareMenu itself is used too; item 14 reports "1".
        follow(b, bridge("showShareMenu", "{callback:'fromPage'}"));
        ShadowDialog.getLatestDialog().findViewById(14).performClick();
        assertEquals("javascript:fromPage(\"1\")", page(b).getLastLoadedUrl());
    }

    // job 9
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void capturesAndSavesTheView() throws Exception {
        QzoneGameWebActivity a = open(QzoneGameWebActivity.class, PAGE);
        // Native graphics mode gives the bitmap real pixels; its width matches the display width.
        Bitmap shot = a.captureView(a.findViewById(com.qzone.R.id.FrameLayoutwebview));
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, shot.getWidth());
        File given = new File(a.getCacheDir(), "shots/view.jpg");
        assertEquals(given.getPath(), a.saveViewToFile(shot, given.getPath()));
        byte[] jpeg = Files.readAllBytes(given.toPath());
        // Every JPEG file starts with the bytes FF D8.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        // Without a path, the file goes under AlbumUtil.ALBUM_DIR and is named
        // yyyyMMdd_HHmmss-style digits, as the regex checks.
        String dated = a.saveViewToFile(shot, null);
        assertTrue(dated, dated.startsWith(AlbumUtil.ALBUM_DIR) && dated.matches(".*/\\d{8}_\\d{6}\\.jpg") && new File(dated).exists());
    }
}
