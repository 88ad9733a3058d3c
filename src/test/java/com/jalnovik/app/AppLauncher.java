package com.jalnovik.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import com.jalnovik.component.wns.WnsTestSupport;
import com.jalnovik.module.browser.ui.QzoneGameWebActivity;
import com.jalnovik.module.browser.ui.QzoneNormalWebActivty;
import com.jalnovik.module.browser.ui.QzoneWebBaseActivity;
import com.qzone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way its host does: logs an account in through the WNS stand-in, opens a web
 * activity on a URL, prints what the web view was given and saves a screenshot of the window.
 * Run with: mvn -q test -Dtest=AppLauncher [-Durl=...] [-Daccount=...] [-Dgame=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // The default URL carries the {sid} and {TIME} placeholders; the printed loaded URL shows
        // what became of them.
        String url = System.getProperty("url", "https://h5.qzone.qq.com/game/index.html?sid={sid}&t={TIME}");
        String account = System.getProperty("account", "10001");
        // Boolean.getBoolean is true only when the game property equals "true", ignoring case.
        Class<? extends QzoneWebBaseActivity> type = Boolean.getBoolean("game") ? QzoneGameWebActivity.class : QzoneNormalWebActivty.class;

        // Reset comes before login, so no client or login state is left over from an earlier run
        // in the same JVM.
        WnsTestSupport.reset();
        System.out.println("logged in: " + WnsTestSupport.login(account).getAccount());

        Intent intent = new Intent(Qzone.getContext(), type).putExtra(QzoneWebBaseActivity.KEY_URL, url).putExtra("uin", account);
        QzoneWebBaseActivity activity = Robolectric.buildActivity(type, intent).setup().get();
        // the {sid} replacement runs on a handler thread, then the page is loaded on the main looper
        View webView = activity.findViewById(R.id.FrameLayoutwebview);
        String loaded = null;
        // Polls at most 100 times, each 20 ms of real time plus 100 ms of looper time. If nothing
        // loads, loaded stays null and the run stops at Uri.parse below.
        for (int i = 0; i < 100 && loaded == null; i++) {
            // The real sleep gives the handler thread time to run; idleFor only advances the main
            // looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Searched again on every pass, because the web view can sit anywhere below the frame.
            android.webkit.WebView page = findPage(webView);
            loaded = page == null ? null : shadowOf(page).getLastLoadedUrl();
        }
        System.out.println("loaded url: " + loaded);
        String host = Uri.parse(loaded).getHost();
        // the login cookies go to the host's parent domain (qq.com for h5.qzone.qq.com)
        String domain = host.substring(host.lastIndexOf('.', host.lastIndexOf('.') - 1) + 1);
        System.out.println("cookies for " + domain + ": " + CookieManager.getInstance().getCookie(domain));
        System.out.println("title: " + activity.getTitle());

        View root = activity.getWindow().getDecorView();
        // The decor view must already have a size from setup(); createBitmap rejects a width or
        // height of 0.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come from the class's NATIVE graphics mode.
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and target must already exist, as it does
        // after a Maven build.
        File file = new File("target", "app-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth first, in child order: returns the first WebView found, or null when there is none.
     */
    private static android.webkit.WebView findPage(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findPage(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
