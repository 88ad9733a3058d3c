/*
 * Hosts an in-app web page, sets up the cookies and tickets it needs, and routes the share menu to
 * native share services or back to page script. onCreate reads the launch extras into fields and
 * rewrites the URL in four steps: {TIME}, the flash flag, gray registration, then sid.
 * onCreatePartTwo writes cookies and refreshes the login ticket. The controller loads the page
 * only after that refresh calls back. Subclasses supply the controller and the UI through abstract
 * hooks, which initUI calls in a fixed order. A share click captures the visible page to a file on
 * a background thread before doShare picks a route by item id. Static counters shared by all
 * instances decide when cookies are wiped and when a delayed task may end the process.
 */
package com.jalnovik.module.browser.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qzone.R;
import com.qzone.adapter.feedcomponent.IResult;
import com.qzone.proxy.covercomponent.env.CoverEnv;
import com.jalnovik.app.AppConfig;
import com.jalnovik.app.DebugConfig;
import com.jalnovik.app.Qzone;
import com.jalnovik.app.QzoneApi;
import com.jalnovik.app.SecurityRankSupplier;
import com.jalnovik.app.internal.Ticket;
import com.jalnovik.component.appdownload.IRefreshTicketsCallback;
import com.jalnovik.component.business.global.QZoneResult;
import com.jalnovik.component.business.global.QZoneServiceCallback;
import com.jalnovik.component.checkapp.ExtraLibStatusCheck;
import com.jalnovik.component.preference.QzoneConfig;
import com.jalnovik.component.report.click.ClickReport;
import com.jalnovik.module.browser.business.QzoneBrowserApi;
import com.jalnovik.module.browser.controller.QZoneFullscreenWebviewController;
import com.jalnovik.module.browser.controller.QZoneNormalWebviewController;
import com.jalnovik.module.browser.controller.QzoneWebviewBaseController;
import com.jalnovik.module.browser.plugin.ShareApiPlugin;
import com.jalnovik.module.global.ForwardUtil;
import com.jalnovik.proxy.browser.IBrowserService;
import com.jalnovik.proxy.browser.QzoneBrowserProxy;
import com.jalnovik.proxy.browser.QzoneWebBaseConstants;
import com.jalnovik.proxy.browser.WebUtil;
import com.jalnovik.proxy.lbs.model.MapParcelable;
import com.jalnovik.proxy.operation.OperationConst;
import com.jalnovik.proxy.operation.OperationProxy;
import com.jalnovik.proxy.operation.model.mobile_get_urlinfo_rsp_seq;
import com.jalnovik.proxy.sharetoqq.IShareToQQCallBack;
import com.jalnovik.proxy.sharetoqq.ShareToQQProxy;
import com.jalnovik.proxy.sharetowechat.IWXShareCallback;
import com.jalnovik.proxy.sharetowechat.ShareToWechatProxy;
import com.jalnovik.proxy.splash.SplashProxy;
import com.jalnovik.proxy.theme.ThemeProxy;
import com.jalnovik.utils.AlbumUtil;
import com.jalnovik.utils.DateUtil;
import com.jalnovik.utils.ImageUtil;
import com.jalnovik.utils.NumberUtil;
import com.jalnovik.utils.log.QZLog;
import com.jalnovik.utils.vip.startPluginAction;
import com.jalnovik.widget.QzoneAlertDialog;
import com.jalnovik.widget.QzoneGridMenu;
import com.jalnovik.widget.animation.RefreshAnimation;
import com.jalnovik.widget.empty.DefaultEmptyView;
import com.tencent.component.app.BaseFragmentActivity;
import com.tencent.component.app.task.UITaskManager;
import com.tencent.component.cache.CacheManager;
import com.tencent.component.debug.ExceptionTracer;
import com.tencent.component.hdasync.HdAsync;
import com.tencent.component.hdasync.HdAsyncAction;
import com.tencent.component.hdasync.HdAsyncResult;
import com.tencent.component.media.image.ImageLoader;
import com.tencent.component.network.common.NetworkState;
import com.tencent.component.network.downloader.common.Utils;
import com.tencent.component.plugin.PluginUtils;
import com.tencent.component.theme.skin.ThemeSupport;
import com.tencent.component.utils.LogUtil;
import com.tencent.component.utils.NetworkUtils;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.component.utils.ToastUtils;
import com.tencent.component.utils.handler.BaseHandler;
import com.tencent.component.utils.handler.HandlerThreadFactory;
import com.tencent.component.utils.image.LocalImageInfo;
import com.tencent.component.widget.GridMenu;
import com.tencent.component.widget.PopupWindowUtils;
import com.tencent.component.widget.titlebar.ImmersiveTitleBar;
import com.tencent.mobileqq.webviewplugin.Util;
import com.tencent.mobileqq.webviewplugin.WebViewPluginEngine;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.upload.common.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class QzoneWebBaseActivity extends BaseFragmentActivity implements SecurityRankSupplier, QZoneServiceCallback, IBrowserService.ISpeedReport, QzoneWebBaseConstants, ThemeSupport
{
  /**
   * Extras key for the page address. onCreate copies it into mStrUrl, and all later rewriting and
   * loading works on that field.
   */
  public static final String KEY_URL = "URL";
  // salt appended to the gray registration checksum
  private static final String ACOW_STRING = "REPLACE_WITH_CHECKSUM_SALT";
  /**
   * Extras key for a semicolon-separated cookie string. When it is present, each piece is written
   * for several domains, and the page load after the ticket refresh is delayed by 200 ms instead
   * of 0.
   */
  private static final String KEY_COOKIE = "cookie";
  /**
   * Read in finish() together with BACK_ANIMATION_EXIT. The transition is overridden only when
   * both extras are present, which means neither is -1.
   */
  public static final String BACK_ANIMATION_ENTER = "enter_animation";
  public static final String BACK_ANIMATION_EXIT = "exit_animation";
  /**
   * Static, so all instances share it. It is replaced only when an intent carries a non-empty
   * "uin". It is the fallback account for ticket refreshes, the uin for cached-ticket lookups, and
   * the value of the mqzoneUin cookie.
   */
  private static String mUin;
  /**
   * Static and shared: the static block sets a default, and each setTag call replaces it for every
   * instance, including inner classes that log with it.
   */
  private static String TAG;
  /**
   * Default passed to the "stopInterceptShare" config lookup. When the looked-up value equals "0",
   * the menu click handler loads the page into QzoneShareHelperWebview before sharing.
   */
  public static String OPEN_INTERCEPT_SHARE;
  /**
   * Static, and overwritten by every onCreate from the "enable_redirect_vip" extra, so the most
   * recently created instance decides the value.
   */
  public static boolean enableRedirectWhenPayVip = false;
  /**
   * killProcessIfTimerLeak ends the process when it counts more than this many threads whose name
   * contains "Timer". With 3, the fourth such thread triggers it.
   */
  private static final int MAX_TIMER_THREAD_NUM = 3;
  /**
   * Static pair shared across instances. onDestroy schedules them, and the next onCreate cancels
   * both, so a new page keeps the process alive.
   */
  private static Timer killTimer = null;
  private static TimerTask killTask = null;
  /**
   * 300000 ms is five minutes. It is the default both for mLifeTime and for the "WebViewLifeTime"
   * config value that overrides it.
   */
  private static final int DEFAULT_LIFE_TIME = 300000;
  /**
   * Incremented in onCreate and decremented in onDestroy. When it reaches 0 in onDestroy, all
   * cookies are removed and the timer-thread check runs.
   */
  private static volatile int sActivityCount = 0;
  /**
   * Changed in the same places as sActivityCount. Task reads this one when its delay expires and
   * ends the process only if it is 0 at that moment.
   */
  private static volatile int sVisityActivityCount = 0;
  /**
   * Delay in ms before initPopMenuAsync builds the populated more-menu.
   */
  private static int ASYNC_INIT_POP_MENU = 500;
  /**
   * Type codes for reportTimeToMM: activity start, URL load and page finish. Each selects its own
   * metric name.
   */
  private static final int REPORT_TIME_START_ACTIVITY = 0;
  private static final int REPORT_TIME_TO_LOAD_URL = 1;
  private static final int REPORT_TIME_PAGEFINISH = 2;
  protected WebViewPluginEngine mPluginEngine;
  /**
   * Set by setIsSupportHardKeyboard. While true, onConfigurationChanged re-requests orientation
   * whenever the hard keyboard state changes.
   */
  private boolean isSupportHardKeyboard = false;
  protected QzoneCustomWebview mWebView;
  protected View mRefreshFrame;
  protected View mBarRightButton;
  protected ImageView mRotateImageView;
  protected View mCustomView;
  /**
   * Non-null only while onShowCustomView has a fullscreen view on the decor view. onHideCustomView
   * removes it and clears it.
   */
  private FrameLayout mFullscreenContainer;
  /**
   * Kept from onShowCustomView so that onHideCustomView can tell the web client the custom view
   * was hidden.
   */
  private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
  protected boolean mbShowErrorPage;
  protected boolean mIsHideTitleBar;
  protected boolean mIsHideBottomController;
  /**
   * Starts from the "is_back_history_enable" extra (default true). A "_proxy" query value of "1"
   * or "true" turns it off. The back key reads it through canBackKeyHistoryBack.
   */
  protected boolean mIsBackHistoryEnable;
  private boolean mIsGoToGameBarTabWhenExit;
  protected boolean mIsLocalHttpFile;
  protected ProgressDialog mPd;
  /**
   * Orientation saved before a fullscreen custom view is shown. onHideCustomView restores it, but
   * only for QzoneGameWebActivity.
   */
  private int mOriginalOrientation;
  /**
   * Built once by getGridMenu and reused by later doShare calls.
   */
  private QzoneGridMenu gridMenu;
  /**
   * Assigned a bare menu in onCreatePartTwo so it is non-null at once. initPopMenuAsync replaces
   * it 500 ms later with the populated menu and its click listener.
   */
  protected QzoneGridMenu moreActionSheetDialog;
  /**
   * Volatile because replaceWithSid can write it on a handler thread while the main thread later
   * reads it to load the page.
   */
  protected volatile String mStrUrl;
  protected String originHost;
  /**
   * -1 until onCreate sets it from the "orientation" extra (default 0). setOrientation,
   * setIsSupportHardKeyboard and onConfigurationChanged change it later.
   */
  public int mOrientation = -1;
  protected boolean mShowMoreMenu = true;
  private boolean addCloseButton;
  /**
   * Latched true by setRightButtonVisibleByUrl. From then on, stopRefreshAnimation stops
   * re-showing the right button.
   */
  private boolean setRightBtnInvisibleByUrl = false;
  /**
   * A negative value skips the kill-timer scheduling in onDestroy.
   */
  private int mLifeTime = DEFAULT_LIFE_TIME;
  private DefaultEmptyView emptyView;
  /**
   * Set in onDestroy and cleared in onCreate and onResume. isFinishing ORs it in, so handlers and
   * posted runnables stop acting after destroy.
   */
  private boolean isDestroyed = false;
  /**
   * File-chooser callback from openFileChooser. onActivityResult answers it with the chosen image
   * or null.
   */
  private ValueCallback<Uri> mUploadMessage;
  protected Bundle mData;
  protected QzoneWebviewBaseController mController;
  protected BaseHandler handler;
  private boolean mForcedTitle;
  PopupWindowUtils mPopupWindowUtils = null;
  private boolean isVideoUrl;
  private boolean mIsThemeNightMode = false;
  /**
   * Start of the interval being timed. Each timing report measures from here and then moves it to
   * the report time, so the start, load and finish figures are consecutive segments.
   */
  private long mLastOperationTime;
  /**
   * Time the user opened the page: the "enter_time" extra, or the onCreate time when that extra is
   * 0 or missing. Passed to the speed report.
   */
  private long mClickedTime;
  private long mWebviewStartTime;
  /**
   * Set once by updateLoadTime (0 means not yet set) and passed to reportSpeed.
   */
  private long mLoadUrlTime;
  /**
   * Page-active time. Because 0 means unset, reportPageFinish reports at most once per instance.
   */
  private long mActiveTime;
  /**
   * Report settings that shareClickReport reads: "actionType", "subactionType", a "reserves" array
   * and "isNeedSample".
   */
  private JSONObject mTopicReport;
  /**
   * mCurrId, mCurrDetail, mCurrUrlString, mCurrtitle and mCurrExtra hold the pending share chosen
   * in the menu. stopShareLoadingAndPop passes them to doShare later on a background thread.
   */
  private int mCurrId;
  private String mCurrDetail;
  private String mCurrUrlString;
  private String mCurrtitle;
  private Bundle mCurrExtra;
  /**
   * Fallback share texts. onServiceResult fills the title, summary and image from page-info
   * results, and doShare uses them when the page gives no share content.
   */
  private String mUrlString = null;
  private String mTitleString = null;
  private String mSummaryString = null;
  private String mImageString = null;
  /**
   * WeChat share image and parameter bundle, shared between doShare, DownloadWxIconThread and
   * mWxIconHandler. mparams must be set before the download thread starts.
   */
  private Bitmap mBitmap = null;
  private Bundle mparams = null;
  /**
   * Integer-keyed map from the "cookie_map" parcelable. It stays null when the extra is absent and
   * is exposed through getCookie.
   */
  private Map<Integer, String> cookie;
  /**
   * Set by the page-finish branch of reportTimeToMM, so reportOnPageFinishTimeImpl reports only
   * the first finish.
   */
  private boolean mHasFinishTimeReported = false;
  /**
   * Guards stopShareLoadingAndPop so that one menu click produces only one capture and share. The
   * more-menu click handler resets it to false.
   */
  private boolean mHasStopLoading;

  /**
   * Main-looper handler, created lazily by initShareHandler. It receives message 0 from
   * DownloadWxIconThread after the share image has been decoded. onDestroy clears its queue.
   */
  @SuppressLint({"HandlerLeak"})
  private BaseHandler mWxIconHandler;

  /**
   * True between preCaptureView giving the view a hardware layer and postCaptureView removing it
   * again. postCaptureView does nothing while it is false.
   */
  boolean hardAcc = false;

  /**
   * Created in onCreate and re-fetched in onResume. Every cookie change is followed by sync() on
   * it, and onPause stops syncing.
   */
  private CookieSyncManager cookieSyncManager = null;
  private boolean isInFront = false;

  /**
   * Bridge for the generic result interface. The argument is cast to QZoneResult, so any other
   * implementation throws ClassCastException here.
   */
  public void onResult(IResult result)
  {
    onResult((QZoneResult)result);
  }

  /**
   * Creates the WeChat icon handler once. For message 0 it sends the share only when a bitmap was
   * decoded, so a failed download sends nothing.
   */
  private void initShareHandler() {
    if (this.mWxIconHandler == null)
      this.mWxIconHandler = new BaseHandler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
          switch (msg.what) {
          case 0:
            if (QzoneWebBaseActivity.this.mBitmap != null) {
              ShareToWechatProxy.INSTANCE.getServiceInterface().share(QzoneWebBaseActivity.this.getApplicationContext(), QzoneWebBaseActivity.this.mparams);
              ShareToWechatProxy.INSTANCE.getServiceInterface().setCallback(new QzoneWebBaseActivity.ShareToWXCallback());
            }
            break;
          }
        }
      };
  }

  public void onCreate(Bundle savedInstanceState)
  {
    if (QZLog.isDebug()) QZLog.i(TAG, "[qzgame_open_speed] onCreate");
    // Cancels a kill timer and task left by a previously destroyed instance so the process is not
    // ended while this page is alive.
    if (killTimer != null) { killTimer.cancel();
      killTimer = null;
    }

    if (killTask != null) {
      killTask.cancel();
      killTask = null;
    }

    // Both counters go up before any early return. onDestroy lowers them again.
    sActivityCount += 1;
    sVisityActivityCount += 1;

    this.isDestroyed = false;
    this.cookieSyncManager = CookieSyncManager.createInstance(this);

    if (getIntent() == null) {
      return;
    }
    this.mCurrExtra = getIntent().getExtras();
    if (this.mCurrExtra == null) {
      this.mCurrExtra = new Bundle();
    }

    // Example: enter_time 1000 and now 1250 report 250 ms as activity start. Without enter_time,
    // mClickedTime equals now and 0 ms is reported.
    long now = SystemClock.uptimeMillis();
    this.mLastOperationTime = this.mCurrExtra.getLong("enter_time");
    this.mClickedTime = (this.mLastOperationTime == 0L ? now : this.mLastOperationTime);
    this.mWebviewStartTime = now;
    reportTimeToMM(now - this.mClickedTime, REPORT_TIME_START_ACTIVITY);
    // The next interval, up to the URL load, starts here.
    this.mLastOperationTime = now;

    // The same bundle is kept as mData, so getmData callers see IsBack set to true.
    this.mCurrExtra.putBoolean("IsBack", true);
    this.mData = this.mCurrExtra;
    // The extras are read first, and initHandler runs only after the framework onCreate.
    super.onCreate(savedInstanceState);
    initHandler();
    this.mStrUrl = this.mCurrExtra.getString(KEY_URL);

    String uin = this.mCurrExtra.getString("uin");
    if (!TextUtils.isEmpty(uin))
      mUin = uin;
    this.mForcedTitle = this.mCurrExtra.getBoolean("forcedTitle", false);
    // forcedTitle survives only when a non-empty "initTitle" extra exists. Otherwise it is reset
    // to false.
    if (this.mForcedTitle) {
      String initTitle = getIntent().getStringExtra("initTitle");
      if (!TextUtils.isEmpty(initTitle))
        getIntent().putExtra("initTitle", initTitle);
      else {
        this.mForcedTitle = false;
      }
    }
    final byte[] postData = this.mCurrExtra.getByteArray("post_data");
    this.isVideoUrl = this.mCurrExtra.getBoolean("isVideoUrl");
    // Default true: the page is loaded as a URL. False loads mStrUrl as HTML, and post data
    // overrides both (see openUrlAfterRefreshCookie).
    final boolean urlorData = this.mCurrExtra.getBoolean("UrlorData", true);
    this.originHost = this.mCurrExtra.getString("originHost");
    this.addCloseButton = this.mCurrExtra.getBoolean("addColseButton", false);

    MapParcelable mapParcelable = this.mCurrExtra.getParcelable("cookie_map");

    if (mapParcelable != null) {
      this.cookie = mapParcelable.getSingleMap();
    }
    this.mShowMoreMenu = this.mCurrExtra.getBoolean("showMoreButton", true);
    enableRedirectWhenPayVip = this.mCurrExtra.getBoolean("enable_redirect_vip", false);

    getWindow().setFormat(PixelFormat.TRANSLUCENT);
    // Hardware acceleration is enabled on the window only from API 11, where the flag exists.
    if (Build.VERSION.SDK_INT >= 11)
    {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
    this.mOrientation = this.mCurrExtra.getInt("orientation", 0);
    this.mIsHideTitleBar = this.mCurrExtra.getBoolean("is_hide_title_bar", false);
    this.mIsHideBottomController = this.mCurrExtra.getBoolean("is_hide_bottom_controller", false);

    this.mIsBackHistoryEnable = this.mCurrExtra.getBoolean("is_back_history_enable", true);

    this.mIsGoToGameBarTabWhenExit = this.mCurrExtra.getBoolean("key_is_go_to_gamebar_tab_when_exit", false);

    this.mIsThemeNightMode = this.mCurrExtra.getBoolean("key_is_nightmode", false);

    this.mIsLocalHttpFile = this.mCurrExtra.getBoolean("is_local_http_file", false);

    // initController must assign mController here, because setContentView, initUI and everything
    // after them use it.
    initController(this.mCurrExtra);
    setInitOrientation();
    this.mController.setContentView(this.mIsThemeNightMode);
    this.mLifeTime = QzoneConfig.getInstance().getConfig("QZoneSetting", "WebViewLifeTime", DEFAULT_LIFE_TIME);

    initUI();

    // Order matters: {TIME} is filled first, then the flash flag, then gray registration, and last
    // the sid.
    this.mStrUrl = replaceCurrentTime(this.mStrUrl);
    boolean isNew = this.mCurrExtra.getBoolean("isnew", false);
    // Only video URLs not marked "isnew" get the flag: "&real_flash=1" when the package is
    // installed, otherwise "&real_flash=0". Example: "...?v=2" becomes "...?v=2&real_flash=0".
    if ((this.isVideoUrl) && (!isNew)) {
      if (checkPackageInstalled("com.adobe.flashplayer"))
        this.mStrUrl = (this.mStrUrl + "&real_flash=1");
      else this.mStrUrl = (this.mStrUrl + "&real_flash=0");

    }

    this.mStrUrl = checkGrayRegistration(this.mStrUrl);

    // sid substitution applies only to URLs with the fixed share prefix or URLs the controller
    // marks as sid URLs. The case-insensitive "{sid}" check avoids the thread hop when there is
    // nothing to replace.
    if ((this.mStrUrl != null) && ((this.mStrUrl.startsWith("http://www.urlshare.cn/")) || (this.mController.isSidUrl(this.mStrUrl))))
    {
      if (this.mStrUrl.toLowerCase().contains("{sid}")) {
        if (QZLog.isDebug()) QZLog.i(TAG, "[qzgame_open_speed] call onCreatePartTwo with sid");
        // replaceWithSid runs on a handler-thread looper because it looks up session ids. The
        // second action runs on the main looper, so onCreatePartTwo sees the rewritten URL.
        HdAsync.with(this).then(new HdAsyncAction(HandlerThreadFactory.getHandlerThreadLooper("Qzone_RealTime_HandlerThread"))
        {
          public HdAsyncResult call(Object param) {
            if (QZLog.isDebug()) QZLog.i(QzoneWebBaseActivity.TAG, "[qzgame_open_speed] replaceWithSid 1");
            QzoneWebBaseActivity.this.mStrUrl = QzoneWebBaseActivity.this.replaceWithSid(QzoneWebBaseActivity.this.mStrUrl);
            if (QZLog.isDebug()) QZLog.i(QzoneWebBaseActivity.TAG, "[qzgame_open_speed] replaceWithSid 2");
            return doNext(true);
          }
        }).then(new HdAsyncAction(Looper.getMainLooper())
        {
          public HdAsyncResult call(Object param) {
            if (QZLog.isDebug()) QZLog.i(QzoneWebBaseActivity.TAG, "[qzgame_open_speed] after replaceWithSid 3");
            QzoneWebBaseActivity.this.onCreatePartTwo(postData, urlorData);
            return doNext(false);
          }
        }).call();
      } else {
        if (QZLog.isDebug()) QZLog.i(TAG, "[qzgame_open_speed] call onCreatePartTwo no sid");
        onCreatePartTwo(postData, urlorData);
      }
    } else {
      if (QZLog.isDebug()) QZLog.i(TAG, "[qzgame_open_speed] call onCreatePartTwo no sid");
      onCreatePartTwo(postData, urlorData);
    }
  }

  private void onCreatePartTwo(byte[] postData, boolean urlorData)
  {
    if (QZLog.isDebug()) QZLog.i(TAG, "[qzgame_open_speed] doing onCreatePartTwo urlorData=" + urlorData);
    try
    {
      // Parsing and the external-host checks sit in a try whose catch ignores everything, so
      // cookie setup and loading still run for a malformed URL.
      Uri uri = Uri.parse(this.mStrUrl);
      if (uri != null) {
        String proxy = uri.getQueryParameter("_proxy");
        // A "_proxy" value of "1" or "true" turns off back-key history. Any other value leaves it
        // unchanged.
        if ((!TextUtils.isEmpty(proxy)) && (("1".equals(proxy)) || ("true".equals(proxy))))
        {
          this.mIsBackHistoryEnable = false;
        }
        String host = uri.getHost();
        String jumpFromSource = this.mCurrExtra.getString("jump_from_source");

        // Only pages opened with a "jump_from_source" extra and a host outside the listed domain
        // families are reported (click type 609). When the "WebviewUrlCheckEnabled" config is 1,
        // mStrUrl is replaced by a check endpoint that carries the original URL, encoded, as its
        // url parameter.
        if ((!TextUtils.isEmpty(host)) && (!TextUtils.isEmpty(jumpFromSource)))
        {
          if ((!host.equals("qzone.qq.com")) && (!host.endsWith(".qzone.qq.com")) && (!host.equals("qzone.com")) && (!host.endsWith(".qzone.com")) && (!host.equals("urlshare.cn")) && (!host.endsWith(".urlshare.cn")))
          {
            String percentageId = this.mCurrExtra.getString("cellid");

            if (TextUtils.isEmpty(percentageId)) percentageId = "";
            ClickReport.getInstance().report("609", "1", jumpFromSource, percentageId, this.mStrUrl, "", "", 0L, 0, AppConfig.QUA, "", "", false, false);

            boolean urlCheckEnable = QzoneConfig.getInstance().getConfig("QZoneSetting", "WebviewUrlCheckEnabled", 0) == 1;
            if ((urlCheckEnable) && (!TextUtils.isEmpty(this.mStrUrl))) {
              this.mStrUrl = "http://www.urlshare.cn/umirror_url_check?url=" + Uri.encode(this.mStrUrl);
            }
          }
        }
      }
    }
    catch (Exception e) {
    }
    if (this.mPopupWindowUtils == null)
      this.mPopupWindowUtils = new PopupWindowUtils();
    // Gives the menu a non-null placeholder at once. initPopMenuAsync replaces it.
    this.moreActionSheetDialog = new QzoneWebviewGridMenu(this);
    String cookieStr = this.mCurrExtra.getString(KEY_COOKIE);
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    boolean isEnableRemoveCookie = QzoneConfig.getInstance().getConfig("QZoneSetting", "EnableRemoveCookie", 1) != 0;
    // The "EnableRemoveCookie" config defaults to 1, so this pass runs unless the config is set to
    // 0.
    if (isEnableRemoveCookie) {
      // rewrite the qq.com cookies, leaving out sid, skey and uin
      String oldCookie = cookieManager.getCookie("qq.com");
      if (!TextUtils.isEmpty(oldCookie)) {
        // Example: for "a=1; sid=x" the entry " a=1" is set again as " a=1;", while " sid=x" is
        // skipped because it is trimmed before the prefix test.
        String[] oldCookies = oldCookie.split(";");
        for (int i = 0; i < oldCookies.length; i++) {
          if ((!TextUtils.isEmpty(oldCookies[i])) && (!oldCookies[i].trim().startsWith("sid=")) && (!oldCookies[i].trim().startsWith("skey=")) && (!oldCookies[i].trim().startsWith("uin="))) {
            cookieManager.setCookie("qq.com", oldCookies[i] + ";");
          }
        }
        this.cookieSyncManager.sync();
      }
    }

    // An incoming cookie string is written whole for one base host. Each non-empty piece is then
    // written for the qq.com family, plus a host-scoped copy when the page domain is one of two
    // specific hosts.
    if ((!TextUtils.isEmpty(cookieStr)) && (!TextUtils.isEmpty(this.mStrUrl))) {
      cookieManager.setCookie("http://www.qq.com", cookieStr);
      String[] cookies = cookieStr.split(";");
      if (cookies != null) {
        String domain = Utils.getDomin(this.mStrUrl);
        for (int i = 0; i < cookies.length; i++) {
          if (!TextUtils.isEmpty(cookies[i])) {
            if ("p.y.qq.com".equals(domain))
              cookieManager.setCookie("http://p.y.qq.com", cookies[i] + ";");
            else if ("jubao.qq.com".equals(domain)) {
              cookieManager.setCookie("http://jubao.qq.com", cookies[i] + ";");
            }
            cookieManager.setCookie("qq.com", cookies[i] + ";");
            cookieManager.setCookie(".qq.com", cookies[i] + ";");
          }
        }
      }
    }
    cookieManager.setCookie("http://qzs.qq.com", "mqzoneUin=" + mUin + ";");
    // Only the normal controller gets handleUrlParam. The cast is guarded by ismIsNormal.
    if ((this.mController != null) && (this.mController.ismIsNormal())) {
      QZoneNormalWebviewController controller = (QZoneNormalWebviewController)this.mController;
      controller.handleUrlParam(this.mStrUrl);
    }
    // Loading is asynchronous: it waits for the ticket refresh callback. The steps below run
    // before the page starts loading.
    openUrlAfterRefreshCookie(this.originHost, cookieManager, postData, urlorData, cookieStr);

    startRefreshAnimation();

    disableCloseGesture();
    initPopMenuAsync();
  }

  /**
   * Calls the framework onCreate and none of this class's setup.
   */
  protected void onCreateEx(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  protected void onStart()
  {
    super.onStart();
    SplashProxy.INSTANCE.getServiceInterface().onActivityStarted();
  }

  protected void onStop()
  {
    super.onStop();
    SplashProxy.INSTANCE.getServiceInterface().onActivityStopped();
  }

  /**
   * The metric name depends on the concrete subclass. Other subclasses are only logged, but the
   * page-finish case still sets mHasFinishTimeReported.
   */
  private void reportTimeToMM(long time, int type)
  {
    switch (type) {
    case REPORT_TIME_START_ACTIVITY:
      if ((this instanceof QzoneNormalWebActivty)) {
        QzoneBrowserApi.reportToMM("gamebar.webivew.normal.start", 0, time, "", true);
      }
      else if ((this instanceof QzoneGameWebActivity)) {
        QzoneBrowserApi.reportToMM("gamebar.webivew.game.start", 0, time, "", true);
      }
      QZLog.d(TAG, "REPORT_TIME_START_ACTIVITY: " + time);
      break;
    case REPORT_TIME_TO_LOAD_URL:
      if ((this instanceof QzoneNormalWebActivty)) {
        QzoneBrowserApi.reportToMM("gamebar.webivew.normal.load", 0, time, "", true);
      }
      else if ((this instanceof QzoneGameWebActivity)) {
        QzoneBrowserApi.reportToMM("gamebar.webivew.game.load", 0, time, "", true);
      }
      QZLog.d(TAG, "REPORT_TIME_TO_LOAD_URL: " + time);
      break;
    case REPORT_TIME_PAGEFINISH:
      this.mHasFinishTimeReported = true;
      if ((this instanceof QzoneNormalWebActivty)) {
        QzoneBrowserApi.reportToMM("gamebar.webivew.normal.finish", 0, time, "", true);
      }
      else if ((this instanceof QzoneGameWebActivity)) {
        QzoneBrowserApi.reportToMM("gamebar.webivew.game.finish", 0, time, "", true);
      }
      QZLog.d(TAG, "REPORT_TIME_PAGEFINISH: " + time);
    }
  }

  /**
   * Forces a ticket refresh (second argument true) for the current account, or mUin when no
   * account is logged in. On success, the new sid, skey and pskey go into cookies for the page now
   * shown. On failure, the cached ticket for the returned account is used and success is set to
   * true, with report codes 0, 1 or -1.
   */
  public void refreshSkey(final IRefreshTicketsCallback callback) {
    String account = QzoneApi.getAccount();
    if (TextUtils.isEmpty(account))
      account = mUin;
    QzoneApi.refreshSkey(account, true, new IRefreshTicketsCallback.Stub()
    {
      public void onFinished(boolean success, String msg, String yyUin, long uin, Ticket ticket, boolean exit)
      {
        if (!TextUtils.isEmpty(msg)) {
          ToastUtils.show(QzoneWebBaseActivity.this, msg);
        }

        // An exit request ends the whole process through killAll before any cookie work.
        if (exit) {
          QzoneWebBaseActivity.this.killAll();
        }

        if (success) {
          QZLog.d("refreshSkeyInCookie", "result=true;skey=" + WebUtil.maskKey(ticket.getSkey(), 2));
          QzoneWebBaseActivity.this.addExtraCookieInCurrentUrl(uin, ticket.getSkey(), ticket.getSid(), ticket.getPskey());
          QzoneBrowserApi.reportToMM("gamebar.webivew.refreshskey", 0, 0L, "", true);
        } else {
          Ticket ticketOld = QzoneApi.getTicketWithAccount(yyUin);
          if ((ticketOld != null) && (!TextUtils.isEmpty(ticketOld.getSkey()))) {
            QZLog.d("refreshSkeyInCookie", "result=false;skey=" + WebUtil.maskKey(ticketOld.getSkey(), 2));
            QzoneWebBaseActivity.this.addExtraCookieInCurrentUrl(NumberUtil.parseLong(QzoneWebBaseActivity.mUin, 0L), ticketOld.getSkey(), ticketOld.getSid(), ticketOld.getPskey());
            success = true;
            QZLog.d("refreshSkeyInCookie", "result=false;skey=" + WebUtil.maskKey(ticketOld.getSkey(), 2));
            QzoneBrowserApi.reportToMM("gamebar.webivew.refreshskey", 1, 0L, "", true);
          } else {
            QZLog.d("refreshSkeyInCookie", "result=false;skey=null");
            QzoneBrowserApi.reportToMM("gamebar.webivew.refreshskey", -1, 0L, "", true);
          }
        }
        QzoneWebBaseActivity.this.callbackRefreshResult(success, callback, exit);
      }
    });
  }

  /**
   * Cookies are synced before the caller is told. On success the callback is delayed 100 ms so the
   * new cookies are in place; on failure it runs at once. A RemoteException from the callback is
   * only logged.
   */
  private void callbackRefreshResult(final boolean success, final IRefreshTicketsCallback callback, final boolean exit) {
    this.cookieSyncManager.sync();
    getBaseHandler().postDelayed(new Runnable()
    {
      public void run() {
        try {
          if (callback != null)
            callback.onFinished(success, "", null, 0L, null, exit);
        }
        catch (RemoteException e) {
          QZLog.d("refreshSkeyInCookie", "callback error");
        }
      }
    }
    , success ? 100L : 0L);
  }

  /**
   * Uses the web view's current URL rather than mStrUrl and passes a null originHost, so only the
   * host-based rules in addExtraCookieInfo apply. Does nothing when the web view does not exist
   * yet.
   */
  private void addExtraCookieInCurrentUrl(long uin, String skey, String sid, Bundle extralBundle)
  {
    if (this.mWebView != null) {
      String currentUrl = this.mWebView.getUrl();
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      addExtraCookieInfo(currentUrl, null, cookieManager, uin, skey, sid, extralBundle);
      this.cookieSyncManager.sync();
    }
  }

  /**
   * Posts the report to a background handler thread. The guard and the interval fields are
   * therefore read and written off the main thread.
   */
  public void reportOnPageFinishTime() {
    HandlerThreadFactory.getHandler("Qzone_BackGround_HandlerThread").post(new Runnable()
    {
      public void run() {
        QzoneWebBaseActivity.this.reportOnPageFinishTimeImpl();
      }
    });
  }

  /**
   * Reports the time from the URL load to page finish. The flag set by the first report blocks any
   * later ones.
   */
  private void reportOnPageFinishTimeImpl() {
    if (!this.mHasFinishTimeReported) {
      long now = SystemClock.uptimeMillis();
      reportTimeToMM(now - this.mLastOperationTime, REPORT_TIME_PAGEFINISH);
      this.mLastOperationTime = now;
    }
  }

  public String getUin()
  {
    return mUin;
  }
  public String getOriginHost() {
    return this.originHost;
  }

  /**
   * Refreshes the ticket without forcing it (second argument false) for the logged-in account, or
   * mUin. The callback records the URL-load interval, writes the ticket cookies for mStrUrl,
   * syncs, and posts the load to the UI thread.
   */
  private void openUrlAfterRefreshCookie(final String originHost, final CookieManager cookieManager, final byte[] postData, final boolean urlorData, final String cookieStr) {
    String account = QzoneApi.getAccount();
    String uin = TextUtils.isEmpty(account) ? mUin : account;
    if (QZLog.isDebug()) QZLog.i(TAG, "[qzgame_open_speed] openUrlAfterRefreshCookie originHost=" + originHost + ",urlorData=" + urlorData + ",hasCookie=" + !TextUtils.isEmpty(cookieStr));
    QzoneApi.refreshSkey(uin, false, new IRefreshTicketsCallback.Stub()
    {
      public void onFinished(boolean success, String msg, String account, long uin, Ticket ticket, boolean exit) throws RemoteException
      {
        if (QZLog.isDebug()) QZLog.i(QzoneWebBaseActivity.TAG, "[qzgame_open_speed] openUrlAfterRefreshCookie result=" + success + ",msg=" + msg + ",account=" + account + ",uin=" + uin + ",exit=" + exit);

        if (!TextUtils.isEmpty(msg))
        {
          QZLog.w(QzoneWebBaseActivity.TAG, "refreshSkey onFinish, msg not empty, show toast:" + msg);

          if (DebugConfig.showDevMessages) {
            CoverEnv.showMessage(msg);
          }
        }

        if (exit) {
          QZLog.w(QzoneWebBaseActivity.TAG, "exit=true, killAll().");
          QzoneWebBaseActivity.this.killAll();
        }

        long now = SystemClock.uptimeMillis();
        // Example: if the last mark was 1250 and the callback runs at 1700, 450 ms is reported as
        // URL load time, and the mark moves to 1700.
        QzoneWebBaseActivity.this.reportTimeToMM(now - QzoneWebBaseActivity.this.mLastOperationTime, REPORT_TIME_TO_LOAD_URL);
        QzoneWebBaseActivity.this.mLastOperationTime = now;

        if (success) {
          QzoneWebBaseActivity.this.addExtraCookieInfo(QzoneWebBaseActivity.this.mStrUrl, originHost, cookieManager, uin, ticket.getSkey(), ticket.getSid(), ticket.getPskey());

          QZLog.w(QzoneWebBaseActivity.TAG, "Get SKEY Success,mStrUrl=" + WebUtil.maskTickets(QzoneWebBaseActivity.this.mStrUrl, "***"));
          QzoneBrowserApi.reportToMM("gamebar.webivew.loadskey", 0, 0L, "", true);
        } else {
          QZLog.w(QzoneWebBaseActivity.TAG, "Get SKEY FAILED,mStrUrl=" + WebUtil.maskTickets(QzoneWebBaseActivity.this.mStrUrl, "***"));
          // The fallback looks up the cached ticket by mUin, not by the account that was
          // refreshed. With no cached ticket, no ticket cookies are written.
          Ticket ticketOld = QzoneApi.getTicketWithAccount(QzoneWebBaseActivity.mUin);
          if (ticketOld != null) {
            QzoneWebBaseActivity.this.addExtraCookieInfo(QzoneWebBaseActivity.this.mStrUrl, originHost, cookieManager, NumberUtil.parseLong(QzoneWebBaseActivity.mUin, 0L), ticketOld.getSkey(), ticketOld.getSid(), ticketOld.getPskey());

            QzoneBrowserApi.reportToMM("gamebar.webivew.loadskey", 1, 0L, "", true);
          }
          else {
            QzoneBrowserApi.reportToMM("gamebar.webivew.loadskey", -1, 0L, "", true);
          }
        }

        QzoneWebBaseActivity.this.cookieSyncManager.sync();

        // mController is read again when the runnable runs, so nothing loads if onDestroy has
        // already nulled it. Post data selects loadDataInPost; otherwise urlorData chooses between
        // loadData and loadhtml.
        QzoneWebBaseActivity.this.postToUiThreadDelayed(new Runnable() {
          public void run() {
            QzoneWebviewBaseController controller = QzoneWebBaseActivity.this.mController;
            if (controller != null)
              if (postData == null) {
                if (urlorData) {
                  if (QZLog.isDebug()) QZLog.i(QzoneWebBaseActivity.TAG, "[qzgame_open_speed] loadData mStrUrl=" + QzoneWebBaseActivity.this.mStrUrl);
                  controller.loadData(QzoneWebBaseActivity.this.mStrUrl, 0L);
                } else {
                  if (QZLog.isDebug()) QZLog.i(QzoneWebBaseActivity.TAG, "[qzgame_open_speed] loadhtml mStrUrl=" + QzoneWebBaseActivity.this.mStrUrl);
                  controller.loadhtml(QzoneWebBaseActivity.this.mStrUrl);
                }
              } else {
                if (QZLog.isDebug()) QZLog.i(QzoneWebBaseActivity.TAG, "[qzgame_open_speed] loadDataInPost mStrUrl=" + QzoneWebBaseActivity.this.mStrUrl);
                controller.loadDataInPost(QzoneWebBaseActivity.this.mStrUrl, postData);
              }
          }
        }
        , TextUtils.isEmpty(cookieStr) ? 0L : 200L);
      }
    });
  }

  /**
   * Runs after the delay on the UI thread, because captureView returns null off the main thread.
   * The file is written on a background thread to a temp-cache path named from the current millis.
   * Any image-loader entry for that path is cleared first. The share then uses that path, or ""
   * when saving failed, and the progress dialog is dismissed.
   */
  public void stopShareLoadingAndPop(int delay)
  {
    final FrameLayout contentView = findViewById(R.id.FrameLayoutwebview);
    postToUiThreadDelayed(new Runnable()
    {
      public void run()
      {
        if (!QzoneWebBaseActivity.this.mHasStopLoading) {
          QzoneWebBaseActivity.this.mHasStopLoading = true;
          final Bitmap bitmap = QzoneWebBaseActivity.this.captureView(contentView);
          HandlerThreadFactory.getHandler("Qzone_Normal_HandlerThread").post(new Runnable()
          {
            public void run() {
              String path = CacheManager.getTmpFileCacheService(QzoneWebBaseActivity.this).getPath(System.currentTimeMillis() + "capturedView");
              ImageLoader.getInstance(Qzone.getContext()).clear(path);
              path = QzoneWebBaseActivity.this.saveViewToFile(bitmap, path);
              if (path != null)
                QzoneWebBaseActivity.this.doShare(QzoneWebBaseActivity.this.mCurrId, QzoneWebBaseActivity.this.mCurrtitle, QzoneWebBaseActivity.this.mCurrDetail, path, QzoneWebBaseActivity.this.mCurrUrlString, QzoneWebBaseActivity.this.mCurrExtra);
              else {
                QzoneWebBaseActivity.this.doShare(QzoneWebBaseActivity.this.mCurrId, QzoneWebBaseActivity.this.mCurrtitle, QzoneWebBaseActivity.this.mCurrDetail, "", QzoneWebBaseActivity.this.mCurrUrlString, QzoneWebBaseActivity.this.mCurrExtra);
              }

              QzoneWebBaseActivity.this.safeDismissPd();
            }
          });
        }
      }
    }
    , delay);
  }

  /**
   * For QzoneNormalWebActivty only: when the page's ShareApiPlugin has neither injected nor set
   * share data, a script sized by the "shareImageSize" config is loaded into the page. The script
   * looks for a preview image of at least that size and builds a share description.
   */
  public void showMoreMenu(boolean showShareItem)
  {
    if ((this.mController != null) && ((this instanceof QzoneNormalWebActivty))) {
      WebViewPluginEngine qqJsSdkEngine = this.mController.getQQjsSdkEngine();
      this.mController.setLocalPurify(false);
      if (qqJsSdkEngine != null) {
        ShareApiPlugin shareApiPlugin = (ShareApiPlugin)qqJsSdkEngine.getPluginByClass(ShareApiPlugin.class);
        boolean wxInjCondition = (this.mWebView != null) && (shareApiPlugin != null) && (!shareApiPlugin.isHasInjectData()) && (!shareApiPlugin.isHasSetShareData());
        if (wxInjCondition) {
          QZLog.d(" ShareSpeed ", " WX Inject SUC ");
          int width = 190;
          int height = 190;
          String sizeConfig = QzoneConfig.getInstance().getConfig("QZoneSetting", "shareImageSize", "190,190");
          // Example: "300,200" gives width 300 and height 200. "300,x" sets width to 300, then the
          // failed height parse is caught, so height stays 190. A value without a comma keeps 190
          // by 190.
          try {
            if ((!TextUtils.isEmpty(sizeConfig)) && (sizeConfig.contains(","))) {
              String[] outArr = sizeConfig.split(",");
              width = Integer.parseInt(outArr[0]);
              height = Integer.parseInt(outArr[1]);
              QZLog.d(" ShareSpeed ", " Share Image Size Config Parse Result ,width:" + width + "&height:" + height);
            }
          } catch (Exception e) {
            QZLog.d(" ShareSpeed ", " Share Image Size Config Parse Error , current is : " + sizeConfig);
            e.printStackTrace();
          }
          QZLog.d(" ShareSpeed ", " startLoadWXJS ");
          String wxInjectScript = "var getSharePreviewImage=function(e){var t=function(e,t){var n;if(t=t.toLowerCase(),t&&\"undefined\"==typeof value){if(e.style&&e.style[t])n=e.style[t];else if(e.currentStyle)t=t.replace(/\\-([a-z])([a-z]?)/gi,function(e,t,n){return t.toUpperCase()+n.toLowerCase()}),n=e.currentStyle[t];else if(document.defaultView&&document.defaultView.getComputedStyle){var r=document.defaultView.getComputedStyle(e,null);n=r.getPropertyValue(t)}return-1!=n.indexOf(\"px\")&&(n=n.replace(/(px)/i,\"\")),n}},n=function(e){return document.getElementsByTagName(e)},r=!1,a=function(t){r||(r=!0,e(t))},o=n(\"img\");if(0==o.length)return a();for(var i={},u=[],l=0;l<o.length;l++){var s=o[l];\"none\"!=t(s,\"display\")&&\"hidden\"!=t(s,\"visibility\")&&(i[s.src]||(i[s.src]=1,u.push(s)))}for(var c,d=[],f=" + new StringBuilder().append(width).append(",m=").append(height).append(",l=0;l<u.length&&100>l;l++){c=u[l];var g=new Image;g.onload=function(){this.isLoaded=!0;for(var e=0,t=0;t<d.length;t++){var n=d[t];if(!n.isLoaded)break;if(e++,n.width>=f&&n.height>=m){a(n);break}}e==d.length&&a()},g.src=c.src,d.push(g)}setTimeout(function(){for(var e=0;e<d.length;e++){var t=d[e];if(t.isLoaded&&t.width>=f&&t.height>=m)return void a(t)}a()},1e3)};getSharePreviewImage(function(e){var t=document.documentURI,n=document.getElementsByTagName(\"meta\"),r=\"\";for(i in n)void 0!==n[i].name&&\"description\"==n[i].name.toLowerCase()&&(r=n[i].content);var a=\"\"!=r?r:document.documentURI,o=document.title,u=\"\";e?e instanceof Array?e[0]&&(u=e[0].src):u=e.src:console.log(\"Inject WxJs But Still Not Found Image\");var l=encodeURIComponent('{\"type\":\"share\",\"image\":[\"'+u+'\",\"'+u+'\",\"'+u+'\",\"'+u+'\",\"'+u+'\"],\"title\":[\"'+o+'\",\"'+o+'\",\"'+o+'\",\"'+o+'\",\"'+o+'\"],\"summary\":[\"'+a+'\",\"'+a+'\",\"'+a+'\",\"'+a+'\",\"'+a+'\"],\"shareURL\":[\"'+t+'\",\"'+t+'\",\"'+t+'\",\"'+t+'\",\"'+t+'\"],\"callback\":\"1\"}'),s=\"jsbridge://share/setShare?p=\"+l;console.log(s)});");
          // The controller's local-purify flag is cleared before the engine lookup and set again
          // only when the script is actually injected. doShare later reads it to choose the Qzone
          // share mode.
          this.mController.setLocalPurify(true);
          this.mWebView.loadUrl("javascript:" + wxInjectScript + ";");
        } else {
          QZLog.d(" ShareSpeed ", " WX Inject Fail In Step1");
        }
      }
      else {
        QZLog.d(" ShareSpeed ", " WX Inject Fail In Step2");
      }
    }

    // Pressing again while the menu is open closes it. When showShareItem is false, page info is
    // requested for network URLs, with this activity as the callback. Item 9 is then shown and 15
    // hidden; with share items both are hidden.
    this.mTopicReport = getmTopicReport();
    if (!isFinishing())
      if (this.moreActionSheetDialog.isShowing()) {
        this.moreActionSheetDialog.dismiss();
      } else {
        if (!showShareItem) {
          if (this.mWebView == null) {
            return;
          }
          String url = this.mWebView.getUrl();
          if (NetworkUtils.isNetworkUrl(url)) {
            QzoneBrowserApi.getUrl(url, this);
          }

          this.moreActionSheetDialog.setVisible(9, true);
          this.moreActionSheetDialog.setVisible(15, false);
        } else {
          this.moreActionSheetDialog.setVisible(9, false);
          this.moreActionSheetDialog.setVisible(15, false);
        }
        this.moreActionSheetDialog.show();
        shareClickReport(0);
      }
  }

  /**
   * Only http or https URLs with a host are handled. The sid, skey and uin cookies go to the first
   * matching rule: the URL host family, then the originHost family, then the configured allow
   * list. Example: uin 12345 gives "uin=o12345;".
   */
  private void addExtraCookieInfo(String url, String originHost, CookieManager cookieManager, long uin, String skey, String sid, Bundle extralBundle)
  {
    Uri uri = Uri.parse(url);
    String host = uri.getHost();
    String scheme = uri.getScheme();
    if ((("http".equals(scheme)) || ("https".equals(scheme))) && (!TextUtils.isEmpty(host)))
    {
      host = host.toLowerCase();
      String sId = "sid=" + sid + ";";
      String sKey = "skey=" + skey + ";";
      String sUin = "uin=o" + uin + ";";

      if ((host.equals("qq.com")) || (host.endsWith(".qq.com"))) {
        addCookieInDomain(cookieManager, "qq.com", new String[] { sId, sKey, sUin });

        addCookieInDomain(cookieManager, ".qq.com", new String[] { sId, sKey, sUin });
      } else if ((host.equals("qzone.com")) || (host.endsWith(".qzone.com"))) {
        addCookieInDomain(cookieManager, "qzone.com", new String[] { sId, sKey, sUin });

        addCookieInDomain(cookieManager, ".qzone.com", new String[] { sId, sKey, sUin });
      }
      else if ((host.equals("mqq.tenpay.com")) || (host.endsWith(".mqq.tenpay.com"))) {
        addCookieInDomain(cookieManager, "mqq.tenpay.com", new String[] { sId, sKey, sUin });

        addCookieInDomain(cookieManager, ".mqq.tenpay.com", new String[] { sId, sKey, sUin });
      }
      else if ((originHost != null) && (!TextUtils.isEmpty(originHost)) && ((originHost.equals ("qq.com")) || (originHost.endsWith(".qq.com"))))
      {
        addCookieInDomain(cookieManager, "qq.com", new String[] { sId, sKey, sUin });

        addCookieInDomain(cookieManager, ".qq.com", new String[] { sId, sKey, sUin });
      } else if ((originHost != null) && (!TextUtils.isEmpty(originHost)) && ((originHost.equals ("qzone.com")) || (originHost.endsWith(".qzone.com"))))
      {
        addCookieInDomain(cookieManager, "qzone.com", new String[] { sId, sKey, sUin });

        addCookieInDomain(cookieManager, ".qzone.com", new String[] { sId, sKey, sUin });
      } else {
        // For an allowed host h, a page host equal to h or ending in "." plus h matches. A host
        // that merely ends with h's text without the dot does not. Only the first match is
        // written.
        String allowHostList = QzoneApi.getStringConfig("QZoneSetting", "SidCookieAllowHostsList", "share.weiyun.com,h5.weiyun.com,www.weiyun.com,m.qzone.com,y.qq.com,qzs.qq.com,data.music.qq.com");

        if (!TextUtils.isEmpty(allowHostList)) {
          String[] allowHosts = null;
          try {
            allowHosts = allowHostList.split(",");
          } catch (PatternSyntaxException e) {
          }
          if (allowHosts != null) {
            for (String allowedHost : allowHosts) {
              if ((host.equals(allowedHost)) || (host.endsWith("." + allowedHost))) {
                addCookieInDomain(cookieManager, allowedHost, new String[] { sId, sKey, sUin });

                break;
              }
            }
          }
        }
      }

      // p_skey comes from extralBundle under the family name, so the bundle must be non-null
      // whenever the host is in one of these three families. The scheme of the page is kept in the
      // cookie URL.
      String p_sUin = "p_uin=o" + uin + ";";

      if ((host.equals("qzone.qq.com")) || (host.endsWith(".qzone.qq.com"))) {
        String p_sKey = "p_skey=" + extralBundle.getString("qzone.qq.com") + ";";
        cookieManager.setCookie(uri.getScheme() + "://qzone.qq.com", p_sKey + "domain=qzone.qq.com;path=/;");
        cookieManager.setCookie(uri.getScheme() + "://qzone.qq.com", p_sUin + "domain=qzone.qq.com;path=/;");
      } else if ((host.equals("qzone.com")) || (host.endsWith(".qzone.com"))) {
        String p_sKey = "p_skey=" + extralBundle.getString("qzone.com") + ";";
        cookieManager.setCookie(uri.getScheme() + "://qzone.com", p_sKey + "domain=qzone.com;path=/;");
        cookieManager.setCookie(uri.getScheme() + "://qzone.com", p_sUin + "domain=qzone.com;path=/;");
      }
      else if ((host.equals("mqq.tenpay.com")) || (host.endsWith(".mqq.tenpay.com"))) {
        String p_sKey = "p_skey=" + extralBundle.getString("mqq.tenpay.com") + ";";
        cookieManager.setCookie(uri.getScheme() + "://mqq.tenpay.com", p_sKey + "domain=mqq.tenpay.com;path=/;");
        cookieManager.setCookie(uri.getScheme() + "://mqq.tenpay.com", p_sUin + "domain=mqq.tenpay.com;path=/;");
      }
    }
  }

  private void addCookieInDomain(CookieManager cookieManager, String domain, String[] cookies)
  {
    for (int k = 0; k < cookies.length; k++)
      cookieManager.setCookie(domain, cookies[k]);
  }

  /**
   * TAG is static, so this renames the log tag for every instance.
   */
  protected void setTag(String tag)
  {
    TAG = tag;
  }

  /**
   * Only QzoneGameWebActivity is affected: mOrientation 1 requests orientation 0, and any other
   * value, including the default 0, requests 1.
   */
  protected void setInitOrientation() {
    QZLog.i("webview orientation", "orientation:" + this.mOrientation);
    if ((this instanceof QzoneGameWebActivity))
      if (this.mOrientation == 1)
        setRequestedOrientation(0);
      else
        setRequestedOrientation(1);
  }

  /**
   * Messages that arrive once the activity is finishing or destroyed are dropped without reaching
   * handleMessageImpl.
   */
  private void initHandler()
  {
    this.handler = new BaseHandler()
    {
      public void handleMessage(Message msg)
      {
        if (!QzoneWebBaseActivity.this.isFinishing())
          QzoneWebBaseActivity.this.handleMessageImpl(msg);
      }
    };
  }

  /**
   * Recreates the handler when it has not been built yet. onCreate builds it only after the
   * framework onCreate.
   */
  public BaseHandler getBaseHandler()
  {
    if (this.handler == null) {
      initHandler();
    }
    return this.handler;
  }

  /**
   * Only message 999958 has an action: it starts startPluginAction with the message. The method
   * always returns false.
   */
  public boolean handleMessageImpl(Message msg) {
    switch (msg.what) {
    case 999958:
      new startPluginAction(this, msg).start();
    }

    return false;
  }

  /**
   * Also true after onDestroy, through isDestroyed, so late callbacks treat a destroyed activity
   * as finishing.
   */
  public boolean isFinishing()
  {
    return (super.isFinishing()) || (this.isDestroyed);
  }

  /**
   * Linear scan of all installed packages. The result is true only on an exact package-name match.
   */
  private boolean checkPackageInstalled(String packageName) {
    for (PackageInfo pi : getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES)) {
      if (packageName.equals(pi.packageName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * When the URL contains the apply-page path, plain or encoded, the whole URL is replaced: any
   * original query is dropped, and the base address with sid gets deviceinfo and checksum
   * parameters. Other URLs, and null, come back unchanged.
   */
  public String checkGrayRegistration(String url) {
    if ((url != null) && ((url.contains("qzone.com/activity/apply.html")) || (url.contains(Uri.encode("qzone.com/activity/apply.html")))))
    {
      String baseUrl = ForwardUtil.appendSid("https://m.qzone.com/activity/apply.html");
      StringBuffer buff = new StringBuffer(baseUrl);
      String sid = QzoneApi.getSid();

      buff.append("&deviceinfo=");
      QZLog.e(TAG, "getProviderName 废掉了，写死null");
      String providerName = "null";

      StringBuilder sb = new StringBuilder();
      // deviceinfo is uin_version_model_release_network_NO_provider, for example
      // "10001_85_M1_9_WIFI_NO_null". Network type 1 gives WIFI and anything else gives MOBILE.
      sb.append(QzoneApi.getUin()).append("_").append(Qzone.getVersionCode()).append("_").append(Build.MODEL).append("_").append(Build.VERSION.RELEASE).append("_").append(NetworkState.getInstance().getNetworkType() == 1 ? "WIFI" : "MOBILE").append("_").append("NO").append("_").append(providerName);
      String deviceInfo = sb.toString();
      buff.append(Uri.encode(deviceInfo));

      // The checksum parameter is the result of StringUtils.a on deviceInfo, the sid and the salt
      // constant joined together.
      buff.append("&checksum=" + StringUtils.a(deviceInfo + sid + ACOW_STRING));
      QZLog.i("QzoneUpload", "origin : " + deviceInfo + "MD51 : " + buff.toString());
      url = buff.toString();
    }
    return url;
  }

  /**
   * Uses the feeds sid when it exists and the general sid otherwise. With neither, the URL comes
   * back unchanged. Example: sid "a b" is encoded to "a%20b", so "?s={sid}" becomes "?s=a%20b".
   * When "{sid}" is present, "{SID}" is left as it is.
   */
  public String replaceWithSid(String url)
  {
    if (TextUtils.isEmpty(url)) {
      return url;
    }

    String sid = QzoneApi.getFeedsSid();
    if (TextUtils.isEmpty(sid)) {
      sid = QzoneApi.getSid();
    }
    if (TextUtils.isEmpty(sid)) {
      return url;
    }
    String urlSid = Uri.encode(sid);
    if (urlSid != null)
    {
      if (url.indexOf("{sid}") >= 0)
        url = url.replace("{sid}", urlSid);
      else
        url = url.replace("{SID}", urlSid);
    }
    return url;
  }

  /**
   * Replaces every "{TIME}" with the current epoch millis, for example "t={TIME}" becomes
   * "t=1700000000000". Empty or null input is returned as given.
   */
  private static final String replaceCurrentTime(String url) {
    if (!TextUtils.isEmpty(url)) {
      url = url.replace("{TIME}", Long.toString(System.currentTimeMillis()));
    }

    return url;
  }

  /**
   * Empty in this class. onCreatePartTwo calls it after starting the load, so subclasses can add a
   * loading indicator.
   */
  public void startRefreshAnimation()
  {
  }

  /**
   * Ends the loading state: the right button is shown again unless the controller marks a VIP URL
   * or a URL hid it. The spinner and the empty view are hidden, and the web view background
   * becomes opaque white (-1).
   */
  public void stopRefreshAnimation()
  {
    if ((this.mController != null) && (!this.mController.isVipUrl()) && (!this.setRightBtnInvisibleByUrl)) {
      setRightButtonVisible(0);
    }
    stopRefreshingAnimation();

    if (this.emptyView != null) {
      this.emptyView.setVisibility(View.GONE);
    }

    if (this.mWebView != null) {
      this.mWebView.setBackgroundColor(-1);
    }
  }

  /**
   * Latches the URL-driven choice so stopRefreshAnimation no longer overrides it.
   */
  public void setRightButtonVisibleByUrl(int visible) {
    this.setRightBtnInvisibleByUrl = true;
    setRightButtonVisible(visible);
  }

  /**
   * Without a controller nothing changes. With a controller top bar the button is always hidden.
   * Otherwise the given visibility applies only when the more-menu is allowed and a network is
   * available; if not, 8, the View.GONE value, is used.
   */
  public void setRightButtonVisible(int visible) {
    if (this.mBarRightButton != null) {
      boolean shouldShow = (this.mShowMoreMenu) && (NetworkUtils.isNetworkAvailable(this));

      if (this.mController != null) {
        if (this.mController.isSetTopBar())
          this.mBarRightButton.setVisibility(View.GONE);
        else
          this.mBarRightButton.setVisibility(shouldShow ? visible : 8);
      }
    }
  }

  public void stopRefreshingAnimation() {
    if (this.mRotateImageView != null) {
      this.mRotateImageView.setVisibility(View.GONE);
      RefreshAnimation.TitleBar.stopAnimation(this.mRotateImageView);
    }
  }

  public SecurityRankSupplier.SecurityRank supplySecurityRank() {
    return SecurityRankSupplier.SecurityRank.READ_WRITE_WHEN_NOT_LOGIN;
  }

  /**
   * Cookie syncing stops first. The web view's own onPause is then called by reflection, and the
   * subclass hook runs last.
   */
  protected void onPause() {
    super.onPause();
    if (this.cookieSyncManager != null) {
      this.cookieSyncManager.stopSync();
    }

    if (this.mWebView != null) {
      callHiddenWebViewMethod("onPause");
    }

    onWebViewPause();
  }

  /**
   * Lowers the counters before cleanup. Only the last live instance wipes all cookies and checks
   * for excess Timer threads; if that check ends the process, nothing below runs. mController is
   * nulled so delayed load runnables skip their work. When mLifeTime is not negative, Task is
   * scheduled to run after mLifeTime ms, for example five minutes with the default.
   */
  @SuppressLint({"NewApi"})
  protected void onDestroy()
  {
    sActivityCount -= 1;
    sVisityActivityCount -= 1;

    safeDismissPd();

    this.isInFront = false;
    onWebViewDestory();

    if (sActivityCount == 0) {
      // createInstance is called again with the application context so a sync manager exists
      // before the cookie wipe is synced.
      CookieSyncManager.createInstance(getApplicationContext());
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.removeAllCookie();
      CookieSyncManager.getInstance().sync();
      if (killProcessIfTimerLeak()) {
        return;
      }
    }

    this.mController = null;
    this.isDestroyed = true;
    if (this.mWxIconHandler != null)
      this.mWxIconHandler.removeCallbacksAndMessages(null);

    super.onDestroy();
    if (this.mLifeTime >= 0) {
      if (killTimer != null) killTimer.cancel();
      killTimer = new Timer();
      killTask = new Task();
      killTimer.schedule(killTask, this.mLifeTime);
    }
  }

  /**
   * Counts live threads whose name contains "Timer" and ends the process when the count passes
   * MAX_TIMER_THREAD_NUM. Any Throwable during the scan is logged and treated as no kill.
   */
  private boolean killProcessIfTimerLeak() {
    try {
      Thread[] threads = getAllThreads();
      if (threads != null) {
        int timeCount = 0;
        for (Thread thread : threads) {
          if ((thread != null) && (thread.getName().contains("Timer"))) {
            timeCount++;
            if (timeCount > MAX_TIMER_THREAD_NUM)
            {
              QZLog.e(TAG, "killProcessIfTimerLeak");
              Process.killProcess(Process.myPid());
              return true;
            }
          }
        }
      }
    } catch (Throwable e) {
      QZLog.e(TAG, "thread handler error!", e);
    }
    return false;
  }

  /**
   * Ends this process at once. Both ticket-refresh callbacks call it when the refresh result asks
   * to exit.
   */
  public void killAll() {
    QZLog.e(TAG, "web process exit called by wns!");
    Process.killProcess(Process.myPid());
  }

  /**
   * Climbs to the root thread group so threads in all groups are counted. The array has twice the
   * active count because enumerate drops threads that do not fit. Example: activeCount 20 gives an
   * array of 40; if enumerate returns 22, a 22-element array is returned.
   */
  private static Thread[] getAllThreads() {
    ThreadGroup root = Thread.currentThread().getThreadGroup();
    while (true) {
      ThreadGroup parent = root.getParent();
      if (parent == null) {
        break;
      }
      root = parent;
    }

    Thread[] threads = new Thread[root.activeCount() * 2];
    int count = root.enumerate(threads);

    Thread[] activeThreads = new Thread[count];
    System.arraycopy(threads, 0, activeThreads, 0, count);
    return activeThreads;
  }

  /**
   * Dismisses only a showing dialog and then drops it. A dialog that is not showing is kept for
   * doShare to reuse.
   */
  public void safeDismissPd()
  {
    if ((this.mPd != null) && (this.mPd.isShowing())) {
      this.mPd.dismiss();
      this.mPd = null;
    }
  }

  /**
   * Clears isDestroyed again and restarts cookie syncing on the sync-manager singleton. The web
   * view's onResume is called by reflection. A dark status bar is requested unless the theme is in
   * night mode.
   */
  protected void onResume()
  {
    if (QZLog.isDebug()) QZLog.i(TAG, "onResume " + hashCode());
    super.onResume();

    this.isInFront = true;
    onWebViewResume();
    this.mWebView.requestFocus();

    this.isDestroyed = false;
    this.cookieSyncManager = CookieSyncManager.getInstance();
    if (this.cookieSyncManager != null) {
      this.cookieSyncManager.startSync();
    }

    SplashProxy.INSTANCE.getServiceInterface().onActivityResumed();

    callHiddenWebViewMethod("onResume");

    if (!ThemeProxy.INSTANCE.getServiceInterface().isNightMode())
      ImmersiveTitleBar.setStatusBarDarkMode(true, this);
  }

  /**
   * Hook order: initScreenUI, initData, initWebView, the controller's initUI, initQQJsSdkEngine,
   * initJsBridge, then initOrientation. An exception in any step is logged and skips the remaining
   * steps, including the network check.
   */
  private void initUI()
  {
    try
    {
      this.emptyView = findViewById(R.id.emptyView);
      if (this.emptyView != null) {
        this.emptyView.setDefaultMessage("分享生活 留住感动");
      }
      initScreenUI();
      initData();
      initWebView();

      this.mController.initUI();
      initQQJsSdkEngine();
      initJsBridge();
      initOrientation();
      NetworkInfo networkinfo = NetworkUtils.getActiveNetworkInfo(getApplicationContext());
      // With no active network, or one that is disconnected or disconnecting, a toast is shown and
      // the loading state is ended on the UI thread.
      if ((networkinfo == null) || (networkinfo.getState() == NetworkInfo.State.DISCONNECTED) || (networkinfo.getState() == NetworkInfo.State.DISCONNECTING))
      {
        toastAndHideBar("网络连接不可用，请稍后重试");
      }
    } catch (Exception e2) {
      QZLog.e(TAG, "initUI exception", e2);
    }
  }

  private void initQQJsSdkEngine()
  {
  }

  /**
   * The web view instance comes from the controller, so initController must have run first.
   */
  protected void initWebView()
  {
    this.mWebView = this.mController.initWebView();
    QZLog.d(TAG, " onPageInit");
  }

  /**
   * From API 12, a hardware-accelerated view gets a hardware layer built before it is captured.
   * hardAcc records this so postCaptureView can remove the layer.
   */
  @TargetApi(12)
  protected void preCaptureView(View view)
  {
    if ((Build.VERSION.SDK_INT >= 12) && (view.isHardwareAccelerated())) {
      view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      view.buildLayer();
      this.hardAcc = true;
    }
  }

  /**
   * Reverses preCaptureView only when it added a layer, then resets the flag.
   */
  @TargetApi(12)
  public void postCaptureView(View view) {
    if ((this.hardAcc) && (view != null) && (Build.VERSION.SDK_INT >= 12)) {
      view.setLayerType(View.LAYER_TYPE_NONE, null);
      view.buildLayer();
      this.hardAcc = false;
    }
  }

  public void doShare() {
    doShare(null);
  }
  /**
   * Creates the progress dialog on first use. While it is showing, the call returns without
   * opening the menu, which blocks a second share during a running one. Errors are logged.
   */
  public void doShare(String optCallBackFunc) {
    try {
      if (!isFinishing()) {
        if (this.mPd == null)
          this.mPd = new ProgressDialog(this);
        else if (this.mPd.isShowing()) {
          return;
        }
        getGridMenu(optCallBackFunc).show();
      }
    } catch (Exception e) {
      QZLog.e(TAG, "doShare", e);
    }
  }

  /**
   * Builds the four-item share menu once; ids 14, 6, 7 and 8 carry the share labels. A click shows
   * the progress dialog, prepares the web view for capture, hands the id and callback name to the
   * controller's onGridOnClicked, and closes the menu. The click is always reported as handled.
   */
  private QzoneGridMenu getGridMenu(final String optCallBackFunc) {
    if (this.gridMenu == null) {
      this.gridMenu = new QzoneGridMenu(this);
      this.gridMenu.add(14, getString(R.string.share_to_qzone));
      this.gridMenu.add(6, getString(R.string.share_to_qq));
      this.gridMenu.add(7, getString(R.string.share_to_wechat));
      this.gridMenu.add(8, getString(R.string.share_to_wechat_friends));
      this.gridMenu.setOnItemClickListener(new GridMenu.OnItemClickListener()
      {
        public boolean onItemClick(GridMenu menu, int actionType) {
          QZLog.i("dialogBulider", "onActionButtonClick onClick actionType : " + actionType);
          if (!QzoneWebBaseActivity.this.isFinishing()) {
            QzoneWebBaseActivity.this.mPd.setMessage("请稍候");
            QzoneWebBaseActivity.this.mPd.setCancelable(false);
            QzoneWebBaseActivity.this.mPd.show();

            QzoneWebBaseActivity.this.preCaptureView(QzoneWebBaseActivity.this.mWebView.getView());
            ((QZoneFullscreenWebviewController)QzoneWebBaseActivity.this.mController).onGridOnClicked(actionType, optCallBackFunc);

            if ((QzoneWebBaseActivity.this.gridMenu != null) && (QzoneWebBaseActivity.this.gridMenu.isShowing())) {
              QzoneWebBaseActivity.this.gridMenu.dismiss();
            }
          }
          return true;
        }
      });
    }
    return this.gridMenu;
  }

  /**
   * Routes by menu id. 6, 14 and the two WeChat ids 7 and 8 are handled; any other id returns with
   * no action. Game pages that set a share callback are answered in page script through
   * notifyToShare. Pages whose share plugin holds injected or set data use the plugin. All other
   * pages are shared natively, using jsbridge content with the stored strings as fallback.
   */
  private void doShare(int id, String title, String detail, String imageUrl, String urlString, Bundle extra)
  {
    if (this.mController == null) return;
    WebViewPluginEngine engine = this.mController.getQQjsSdkEngine();
    ShareApiPlugin nativeSharePlugin = (ShareApiPlugin)engine.getPluginByClass(ShareApiPlugin.class);
    String wx_content_url = null;
    String wx_img_url = null;
    String wx_title = null;
    String wx_summary = null;
    switch (id)
    {
    // Id 7 is reported at position 4. It returns early through the game or plugin routes;
    // otherwise it reads content set 2 and continues to the common WeChat code after the switch.
    case 7:
      shareClickReport(4);
      if (((this instanceof QzoneGameWebActivity)) && (!TextUtils.isEmpty(((QzoneGameWebActivity)this).getOnShareCallback())) && (this.mWebView != null))
      {
        if ((!ExtraLibStatusCheck.isWechatLibReady()) || (!ShareToWechatProxy.INSTANCE.getServiceInterface().isWechatInstalled(getApplicationContext())))
        {
          showNotifyMessage("您还没有安装微信哦");
          this.mController.onShareCallback(QzoneWebviewBaseController.SHARE_RET_CODE_ERROR_UNINSTALL);
        } else {
          notifyToShare(id);
        }
        return;
      }
      if ((this.mController.getHasInjectDataByM1()) && (nativeSharePlugin != null) && (nativeSharePlugin.isHasInjectData())) {
        nativeSharePlugin.preShareToWx();
        return;
      }
      if ((nativeSharePlugin != null) && ((nativeSharePlugin.isHasSetShareData()) || (nativeSharePlugin.isHasInjectData()))) {
        nativeSharePlugin.preShareToWx();
        return;
      }
      wx_content_url = this.mController.getJsbridgeDispather().getShareContent(3, 2);
      wx_title = this.mController.getJsbridgeDispather().getShareContent(0, 2);
      wx_summary = this.mController.getJsbridgeDispather().getShareContent(2, 2);
      wx_img_url = this.mController.getJsbridgeDispather().getShareContent(1, 2);
      break;
    case 8:
      break;
    // Id 6 is reported at position 3 and always returns from this case. When the page came from
    // the "webviewFromQQ" extra, the plugin share gets the "qzoneShareTopic" tag.
    case 6:
      shareClickReport(3);
      if (((this instanceof QzoneGameWebActivity)) && (!TextUtils.isEmpty(((QzoneGameWebActivity)this).getOnShareCallback())) && (this.mWebView != null))
      {
        if (!ShareToQQProxy.INSTANCE.getServiceInterface().isQQInstalled()) {
          showNotifyMessage("您还没有安装QQ哦");
        } else {
          notifyToShare(id);
        }
      }
      else {
        if ((this.mController.getHasInjectDataByM1()) && (nativeSharePlugin != null) && (nativeSharePlugin.isHasInjectData())) {
          nativeSharePlugin.preShareToQQ(null);
        }
        else if ((nativeSharePlugin != null) && ((nativeSharePlugin.isHasSetShareData()) || (nativeSharePlugin.isHasInjectData()))) {
          if (this.mCurrExtra.getBoolean("webviewFromQQ")) {
            nativeSharePlugin.preShareToQQ("qzoneShareTopic");
          } else
            nativeSharePlugin.preShareToQQ(null);
        }
        else
        {
          if (!ShareToQQProxy.INSTANCE.getServiceInterface().isQQInstalled()) {
            showNotifyMessage("您还没有安装QQ哦");
          }
          else {
            try {
              if (PluginUtils.checkNetwork()) {
                Bundle params = new Bundle();
                String feeds_content_url = this.mController.getJsbridgeDispather().getShareContent(3, 1);
                String feeds_title = this.mController.getJsbridgeDispather().getShareContent(0, 1);
                String feeds_summary = this.mController.getJsbridgeDispather().getShareContent(2, 1);
                String feeds_image_url = this.mController.getJsbridgeDispather().getShareContent(1, 1);

                // Jsbridge content takes precedence. The target URL falls back to the caller's
                // urlString, and the title and summary fall back to the stored page-info strings.
                this.mUrlString = TextUtils.isEmpty(feeds_content_url) ? urlString : feeds_content_url;
                this.mTitleString = (TextUtils.isEmpty(feeds_title) ? this.mTitleString : feeds_title);
                this.mSummaryString = (TextUtils.isEmpty(feeds_summary) ? this.mSummaryString : feeds_summary);

                params.putString("targetUrl", this.mUrlString);
                params.putString("title", this.mTitleString);
                params.putString("summary", this.mSummaryString);

                if (!TextUtils.isEmpty(this.mImageString)) {
                  params.putString("imageUrl", this.mImageString);
                }
                if (!TextUtils.isEmpty(feeds_image_url)) {
                  params.putString("imagePath", feeds_image_url);
                }
                params.putString("site", "极品大官人QQ空间版");
                params.putString("appName", "极品大官人QQ空间版");
                QzoneBrowserApi.shareToQQ(this, params, new IShareToQQCallBack()
                {
                  public void onError(int code, String message, String description)
                  {
                    // Code -6 shows the SD-card popup on the main looper. Any other error shows a
                    // toast and reports SHARE_RET_CODE_ERROR to the page.
                    if (code == -6)
                    {
                      new BaseHandler(Looper.getMainLooper()).post(new Runnable()
                      {
                        public void run()
                        {
                          QzoneWebBaseActivity.this.getPopupWindowUtils().showPopupWindow(QzoneWebBaseActivity.this, 2, QzoneWebBaseActivity.this.getResources().getString(R.string.qz_common_sd_card_not_exist), QzoneWebBaseActivity.this.getResources().getString(R.string.video_no_sd_card), 2200L);
                        }
                      });
                    }
                    else {
                      ToastUtils.show(QzoneWebBaseActivity.this, "分享失败");
                      QzoneWebBaseActivity.this.mController.onShareCallback(QzoneWebviewBaseController.SHARE_RET_CODE_ERROR);
                      QZLog.e(QzoneWebBaseActivity.TAG, "onError code:" + code + ", msg:" + message + ", detail:" + description);
                    }
                  }

                  public void onComplete()
                  {
                    QzoneWebBaseActivity.this.mController.onShareCallback(QzoneWebviewBaseController.SHARE_RET_CODE_SUCC);
                  }

                  public void onCancel() {
                    QzoneWebBaseActivity.this.mController.onShareCallback(QzoneWebviewBaseController.SHARE_RET_CODE_ERROR_CANCEL);
                  }
                });
              }
            }
            catch (Exception e) {
              QZLog.e(TAG, "share2qq exception", e);
              ToastUtils.show(this, "分享失败");
              this.mController.onShareCallback(QzoneWebviewBaseController.SHARE_RET_CODE_ERROR);
            }
          }
        }
      }
      return;
    // Id 14 is reported at position 1. Plugin mode: 2 for data injected by M1. Otherwise 3 when
    // the local-purify flag is set, else 1 when share data was set, else 4.
    case 14:
      shareClickReport(1);
      if (((this instanceof QzoneGameWebActivity)) && (!TextUtils.isEmpty(((QzoneGameWebActivity)this).getOnShareCallback())) && (this.mWebView != null))
      {
        notifyToShare(id);
      }
      else {
        if ((this.mController.getHasInjectDataByM1()) && (nativeSharePlugin != null) && (nativeSharePlugin.isHasInjectData())) {
          nativeSharePlugin.preShareToQzone(2);
        }
        else if ((nativeSharePlugin != null) && ((nativeSharePlugin.isHasSetShareData()) || (nativeSharePlugin.isHasInjectData()))) {
          nativeSharePlugin.preShareToQzone(this.mController.isLocalPurify() ? 3 : nativeSharePlugin.isHasSetShareData() ? 1 : 4);
        }
        else
        {
          Intent intent1;
          // An "ActionSheet" extra of 1 opens the share editor with entranceFrom 12. Otherwise a
          // text/plain intent with the URL as subject uses entranceFrom 9. Both use request code
          // 61443, and onActivityResult finishes this page when it returns OK.
          if (extra.getInt("ActionSheet") == 1) {
            if (!isFinishing()) {
              intent1 = new Intent();
              intent1.setClass(this, OperationProxy.INSTANCE.getUiInterface().getShareToQzoneActivity());
              String feeds_title = this.mController.getJsbridgeDispather().getShareContent(0, 0);
              String feeds_summary = this.mController.getJsbridgeDispather().getShareContent(2, 0);
              String feeds_thumb = this.mController.getJsbridgeDispather().getShareContent(1, 0);

              intent1.putExtra("SHARE_TITLE", TextUtils.isEmpty(feeds_title) ? title : feeds_title);
              intent1.putExtra("SHARE_CONTENT", TextUtils.isEmpty(feeds_summary) ? this.mSummaryString : feeds_summary);
              intent1.putExtra("SHARE_THUMB", TextUtils.isEmpty(feeds_thumb) ? this.mImageString : feeds_thumb);
              intent1.putExtra("GOTO_PREVIEW_KEY", false);
              intent1.putExtra("IMAGE_URI", TextUtils.isEmpty(feeds_thumb) ? imageUrl : feeds_thumb);
              intent1.putExtra("EDIT_IMAGE", false);
              intent1.putExtra("APPEND_IMAGE", false);
              intent1.putExtra("SHOW_RECNET_IMAGE", false);
              intent1.putExtra("entranceFrom", 12);
              intent1.putExtra("urlInfoFrom", 4);
              startActivityForResult(intent1, 61443);
            }
          } else {
            intent1 = new Intent();
            intent1.setType("text/plain");

            String feeds_content_url = this.mController.getJsbridgeDispather().getShareContent(3, 0);
            String feeds_title = this.mController.getJsbridgeDispather().getShareContent(0, 0);
            String feeds_summary = this.mController.getJsbridgeDispather().getShareContent(2, 0);
            String feeds_thumb = this.mController.getJsbridgeDispather().getShareContent(1, 0);

            intent1.putExtra("android.intent.extra.SUBJECT", TextUtils.isEmpty(feeds_content_url) ? urlString : feeds_content_url);
            intent1.putExtra("SHARE_TITLE", TextUtils.isEmpty(feeds_title) ? title : feeds_title);
            intent1.putExtra("SHARE_CONTENT", TextUtils.isEmpty(feeds_summary) ? this.mSummaryString : feeds_summary);
            intent1.putExtra("urlInfoFrom", 4);
            intent1.putExtra("SHARE_THUMB", TextUtils.isEmpty(feeds_thumb) ? this.mImageString : feeds_thumb);

            intent1.putExtra("GOTO_PREVIEW_KEY", false);
            intent1.putExtra("IMAGE_URI", TextUtils.isEmpty(this.mImageString) ? imageUrl : this.mImageString);
            intent1.putExtra("EDIT_IMAGE", false);
            intent1.putExtra("APPEND_IMAGE", false);
            intent1.putExtra("entranceFrom", 9);
            intent1.putExtra("SHOW_RECNET_IMAGE", false);
            intent1.setClass(this, OperationProxy.INSTANCE.getUiInterface().getShareToQzoneActivity());
            startActivityForResult(intent1, 61443);
          }
        }
      }
      return;
    default:
      return;
    }

    // both WeChat targets (7 and 8) continue here
    shareClickReport(2);
    // Id 7 reaches here only after passing the game and plugin checks above. Id 8 is checked here
    // for the first time.
    if (((this instanceof QzoneGameWebActivity)) && (!TextUtils.isEmpty(((QzoneGameWebActivity)this).getOnShareCallback())) && (this.mWebView != null))
    {
      if ((!ExtraLibStatusCheck.isWechatLibReady()) || (!ShareToWechatProxy.INSTANCE.getServiceInterface().isWechatInstalled(getApplicationContext())))
      {
        showNotifyMessage("您还没有安装微信哦");
        this.mController.onShareCallback(QzoneWebviewBaseController.SHARE_RET_CODE_ERROR_UNINSTALL);
      } else {
        notifyToShare(id);
      }
    } else if ((this.mController.getHasInjectDataByM1()) && (nativeSharePlugin != null) && (nativeSharePlugin.isHasInjectData())) {
      nativeSharePlugin.preShareToTl();
    } else if ((nativeSharePlugin != null) && ((nativeSharePlugin.isHasSetShareData()) || (nativeSharePlugin.isHasInjectData()))) {
      nativeSharePlugin.preShareToTl();
    } else {
      // Id 8 reads content set 3. Id 7 keeps the set-2 values read in its case.
      if (id != 7) {
        wx_content_url = this.mController.getJsbridgeDispather().getShareContent(3, 3);
        wx_title = this.mController.getJsbridgeDispather().getShareContent(0, 3);
        wx_summary = this.mController.getJsbridgeDispather().getShareContent(2, 3);
        wx_img_url = this.mController.getJsbridgeDispather().getShareContent(1, 3);
      }
      if (!ExtraLibStatusCheck.isWechatLibReady())
      {
        QZLog.e(TAG, "分享到微信,尝试同步加载dex失败");
        showNotifyMessage("您还没有安装微信哦");
        this.mController.onShareCallback(QzoneWebviewBaseController.SHARE_RET_CODE_ERROR_UNINSTALL);
      } else if (!ShareToWechatProxy.INSTANCE.getServiceInterface().isWechatInstalled(getApplicationContext()))
      {
        showNotifyMessage("您还没有安装微信哦");
        this.mController.onShareCallback(QzoneWebviewBaseController.SHARE_RET_CODE_ERROR_UNINSTALL);
      } else if (PluginUtils.checkNetwork())
      {
        // share2wx_type is 1 for id 7 and 0 for id 8.
        int weixinshareType = 0;

        if (id == 7) {
          weixinshareType = 1;
        }
        QZLog.i(TAG, "weixinType:" + weixinshareType);

        Bundle params = new Bundle();
        params.putString("share2wx_title", TextUtils.isEmpty(wx_title) ? this.mTitleString : wx_title);
        params.putString("share2wx_summary", TextUtils.isEmpty(wx_summary) ? this.mSummaryString : wx_summary);
        params.putString("share2wx_url", TextUtils.isEmpty(wx_content_url) ? urlString : wx_content_url);
        params.putInt("share2wx_type", weixinshareType);

        // Kept in a field because DownloadWxIconThread adds the bitmap to it and mWxIconHandler
        // sends it later.
        this.mparams = params;

        // A jsbridge image URL is used first, then mImageString; either one is downloaded on a
        // worker thread. With no image URL at all, the bundled drawable is attached and the share
        // is sent at once.
        if ((!TextUtils.isEmpty(wx_img_url)) || (!TextUtils.isEmpty(this.mImageString))) {
          if (!TextUtils.isEmpty(wx_img_url)) {
            new DownloadWxIconThread(wx_img_url).start();
          } else if (!TextUtils.isEmpty(this.mImageString)) {
            new DownloadWxIconThread(this.mImageString).start();
          } else {
            ToastUtils.show(this, "微信分享失败，请稍后再试");
          }
        }
        else
          try {
            this.mBitmap = BitmapFactory.decodeResource(Qzone.getContext().getResources(), R.drawable.qz_icon_wx_circle_of_friends);
            params.putParcelable("share2wx_drawable", this.mBitmap);
            ShareToWechatProxy.INSTANCE.getServiceInterface().share(getApplicationContext(), params);
            ShareToWechatProxy.INSTANCE.getServiceInterface().setCallback(new ShareToWXCallback());
          } catch (OutOfMemoryError e) {
            QZLog.e(TAG, "shareLink bmp oom");
          }
      }
    }
  }

  /**
   * Does nothing without a report config. The reserve is reserves[pos] when that index exists,
   * otherwise pos + 1 as text. Example: pos 3 with a two-element reserves array gives "4".
   * isNeedSample 1 turns sampling on, and JSON errors are only printed.
   */
  private void shareClickReport(int pos)
  {
    if (this.mTopicReport != null)
      try {
        String actionType = this.mTopicReport.opt("actionType").toString();
        String subActionType = this.mTopicReport.opt("subactionType").toString();
        JSONArray reserves = this.mTopicReport.optJSONArray("reserves");
        String reserve = "" + (pos + 1);

        if ((reserves != null) && (pos < reserves.length())) {
          reserve = reserves.get(pos).toString();
        }
        int isNeedSample = this.mTopicReport.optInt("isNeedSample");
        ClickReport.getInstance().report(actionType, subActionType, reserve, isNeedSample == 1);
      } catch (JSONException e) {
        e.printStackTrace();
      }
  }

  /**
   * Checks in order: share library loaded, app installed, network available. A failed install
   * check shows a message and returns; a failed network check returns silently. The controller's
   * callback is registered before the share is sent.
   */
  public void forwardWeChat(String title, String summary, String url, int weixinType)
  {
    if (!ExtraLibStatusCheck.isWechatLibReady()) {
      QZLog.e(TAG, "分享到微信,尝试同步加载dex失败");
      showNotifyMessage("您还没有安装微信哦");
      return;
    }
    if (!ShareToWechatProxy.INSTANCE.getServiceInterface().isWechatInstalled(getApplicationContext()))
    {
      showNotifyMessage("您还没有安装微信哦");
      return;
    }
    if (PluginUtils.checkNetwork())
    {
      QZLog.i(TAG, "weixinType:" + weixinType);
      Bundle params = new Bundle();
      params.putString("share2wx_title", title);
      params.putString("share2wx_summary", summary);
      params.putString("share2wx_url", url);
      params.putInt("share2wx_type", weixinType);

      ShareToWechatProxy.INSTANCE.getServiceInterface().setCallback(this.mController.getShareToWXCallback());
      ShareToWechatProxy.INSTANCE.getServiceInterface().share(getApplicationContext(), params);
    }
  }

  /**
   * Capture runs for every activity other than QzoneNormalWebActivty, and for that one only when
   * its controller is missing or allows snapshot sharing. Otherwise null is returned. The
   * screen-sized RGB_565 bitmap is filled by the X5 visible snapshot, and the drawing cache is the
   * fallback. Off the main thread, or on any Throwable, null is returned.
   */
  public Bitmap captureView(View view) {
    Bitmap bitmap = null;

    if ((!(this instanceof QzoneNormalWebActivty)) || (this.mController == null) || (this.mController.getIsSnapShotToShare())) {
      try {
        if (!isMainThread()) return null;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        bitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        try {
          this.mWebView.getX5WebViewExtension().snapshotVisible(canvas, false, false, false, false);
        } catch (Exception e) {
          // fall back to the view's drawing cache
          try {
            preCaptureView(view);
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap drawingCache = view.getDrawingCache();
            // The drawing cache is cropped to the screen. Example: screen 1080x1920 and cache
            // 1080x1800 give a 1080x1800 bitmap.
            bitmap = Bitmap.createBitmap(drawingCache, 0, 0, Math.min(displayMetrics.widthPixels, drawingCache.getWidth()), Math.min(displayMetrics.heightPixels, drawingCache.getHeight()));
            view.destroyDrawingCache();
            postCaptureView(view);
            return bitmap;
          } catch (Exception e2) {
            QZLog.d(TAG, "截图失败，创建图片文件失败");
            ToastUtils.show(1, this, "截图失败，创建图片文件失败");
            e2.printStackTrace();
          }
        }
        postCaptureView(view);
      } catch (Throwable e) {
        return null;
      }
    }
    return bitmap;
  }

  /**
   * A null bitmap returns null. With no path, the file goes into the album directory with a
   * timestamp name and a media-scan broadcast follows. Any existing file is deleted first and the
   * image is written as JPEG at quality 80. The path is returned only when writing finishes; I/O
   * errors are logged, and OOM also shows a message and is reported.
   */
  public String saveViewToFile(Bitmap bitmap, String imgPath)
  {
    String path = null;
    if (bitmap != null)
      try {
        String albumDir = AlbumUtil.ALBUM_DIR;
        String savePath = imgPath;
        boolean removeTempFile = false;
        if ((savePath == null) || (savePath.length() == 0)) {
          savePath = albumDir + DateUtil.formatForFileName(System.currentTimeMillis()) + ".jpg";
          removeTempFile = true;
        }

        File file = new File(savePath);
        if ((!file.getParentFile().exists()) && 
          (!file.mkdirs())) {
          QZLog.d(TAG, "截图失败，创建图片文件失败");
        }

        file.delete();
        file.createNewFile();

        FileOutputStream outputStream = new FileOutputStream(savePath);
        if (outputStream != null) {
          bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);

          outputStream.flush();
          outputStream.close();
          if (removeTempFile)
          {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + savePath);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
          }
        }

        path = savePath; } catch (FileNotFoundException e) {
        QZLog.d(TAG, "保存图片失败:" + e);
      } catch (IOException e) {
        QZLog.d(TAG, "保存图片失败:" + e);
      } catch (OutOfMemoryError e) {
        showNotifyMessage(R.string.qz_common_screenshot_save_pic_fail_by_oom);
        QZLog.d(TAG, "内存不足，保存图片失败:" + e);
        ExceptionTracer.getInstance().report(e);
      }
    return path;
  }

  public void setmbShowErrorPage(boolean showErrorPage) {
    this.mbShowErrorPage = showErrorPage;
  }

  /**
   * Hands the URL to whatever activity handles ACTION_VIEW for it.
   */
  public void openSystemBrowser(String urlStr) {
    Uri uri = Uri.parse(urlStr);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(intent);
  }

  /**
   * Posts to the UI thread, so initUI can call it from any step.
   */
  private void toastAndHideBar(final String message) {
    postToUiThread(new Runnable()
    {
      public void run() {
        ToastUtils.show(QzoneWebBaseActivity.this, message);
        QzoneWebBaseActivity.this.stopRefreshAnimation();
      }
    });
  }

  public void hideLoading()
  {
    if (this.mController != null)
      this.mController.hideLoading();
  }

  /**
   * Looks up a public no-argument method by name on QzoneCustomWebview and invokes it on the web
   * view. Lookup, access and invocation failures are only logged.
   */
  private void callHiddenWebViewMethod(String name)
  {
    if (this.mWebView != null)
      try {
        Method method = QzoneCustomWebview.class.getMethod(name);
        method.invoke(this.mWebView);
      } catch (NoSuchMethodException nsme) {
        QZLog.i("No such method: " + name, nsme.toString());
      } catch (IllegalAccessException iae) {
        QZLog.i("Illegal Access: " + name, iae.toString());
      } catch (InvocationTargetException ite) {
        QZLog.d("Invocation Target Exception: " + name, ite.toString());
      }
  }

  /**
   * The transition is overridden only when both animation extras are set and
   * PlatformUtil.version() is at least 7.
   */
  public void finish()
  {
    super.finish();
    int enterAnim = getIntent().getIntExtra(BACK_ANIMATION_ENTER, -1);
    int exitAnim = getIntent().getIntExtra(BACK_ANIMATION_EXIT, -1);

    if ((enterAnim == -1) || (exitAnim == -1) || (PlatformUtil.version() < 7))
      return;
    overridePendingTransition(enterAnim, exitAnim);
  }

  /**
   * Results that are null, or that arrive after finishing, are dropped. Results from other threads
   * are posted to the UI thread and checked for finishing again before they are handled.
   */
  public void onResult(final QZoneResult result)
  {
    if ((result == null) || (isFinishing())) {
      return;
    }
    if (isMainThread()) {
      onServiceResult(result);
    } else {
      postToUiThread(new Runnable()
      {
        public void run() {
          if (!QzoneWebBaseActivity.this.isFinishing())
            QzoneWebBaseActivity.this.onServiceResult(result);
        }
      });
    }
  }

  protected void onServiceResult(QZoneResult result)
  {
    if (result == null) {
      return;
    }

    // 3841 and 3842 show the favorite popup for success or failure; 1000104 fills the share
    // fallbacks. Other codes are ignored.
    switch (result.what) {
    case 3841:
    case 3842:
      if (result.isSuccess()) {
        this.mPopupWindowUtils.showPopupWindow(this, 0, QzoneBrowserApi.getFavorSuccessTip(), getResources().getString(R.string.qz_favor_success_content), 2200L);
      }
      else {
        this.mPopupWindowUtils.showPopupWindow(this, 2, getResources().getString(R.string.qz_favor_fail_title), result.getMessage(), 2200L);
      }

      break;
    case 1000104:
      if (result.isSuccess()) {
        mobile_get_urlinfo_rsp_seq urlInfo = (mobile_get_urlinfo_rsp_seq)result.getData();
        if (urlInfo != null) {
          if (!TextUtils.isEmpty(urlInfo.title)) {
            this.mTitleString = urlInfo.title;
          }

          // The summary is kept only when both it and the title are non-empty and they differ.
          // Only the first image is used.
          if ((!TextUtils.isEmpty(urlInfo.summary)) && (!TextUtils.isEmpty(urlInfo.title)) && (!TextUtils.equals(urlInfo.summary, urlInfo.title)))
          {
            this.mSummaryString = urlInfo.summary;
          }

          if ((urlInfo.images != null) && (urlInfo.images.size() > 0))
            this.mImageString = urlInfo.images.get(0);
        }
      }
      break;
    }
  }

  protected boolean canBackKeyHistoryBack()
  {
    return this.mIsBackHistoryEnable;
  }

  /**
   * Writes empty text to the clipboard only when its current text is already empty. Failures are
   * logged.
   */
  public static void protectWebviewFromCache() {
    try {
      ClipboardManager clipboard = (ClipboardManager)Qzone.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
      if (TextUtils.isEmpty(clipboard.getText()))
      {
        clipboard.setText("");
      }
    } catch (Exception e) {
      QZLog.e(TAG, e.toString(), e);
    }
  }

  /**
   * Back goes back in the page history only when history is enabled, the web view can go back and
   * a network is available. Otherwise the page finishes and the gamebar hook runs. Menu presses
   * the right button when it is visible. Volume keys notify the controller. Every key except a
   * history-back press still reaches super.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
      if ((canBackKeyHistoryBack()) && (this.mWebView.canGoBack()) && (NetworkUtils.isNetworkAvailable(this))) {
        this.mWebView.goBack();
        return true;
      }
      finish();
      goToGamebarTabIfNeeded();
      break;
    case KeyEvent.KEYCODE_MENU:
      if ((this.mShowMoreMenu) && (this.moreActionSheetDialog != null)) {
        if (this.mBarRightButton != null)
        {
          if (this.mBarRightButton.getVisibility() == View.VISIBLE)
            this.mBarRightButton.performClick();
        }
      }
      break;
    case KeyEvent.KEYCODE_VOLUME_UP:
    case KeyEvent.KEYCODE_VOLUME_DOWN:
      this.mController.onVolumeChange(this.mWebView.getContext());
    }

    return super.onKeyDown(keyCode, event);
  }

  protected void goToGamebarTabIfNeeded()
  {
  }

  public PopupWindowUtils getPopupWindowUtils()
  {
    return this.mPopupWindowUtils;
  }

  public View getCustomView() {
    return this.mCustomView;
  }

  public void setCustomView(View mCustomView) {
    this.mCustomView = mCustomView;
  }

  /**
   * Works from API 14 only. A FrameLayout view is first added to the web view. If a custom view is
   * already shown, the new one is refused through its callback. Otherwise the orientation is saved
   * and the web view hidden, and the view goes into a touch-consuming holder on the decor view in
   * fullscreen.
   */
  public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
    if (Build.VERSION.SDK_INT >= 14) {
      if ((view instanceof FrameLayout))
      {
        this.mWebView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.mWebView.setVisibility(View.VISIBLE);
      }
      if (this.mCustomView != null) {
        if (Build.VERSION.SDK_INT <= 7)
          return;
        callback.onCustomViewHidden();
      }
      else
      {
        this.mOriginalOrientation = getRequestedOrientation();
        FrameLayout decor = (FrameLayout)getWindow().getDecorView();
        this.mWebView.setVisibility(View.INVISIBLE);
        this.mFullscreenContainer = new FullscreenHolder(this);
        this.mWebView.removeAllViews();
        this.mFullscreenContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        decor.addView(this.mFullscreenContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        this.mCustomView = view;
        setFullscreen(true);
        this.mCustomViewCallback = callback;
      }
    }
  }

  /**
   * Changes only bit 1024 of the window flags. Example: flags 0 become 1024 when enabled, and 1024
   * becomes 0 when disabled; other bits are kept.
   */
  public void setFullscreen(boolean enabled) {
    Window win = getWindow();
    WindowManager.LayoutParams winParams = win.getAttributes();
    int bits = 1024;
    if (enabled)
      winParams.flags |= bits;
    else
      winParams.flags &= ~bits;
    win.setAttributes(winParams);
  }

  /**
   * Undoes onShowCustomView: the web view is shown, fullscreen ends and the holder is removed. The
   * web client is told the view is hidden, and game pages get their saved orientation back. Errors
   * are logged.
   */
  public void onHideCustomView() {
    try {
      if ((Build.VERSION.SDK_INT > 13) && (this.mWebView != null)) {
        this.mWebView.setVisibility(View.VISIBLE);
        if (this.mCustomView != null) {
          setFullscreen(false);
          ((FrameLayout)getWindow().getDecorView()).removeView(this.mFullscreenContainer);
          this.mFullscreenContainer = null;
          this.mCustomView = null;
          if (Build.VERSION.SDK_INT <= 7) {
            return;
          }
          this.mCustomViewCallback.onCustomViewHidden();
          QZLog.i("webview hide", "webview hide");
          if ((this instanceof QzoneGameWebActivity))
            setRequestedOrientation(this.mOriginalOrientation);
        }
      }
    }
    catch (Exception e)
    {
      QZLog.e("QZoneEmbeddedWebActivity", e.getMessage());
    }
  }

  /**
   * Keeps the callback for onActivityResult and opens the photo picker.
   */
  public void openFileChooser(ValueCallback<Uri> uploadMsg) {
    this.mUploadMessage = uploadMsg;
    selectPhoto();
  }

  /**
   * Request code 1, limited to one photo; onActivityResult matches this code.
   */
  private void selectPhoto() {
    Intent intent = new Intent();
    intent.putExtra(OperationConst.SelectPhoto.EXTRA_MAX_COUNT, 1);
    UITaskManager.startForResult(this, OperationProxy.INSTANCE.getUiInterface().getSelectPhotoActivity(), intent, 1);
  }

  /**
   * The dialog cannot be cancelled, so the script's JsResult is settled only by one of the two
   * buttons.
   */
  public void showAlertDialog(String message, final JsResult result) {
    QzoneAlertDialog.Builder builder = new QzoneAlertDialog.Builder(this).setTitle("通知").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        result.confirm();
      }
    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {
        result.cancel();
      }
    });
    builder.setCancelable(false);
    builder.create().show();
  }

  /**
   * The controller sees every result first. Request 61443 with RESULT_OK finishes the page. A
   * cancel answers any pending file chooser with null. Request 1 passes the first picked image's
   * path, or null when nothing was picked.
   */
  @SuppressLint({"NewApi"})
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    this.mController.onActivityResult(requestCode, resultCode, data);
    if ((requestCode == 61443) && (resultCode == RESULT_OK)) {
      finish();
    }
    if (resultCode == RESULT_CANCELED) {
      if ((this.mUploadMessage != null) && (Build.VERSION.SDK_INT > 7)) {
        this.mUploadMessage.onReceiveValue(null);
      }
    } else if (requestCode == 1) {
      ArrayList<LocalImageInfo> imageInfoList = data.getParcelableArrayListExtra(OperationConst.SelectPhoto.EXTRA_RESULT);
      if (Build.VERSION.SDK_INT > 7) {
        if ((this.mUploadMessage != null)) {
          if ((imageInfoList != null) && (!imageInfoList.isEmpty()))
            this.mUploadMessage.onReceiveValue(Uri.parse(imageInfoList.get(0).getPath()));
          else
            this.mUploadMessage.onReceiveValue(null);
        }
      }
    }
  }

  /**
   * An IllegalArgumentException during detach is swallowed so it does not reach the caller.
   */
  public void onDetachedFromWindow()
  {
    try {
      super.onDetachedFromWindow();
    }
    catch (IllegalArgumentException e)
    {
    }
  }

  /**
   * Example: 1 requests 0, 0 requests 1, and any other value, such as -1, requests 4.
   */
  public void setOrientation(int orientation)
  {
    this.mOrientation = orientation;
    if (this.mOrientation == 1) {
      setRequestedOrientation(0);
    } else if (this.mOrientation == 0) {
      setRequestedOrientation(1);
    } else {
      setRequestedOrientation(4);
    }
  }
  /**
   * Called at the end of onPause, after cookie syncing has stopped.
   */
  protected abstract void onWebViewPause();

  protected abstract void onWebViewResume();

  /**
   * Called from onDestroy before the cookie wipe and before mController is nulled.
   */
  protected abstract void onWebViewDestory();

  protected abstract void initJsBridge();

  protected abstract void initScreenUI();

  protected abstract void initData();

  protected abstract void initOrientation();

  /**
   * Must assign mController. onCreate calls it before setContentView, and every later step uses
   * the controller.
   */
  protected abstract void initController(Bundle bundle);

  public abstract void refreshBackView();

  /**
   * With support on, mOrientation takes the current configuration. hardKeyboardHidden 0 turns
   * support off again; 1 requests orientation 0 and sets mOrientation to 2.
   */
  protected void setIsSupportHardKeyboard(boolean isKeyboard)
  {
    this.isSupportHardKeyboard = isKeyboard;
    if (isKeyboard) {
      Configuration config = getResources().getConfiguration();
      this.mOrientation = config.orientation;
      if (config.hardKeyboardHidden == 0)
        this.isSupportHardKeyboard = false;
      if (config.hardKeyboardHidden == 1) {
        setRequestedOrientation(0);
        this.mOrientation = 2;
      }
    }
  }

  /**
   * With support on, hardKeyboardHidden 2 requests orientation 1 unless mOrientation is already 1.
   * Any other value requests 0 and sets mOrientation to 2.
   */
  public void onConfigurationChanged(Configuration newConfig) {
    if (this.isSupportHardKeyboard) {
      if (newConfig.hardKeyboardHidden == 2) {
        if (this.mOrientation != 1) {
          setRequestedOrientation(1);
          this.mOrientation = 1;
        }
      } else {
        setRequestedOrientation(0);
        this.mOrientation = 2;
      }
    }
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Defaults to true both when the intent lacks "supportTheme" and when there is no intent.
   */
  public boolean supportTheme()
  {
    Intent intent = getIntent();
    if (intent != null) {
      return intent.getBooleanExtra("supportTheme", true);
    }
    return true;
  }

  public Bundle getmData()
  {
    return this.mData;
  }

  public void setOrientation()
  {
  }

  public boolean isForcedTitle() {
    return this.mForcedTitle;
  }

  public JSONObject getmTopicReport() {
    return this.mTopicReport;
  }

  public void setmTopicReport(JSONObject mTopicReport) {
    this.mTopicReport = mTopicReport;
  }

  /**
   * Replaces the placeholder menu after the delay with items 14, 6 and 15. A click stores the
   * current URL with tickets masked and the chosen id. Items 9 and 15 do nothing further here.
   * Other items record the page title, show the progress dialog, reset mHasStopLoading and start
   * the capture-and-share with a delay chosen below.
   */
  private void initPopMenuAsync()
  {
    postToUiThreadDelayed(new Runnable()
    {
      public void run() {
        QzoneWebBaseActivity.this.moreActionSheetDialog = new QzoneWebviewGridMenu(QzoneWebBaseActivity.this);
        QzoneWebBaseActivity.this.moreActionSheetDialog.add(14, QzoneWebBaseActivity.this.getString(R.string.share_to_qzone));
        QzoneWebBaseActivity.this.moreActionSheetDialog.add(6, QzoneWebBaseActivity.this.getString(R.string.share_to_qq));

        QzoneWebBaseActivity.this.moreActionSheetDialog.add(15, "在浏览器中打开");

        QzoneWebBaseActivity.this.moreActionSheetDialog.setOnItemClickListener(new GridMenu.OnItemClickListener()
        {
          public boolean onItemClick(GridMenu menu, int actionType)
          {
            QzoneWebBaseActivity.this.mCurrUrlString = WebUtil.maskTickets(QzoneWebBaseActivity.this.mWebView.getUrl(), "");
            QzoneWebBaseActivity.this.mCurrId = actionType;
            switch (actionType) {
            case 9:
              break;
            case 15:
              break;
            default:
              QzoneWebBaseActivity.this.mCurrtitle = QzoneWebBaseActivity.this.mWebView.getTitle();
              QzoneWebBaseActivity.this.mCurrDetail = "";
              QzoneWebBaseActivity.this.moreActionSheetDialog.dismiss();
              QzoneWebBaseActivity.this.mPd = new ProgressDialog(QzoneWebBaseActivity.this);
              QzoneWebBaseActivity.this.mPd.setMessage("请稍候");
              QzoneWebBaseActivity.this.mPd.setCancelable(false);
              QzoneWebBaseActivity.this.mPd.show();
              WebViewPluginEngine engine = QzoneWebBaseActivity.this.mController.getQQjsSdkEngine();
              ShareApiPlugin nativeSharePlugin = (ShareApiPlugin)engine.getPluginByClass(ShareApiPlugin.class);
              QzoneWebBaseActivity.this.mHasStopLoading = false;
              // The four share ids always use a 300 ms delay. Other ids on a normal controller go
              // through the cascade below. The helper-web-view path waits 3000 ms so that page can
              // load before capture.
              if ((actionType == 14) || (actionType == 6) || (actionType == 7) || (actionType == 8))
              {
                ClickReport.getInstance().report("371", "3", "1", false);
                LogUtil.d(" ShareSpeed ", " 走默认的分享逻辑 " + System.currentTimeMillis());
                QzoneWebBaseActivity.this.stopShareLoadingAndPop(300);
              }
              else if (QzoneWebBaseActivity.this.mController.ismIsNormal()) {
                String status = QzoneConfig.getInstance().getConfig("QZoneSetting", "stopInterceptShare", QzoneWebBaseActivity.OPEN_INTERCEPT_SHARE);
                if (QzoneWebBaseActivity.this.mController.getHasInjectDataByM1()) {
                  LogUtil.d(" ShareSpeed ", " onItemClick 触发分享 （有发请过引用 weixin.js）" + System.currentTimeMillis());
                  QzoneWebBaseActivity.this.stopShareLoadingAndPop(300);
                } else if (QzoneWebBaseActivity.this.mController.getHasJsbridgeJs()) {
                  ClickReport.getInstance().report("371", "1", "3", false);
                  LogUtil.d(" ShareSpeed ", " onItemClick 触发分享 （页面有引用jsbridge.js）" + System.currentTimeMillis());
                  QzoneWebBaseActivity.this.stopShareLoadingAndPop(300);
                }
                else if ((nativeSharePlugin != null) && (nativeSharePlugin.isHasSetShareData())) {
                  ClickReport.getInstance().report("371", "1", "4", false);
                  LogUtil.d(" ShareSpeed ", " onItemClick 触发分享 （没匹配上jsbridge js,但有调了setShare接口）" + System.currentTimeMillis());
                  QzoneWebBaseActivity.this.stopShareLoadingAndPop(300);
                }
                else if (TextUtils.equals(status, "0")) {
                  ClickReport.getInstance().report("371", "2", "1", false);
                  LogUtil.d(" ShareSpeed ", " onItemClick 触发分享 （开启新webview拦截）" + System.currentTimeMillis());

                  QzoneShareHelperWebview webview = QzoneShareHelperWebview.getInstance(QzoneWebBaseActivity.this, (QZoneNormalWebviewController)QzoneWebBaseActivity.this.mController);
                  webview.loadUrl(QzoneWebBaseActivity.this.mController.getmCurrentUrl());
                  QzoneWebBaseActivity.this.stopShareLoadingAndPop(3000);
                } else {
                  ClickReport.getInstance().report("371", "3", "1", false);
                  LogUtil.d(" ShareSpeed ", " 走默认的分享逻辑 " + System.currentTimeMillis());
                  QzoneWebBaseActivity.this.stopShareLoadingAndPop(300);
                }
              }
            }

            return true;
          }
        });
      }
    }
    , ASYNC_INIT_POP_MENU);
  }

  /**
   * Runs only while mActiveTime is 0, so one report per instance. The uin comes from mUin, or
   * QzoneApi.getUin() when mUin does not parse as a number.
   */
  public void reportPageFinish(String url)
  {
    if (this.mActiveTime == 0L) {
      this.mActiveTime = SystemClock.uptimeMillis();
      Long longUin = null;
      try {
        longUin = Long.valueOf(mUin);
      } catch (NumberFormatException e) {
      }
      QzoneBrowserProxy.INSTANCE.getServiceInterface().reportSpeed(url, longUin != null ? longUin.longValue() : QzoneApi.getUin(), this.mClickedTime, this.mWebviewStartTime, this.mLoadUrlTime, this.mActiveTime);
    }
  }

  /**
   * Records only the first load time. Later calls keep that value.
   */
  public void updateLoadTime()
  {
    if (this.mLoadUrlTime == 0L)
      this.mLoadUrlTime = SystemClock.uptimeMillis();
  }

  /**
   * Base value 0. Subclasses with a title bar can override it.
   */
  public int getTitleBarHeight()
  {
    return 0;
  }

  protected boolean addCloseButton() {
    return this.addCloseButton;
  }

  protected Map<Integer, String> getCookie() {
    return this.cookie;
  }

  /**
   * Calls the game page's share callback in page script with a type string. Example: id 7 gives
   * "2", and an unknown id gives "-1". Other activities pass an empty callback name.
   */
  public void notifyToShare(int id)
  {
    String onShareCallback;
    if ((this instanceof QzoneGameWebActivity))
      onShareCallback = ((QzoneGameWebActivity)this).getOnShareCallback();
    else
      onShareCallback = "";
    String shareType;
    if (id == 6)
      shareType = "0";
    else if (id == 14)
      shareType = "1";
    else if (id == 7)
      shareType = "2";
    else if (id == 8)
      shareType = "3";
    else
      shareType = "-1";
    QZLog.i(TAG, "@setOnShare callback = " + onShareCallback + " sharetype = " + shareType);
    Util.callJs(this.mWebView, onShareCallback, shareType);
  }

  /**
   * Sets the default log tag and the default intercept-share value before any instance exists.
   */
  static
  {
    TAG = "QzoneWebBaseActivity";

    OPEN_INTERCEPT_SHARE = "0";
  }

  /**
   * Downloads the whole image into memory in 1 KB reads, then decodes a sample sized to the
   * screen. A decode failure leaves mBitmap null, so the handler sends nothing. A network failure
   * skips the message entirely. The stream is closed in every case.
   */
  private class DownloadWxIconThread extends Thread {
    private String url;

    public DownloadWxIconThread(String url) {
      this.url = url;
    }

    public void run() {
      InputStream in = null;
      try {
        HttpURLConnection connection = (HttpURLConnection)new URL(this.url).openConnection();
        ByteArrayOutputStream sbo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        in = connection.getInputStream();
        int i;
        while ((i = in.read(buffer)) != -1) {
          sbo.write(buffer, 0, i);
        }
        byte[] input = sbo.toByteArray();
        try {
          if (input.length > 0) {
            int w = QzoneWebBaseActivity.this.getResources().getDisplayMetrics().widthPixels;
            int h = QzoneWebBaseActivity.this.getResources().getDisplayMetrics().heightPixels;

            QzoneWebBaseActivity.this.mBitmap = ImageUtil.decodeSampled(input, w, h);
          }
        } catch (Throwable t) {
          QzoneWebBaseActivity.this.mBitmap = null;
          t.printStackTrace();
        }

        // Writes into the bundle doShare stored before starting this thread, then signals the
        // main-looper handler, creating it if needed.
        QzoneWebBaseActivity.this.mparams.putParcelable("share2wx_drawable", QzoneWebBaseActivity.this.mBitmap);
        if (QzoneWebBaseActivity.this.mWxIconHandler == null) {
          QzoneWebBaseActivity.this.initShareHandler();
        }
        QzoneWebBaseActivity.this.mWxIconHandler.sendEmptyMessage(0);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (in != null)
          try {
            in.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
      }
    }
  }
  /**
   * Has a background of 0 and consumes every touch, so views under the fullscreen custom view get
   * no input.
   */
  final class FullscreenHolder extends FrameLayout {
    public FullscreenHolder(Context ctx) {
      super(ctx);
      setBackgroundColor(0);
    }

    public boolean onTouchEvent(MotionEvent evt)
    {
      return true;
    }
  }

  /**
   * Registered for WeChat shares made by doShare. It ignores the response code.
   */
  private static class ShareToWXCallback
    implements IWXShareCallback
  {
    public void onResp(int errCode)
    {
    }
  }

  /**
   * Ends the process only when no instance is live when the delay expires. Otherwise it logs the
   * remaining count.
   */
  private static class Task extends TimerTask
  {
    public void run()
    {
      if (QzoneWebBaseActivity.sVisityActivityCount == 0) {
        QZLog.i(QzoneWebBaseActivity.TAG, "Suicide");
        Process.killProcess(Process.myPid());
      } else {
        QZLog.i(QzoneWebBaseActivity.TAG, "sVisityActivityCount - " + QzoneWebBaseActivity.sVisityActivityCount);
      }
    }
  }
}
