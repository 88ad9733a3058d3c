/*
 * Hosts an embedded web view inside a QzoneWebBaseActivity and routes everything the page asks for
 * through a JS-bridge dispatcher, a WebViewPluginEngine and plain Android intents. Navigation URLs
 * go through handleScheme, and JS bridge access is granted per host by allowJsApi, backed by a
 * remembered host list and configurable allow lists. initWeb attaches and configures the view.
 * setSidInCookie refreshes login tickets and writes them as cookies for hosts that isSidUrl
 * accepts. Lifecycle, activity-result, volume and share callbacks are forwarded to the dispatcher
 * and plugins, and the inner chrome client also reads bridge calls from JS prompts and console
 * messages.
 */
package com.jalnovik.module.browser.controller;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qzone.R;
import com.jalnovik.app.Qzone;
import com.jalnovik.app.QzoneApi;
import com.jalnovik.app.internal.Ticket;
import com.jalnovik.component.appdownload.IRefreshTicketsCallback;
import com.jalnovik.module.browser.business.QzoneBrowserApi;
import com.jalnovik.module.browser.jsbridge.QZoneJsBridgeActionDispatcher;
import com.jalnovik.module.browser.plugin.DataApiPluginEx;
import com.jalnovik.module.browser.plugin.DebugPlugin;
import com.jalnovik.module.browser.plugin.DevicePluginEx;
import com.jalnovik.module.browser.plugin.GameShortcutPlugin;
import com.jalnovik.module.browser.plugin.MediaPlugin;
import com.jalnovik.module.browser.plugin.QzUIPlugin;
import com.jalnovik.module.browser.plugin.QzoneImagePlugin;
import com.jalnovik.module.browser.plugin.QzoneJsPlugin;
import com.jalnovik.module.browser.plugin.QzonePlugin;
import com.jalnovik.module.browser.plugin.SchemePlugin;
import com.jalnovik.module.browser.plugin.SensorApiPluginEx;
import com.jalnovik.module.browser.plugin.ShareApiPlugin;
import com.jalnovik.module.browser.plugin.ShortcutPlugin;
import com.jalnovik.module.browser.plugin.UIPlugin;
import com.jalnovik.module.browser.ui.QzoneCustomWebview;
import com.jalnovik.module.browser.ui.QzoneWebBaseActivity;
import com.jalnovik.module.browser.ui.pulltorefresh.view.RefreshView;
import com.jalnovik.module.browser.ui.pulltorefresh.view.TouchWebView;
import com.jalnovik.proxy.browser.QzoneOfflineJsPlugin;
import com.jalnovik.proxy.browser.WebUtil;
import com.jalnovik.proxy.browser.util.SHA1Util;
import com.jalnovik.proxy.gameengine.GameEngineProxy;
import com.jalnovik.proxy.scheme.SchemeProxy;
import com.jalnovik.proxy.sharetowechat.IWXShareCallback;
import com.jalnovik.utils.QzTbsUtil;
import com.jalnovik.utils.log.QZLog;
import com.jalnovik.utils.vip.QZoneMTAReportUtil;
import com.jalnovik.widget.QzoneAlertDialog;
import com.tencent.component.biz.common.offline.QLog;
import com.tencent.component.biz.webviewplugin.OfflinePlugin;
import com.tencent.component.utils.LogUtil;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.component.utils.ToastUtils;
import com.tencent.component.utils.handler.BaseHandler;
import com.tencent.mobileqq.webviewplugin.CustomWebChromeClient;
import com.tencent.mobileqq.webviewplugin.CustomWebViewClient;
import com.tencent.mobileqq.webviewplugin.PluginInfo;
import com.tencent.mobileqq.webviewplugin.Util;
import com.tencent.mobileqq.webviewplugin.WebViewPlugin;
import com.tencent.mobileqq.webviewplugin.WebViewPluginEngine;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.TbsVideo;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

import org.apache.http.util.EncodingUtils;

/**
 * Subclasses provide computeUsableHeight, initWebChromeClient and initWebviewClient, and must
 * assign mWebView before initWeb, which dereferences it at once.
 */
public abstract class QzoneWebviewBaseController implements View.OnTouchListener, IQZoneWebviewController
{
  private static final String TAG = "QzoneWebviewBaseController";
  /**
   * The SHARE_RET_CODE values are what the dispatcher's onShareCallback receives;
   * ShareToWXCallback converts raw share result codes into them.
   */
  public static final int SHARE_RET_CODE_ERROR = -1;
  public static final int SHARE_RET_CODE_ERROR_CANCEL = -2000;
  public static final int SHARE_RET_CODE_ERROR_UNINSTALL = -1000;
  public static final int SHARE_RET_CODE_SUCC = 0;
  /**
   * Absolute directory under the app's private files dir, built once in the constructor; nothing
   * else in this class reads it.
   */
  protected String path;
  protected final String mErrorPage;
  protected boolean mIsThirdAppUrl;
  protected boolean mIsFromQzone;
  protected boolean isVipUrl;
  protected QzoneWebBaseActivity mActivity;
  protected QzoneCustomWebview mWebView;
  protected CustomWebViewClient mWebViewClient;
  protected CustomWebChromeClient mChromeClient;
  protected QZoneJsBridgeActionDispatcher mQZoneJsBridgeActionDispatcher;
  protected boolean mHasInjectDataByM1;
  protected boolean isLocalPurify;
  protected boolean enableOffline = true;
  protected boolean mIsLocalHttpFile = false;
  protected boolean isSnapShotToShare;
  protected FrameLayout mContentView;
  /**
   * Each entry binds a plugin class to a JS namespace name; onActivityResult walks this array in
   * order to look up live plugin instances in mWebViewPluginEngine.
   */
  protected PluginInfo[] pluginInfos = { new PluginInfo(DevicePluginEx.class, "device", "mqq.device.* API", "1.0"), new PluginInfo(DataApiPluginEx.class, "data", "mqq.data.* API", "1.0"), new PluginInfo(SensorApiPluginEx.class, "sensor", "mqq.sensor.* API", "1.0"), new PluginInfo(GameShortcutPlugin.class, "game", "mqq.game.* API", "1.0"), new PluginInfo(ShareApiPlugin.class, "share", "mqq.share.* API", "1.0"), new PluginInfo(UIPlugin.class, "ui", "mqq.ui.* API", "1.0"), new PluginInfo(MediaPlugin.class, "media", "mqq.media.* API", "1.0"), new PluginInfo(QzUIPlugin.class, "qzui", "mqq.qzui.* API", "1.0"), new PluginInfo(ShortcutPlugin.class, "system", "mqq.system.* API", "1.0"), new PluginInfo(QzoneJsPlugin.class, "Qzone", "mqq.vip.* API", "1.0"), new PluginInfo(QzoneOfflineJsPlugin.class, "QzoneData", "mqq.cover.* API", "1.0"), new PluginInfo(QzonePlugin.class, "qzone", "mqq.qzone.* API", "1.0"), new PluginInfo(DebugPlugin.class, "debug", "mqq.debug.* API", "1.0"), new PluginInfo(QzoneImagePlugin.class, "QZImagePicker", "mqq.imagePicker.* API", "1.0"), new PluginInfo(SchemePlugin.class, "schema", "mqq.schema.* API", "1.0") };
  protected WebViewPluginEngine mWebViewPluginEngine;
  protected boolean mIsNormal = false;
  protected OfflinePlugin mOfflinePlugin;
  protected boolean mHasJsbridgeJs = false;
  /**
   * Last usable height seen by possiblyResizeChildOfContent, so the layout is only recomputed when
   * the height actually changes.
   */
  protected int usableHeightPrevious;
  /**
   * possiblyResizeChildOfContent dereferences both mChildOfContent and frameLayoutParams without
   * checks, so a subclass must set them before calling it.
   */
  protected View mChildOfContent;
  protected RelativeLayout.LayoutParams frameLayoutParams;
  protected String mCurrentUrl;
  protected boolean isSpecialWebviewBack;
  private boolean showTrafficTips = true;
  /**
   * Hosts outside the fixed parent domain that were already granted JS bridge access during this
   * controller's life; addDomain keeps it free of duplicates and nothing here removes entries.
   */
  protected ArrayList<String> lastHostList = new ArrayList<String>();

  /**
   * Reads three launch flags from the bundle, which must be non-null; a missing key reads as
   * false.
   */
  public QzoneWebviewBaseController(QzoneWebBaseActivity activity, Bundle bundle)
  {
    this.path = (Qzone.getContext().getFilesDir().getAbsolutePath() + File.separator + "tencent/QzoneH5Games/com.tencent.qzjpdgr/qbiz/");
    this.mErrorPage = "file:///android_asset/html/error_page.html";
    this.mIsThirdAppUrl = false;
    this.mIsFromQzone = false;
    this.isVipUrl = false;
    this.mActivity = activity;
    this.mIsThirdAppUrl = bundle.getBoolean("is_from_third_url", false);
    this.mIsFromQzone = bundle.getBoolean("is_from_qzone", false);
    this.isVipUrl = bundle.getBoolean("isVipUrl");
  }

  public void setIsLocalHttpFile(boolean isLocalHttpFile)
  {
    this.mIsLocalHttpFile = isLocalHttpFile;
  }

  /**
   * Returns true when the URL was consumed here and false when it should be loaded as a normal
   * page, which covers http, https, file and about:blank URLs and any URL that fails the bridge
   * gate.
   */
  public boolean handleScheme(String url)
  {
    boolean handled = true;
    Uri uri = Uri.parse(url);
    String scheme = uri.getScheme();
    // Gate: a dispatcher must exist, and either the bridge is enabled for the current page or the
    // URL starts with one of the schemes from checkNormalScheme.
    if ((this.mQZoneJsBridgeActionDispatcher != null) && ((this.mQZoneJsBridgeActionDispatcher.getEnable()) || (checkNormalScheme(url))))
    {
      // Three handlers get the URL in order: the dispatcher's parser, then the plugin engine's
      // JS-request check, then its generic handler. Only when all three decline does the scheme
      // switch below run, and it still returns true.
      if ((!this.mQZoneJsBridgeActionDispatcher.parseUrl(url)) && (!this.mWebViewPluginEngine.canHandleJsRequest(url)) && (!this.mWebViewPluginEngine.handleRequest(url)))
      {
        if (("http".equals(scheme)) || ("https".equals(scheme)))
        {
          handled = false;
        }
        else if ("browser".equals(scheme))
        {
          try
          {
            int index = url.indexOf("//");
            if (index > 0)
            {
              String rest = url.substring(index + 2);
              url = "http://" + rest;
            }
            this.mActivity.openSystemBrowser(url);
          }
          catch (Exception e)
          {
          }
        }
        else if ("cancel".equals(scheme))
        {
          String result = url.replace(scheme + ":", "");
          if ("success".equals(result))
            QzoneBrowserApi.setYellowDiamondHavePaid(true);
          this.mActivity.finish();
        }
        else if ("pay://success".equals(url))
        {
          // Reached only for exactly this URL; the activity stays open, unlike the cancel branch.
          QzoneBrowserApi.setYellowDiamondHavePaid(true);
        }
        else if (url.contains("about:blank"))
        {
          // A substring test, so any URL containing about:blank, with any scheme, gets through to
          // the page instead of being consumed.
          handled = false;
        }
        else if ("file".equals(scheme))
        {
          handled = false;
        }
        else
        {
          try
          {
            Intent intent;
            if ("openapp".equals(scheme))
            {
              int index = url.indexOf("//");
              String[] parts = new String[3];
              if (index > 0)
                parts = url.substring(index + 2).split("/");
              if (parts.length < 2)
              {
                intent = this.mActivity.getPackageManager().getLaunchIntentForPackage(parts[0]);
              }
              else
              {
                intent = new Intent();
                // The class name is always built as the package name plus "." plus the second path
                // segment, so classes outside the package's own namespace cannot be named this
                // way.
                intent.setComponent(new ComponentName(parts[0], parts[0] + "." + parts[1]));
                intent.setAction(Intent.ACTION_VIEW);
              }
            }
            else if (("qzjpdgr".equals(scheme)) && (!TextUtils.isEmpty(url)) && (url.startsWith("qzjpdgr://arouse/gameengine")))
            {
              // Hands the full URL to the game engine activity as an extra, then finishes this
              // activity whether or not the start succeeded.
              Intent gameIntent = GameEngineProxy.INSTANCE.getUiInterface().getGameEngineIntent(this.mActivity);
              gameIntent.putExtra("ENTRANCE_FROM", 1);
              gameIntent.putExtra("GAME_INFO_BY_URL", url);
              try
              {
                this.mActivity.startActivity(gameIntent);
              }
              catch (ActivityNotFoundException e)
              {
                ToastUtils.show(this.mActivity, "game activity not found");
              }
              this.mActivity.finish();
              // Returns before the runAppSuc notification below, so the page gets no success or
              // failure callback for this branch.
              return true;
            }
            else if (("qzjpdgr".equals(scheme)) && (!TextUtils.isEmpty(url)) && (url.startsWith("qzjpdgr://arouse/mcCamera")))
            {
              try
              {
                // The scheme proxy handles the URL itself and this activity finishes; intent stays
                // null so the generic start below is skipped, but runAppSuc still fires.
                SchemeProxy.INSTANCE.getServiceInterface().analyUrl(this.mActivity, url, 0);
                this.mActivity.finish();
                intent = null;
              }
              catch (ActivityNotFoundException e)
              {
                QZLog.e("QzoneWebviewBaseController", "uri error", e);
                intent = null;
              }
            }
            else
            {
              // Any other scheme goes to the system as a VIEW intent in a new task; if no activity
              // resolves, the error is logged and the page is still told it succeeded.
              intent = new Intent(Intent.ACTION_VIEW, uri);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (intent != null)
            {
              try
              {
                this.mActivity.startActivity(intent);
              }
              catch (ActivityNotFoundException e)
              {
                QZLog.e("QzoneWebviewBaseController", "uri error", e);
              }
            }
            // Tells the page the app launch succeeded, guarded in JS so pages without the
            // QZAppExternal object are unaffected.
            if (this.mWebView != null)
              this.mWebView.loadUrl("javascript:if(window && window.QZAppExternal)runAppSuc()");
          }
          catch (Exception e)
          {
            // Any unexpected exception in the branches above reports failure to the page instead
            // of propagating.
            if (this.mWebView != null)
              this.mWebView.loadUrl("javascript:if(window && window.QZAppExternal)runAppFail()");
          }
        }
      }
    }
    else
    {
      // Gate closed: the URL is handed back to the web view as an ordinary navigation.
      handled = false;
    }
    return handled;
  }

  protected boolean checkNormalScheme(String url)
  {
    // The configured list, or its default, always gets ",sms" appended, so the string is never
    // empty and "sms:" URLs are always accepted.
    String schemes = QzoneApi.getStringConfig("QZoneSetting", "JsBridgeAllowSchemesList", "javascript,jsbridge,mqzone,mqzonev2,mqzonev3,mqzonex,mqq,mqzonewx,mqzoneqq,QQ386D411A,nextradio,weiyun,weiyunweb,tel,smsto,mailto,market,geo,weixin,androidqqmusic,qmkege,weget,pitu21,pitu23,pitu24,pitu27,ttpic,dianping,toscar,qzjpdgr") + ",sms";
    if (!TextUtils.isEmpty(schemes))
    {
      String[] schemeArray = schemes.split(",");
      if (schemeArray.length > 0)
      {
        boolean matched = false;
        for (int i = 0; i < schemeArray.length; i++)
        {
          // Matches by prefix of scheme plus colon, so "tel:123" matches entry "tel" but "telx:1"
          // does not; the loop keeps going after a match and only the final flag matters.
          if (url.startsWith(schemeArray[i] + ":"))
            matched = true;
        }
        return matched;
      }
    }
    return false;
  }

  public void loadDataInPost(final String url, final byte[] postData)
  {
    // Posts the POST load to a handler so it runs later on that handler's thread; a null body
    // means nothing is loaded, and the web view is re-checked when the task runs.
    if (postData != null)
      new BaseHandler().post(new Runnable()
      {
        public void run()
        {
          if (QzoneWebviewBaseController.this.mWebView != null)
            QzoneWebviewBaseController.this.mWebView.postUrl(url, postData);
        }
      });
  }

  public void onPause()
  {
    if (this.mQZoneJsBridgeActionDispatcher != null)
    {
      this.mQZoneJsBridgeActionDispatcher.onWebViewPause();
      // Dispatches a DOM event to the page with hidden=true so its scripts can react to the page
      // going to the background; any script error is caught inside the snippet.
      Util.callJs(this.mQZoneJsBridgeActionDispatcher.getWebView(), "~function(d,e){try{e=d.createEvent('Event');e.initEvent('qbrowserVisibilityChange');e.hidden=true;d.dispatchEvent(e)}catch(err){}}(document);");
    }
  }

  public void onResume()
  {
    if (this.mQZoneJsBridgeActionDispatcher != null)
    {
      this.mQZoneJsBridgeActionDispatcher.onWebViewResume();
      Util.callJs(this.mQZoneJsBridgeActionDispatcher.getWebView(), "~function(d,e){try{e=d.createEvent('Event');e.initEvent('qbrowserVisibilityChange');e.hidden=false;d.dispatchEvent(e)}catch(err){}}(document);");
    }
  }

  public boolean isSetTopBar()
  {
    boolean isSet = false;
    if (this.mQZoneJsBridgeActionDispatcher != null)
      isSet = this.mQZoneJsBridgeActionDispatcher.isSetTopBar;
    return isSet;
  }

  public void initJsBridge(QzoneCustomWebview webview, String appId)
  {
    // Creates a new dispatcher on each call, replacing any earlier one together with its enable
    // state and top-bar setting.
    this.mQZoneJsBridgeActionDispatcher = new QZoneJsBridgeActionDispatcher();
    this.mQZoneJsBridgeActionDispatcher.setActivity(this.mActivity);
    this.mQZoneJsBridgeActionDispatcher.setWebView(this.mWebView);
    this.mQZoneJsBridgeActionDispatcher.setAppid(appId);
  }

  /**
   * Decides whether the page at this URL may use the JS bridge; a host that is allowed is
   * remembered, so later pages on it pass without the allow-list scan.
   */
  public boolean allowJsApi(String url)
  {
    boolean allowed = true;
    boolean hasMusicHost = false;
    String allowHostsConfig = QzoneApi.getStringConfig("QZoneSetting", "JsBridgeAllowHostsList", "m.qzone.com,y.qq.com,data.music.com,qzs.qq.com,data.music.qq.com,.myqcloud.com,m.isux.us,.qqopenapp.com,.qzoneapp.com,.twsapp.com,qzs.qq.com,photo.qq.com,qzone.qq.com,.weiyun.com,.urlshare.cn");
    String[] allowHosts = null;
    try
    {
      allowHosts = allowHostsConfig.split(",");
    }
    catch (PatternSyntaxException e)
    {
    }
    Uri uri = Uri.parse(url);
    String host;
    if (uri.getHost() != null)
      host = uri.getHost();
    else
      host = "";
    if ((url.indexOf("http://") != 0) && (url.indexOf("https://") != 0))
    {
      allowed = false;
    }
    else if (!(host.equals("qq.com") || host.endsWith(".qq.com")))
    {
      // the first page opened from Qzone is trusted and remembered
      if ((this.mIsFromQzone) && (this.lastHostList.size() == 0))
      {
        addDomain(host);
        allowed = true;
      }
      else
      {
        // Hosts granted earlier in this controller pass here without the allow-list scan.
        allowed = checkDomain(host);
      }
      if (!allowed)
      {
        if (allowHosts != null)
        {
          // Walks the configured allow list; the music-host flag records whether the list already
          // has that entry so the fallback check below is not repeated.
          for (String allowHost : allowHosts)
          {
            if ((!hasMusicHost) && ("data.music.qq.com".equals(allowHost)))
              hasMusicHost = true;
            allowed = hostMatches(host, allowHost);
            if (allowed)
              break;
          }
        }
        // Even if the configured list leaves it out, this one host entry is always accepted.
        if ((!hasMusicHost) && (!allowed))
          allowed = hostMatches(host, "data.music.qq.com");
        // Remembering the host means later navigations to it pass through checkDomain without
        // rescanning the list.
        if (allowed)
          addDomain(host);
      }
    }
    return allowed;
  }

  protected void setJsEnableWhenOverride(String url)
  {
    // Only http and https navigations recompute the bridge permission; other schemes keep the
    // current state. The dispatcher must exist, as it is used without a null check.
    if ((url.indexOf("http://") == 0) || (url.indexOf("https://") == 0))
      this.mQZoneJsBridgeActionDispatcher.setEnable(allowJsApi(url));
    // Cleared on every call, so the first-page rule in allowJsApi applies to at most one
    // navigation.
    this.mIsFromQzone = false;
  }

  protected boolean checkDomain(String host)
  {
    if (!TextUtils.isEmpty(host))
    {
      // Linear exact-match scan; an empty or null host never matches.
      int size = this.lastHostList.size();
      for (int i = 0; i < size; i++)
      {
        if (this.lastHostList.get(i).equals(host))
          return true;
      }
    }
    return false;
  }

  protected boolean addDomain(String host)
  {
    // Returns whether the host was already present, not whether it was added.
    boolean exists = checkDomain(host);
    if (!exists)
      this.lastHostList.add(host);
    return exists;
  }

  /**
   * A leading dot means suffix only: ".b.c" matches "a.b.c" but not "b.c". Without the dot, "b.c"
   * matches "b.c" and "a.b.c" but not "ab.c"; an empty entry matches nothing.
   */
  private static boolean hostMatches(String host, String allowHost)
  {
    if (TextUtils.isEmpty(allowHost))
      return false;
    if (allowHost.startsWith("."))
      return host.endsWith(allowHost);
    return host.equals(allowHost) || host.endsWith("." + allowHost);
  }

  public boolean isVipUrl()
  {
    return this.isVipUrl;
  }

  protected WebSettings initWeb()
  {
    // Looks up the container through the activity, attaches mWebView to it and returns its
    // settings after configuring them. The layout must already contain the container, and for
    // TouchWebView also the refresh and rotate views.
    this.mContentView = ((FrameLayout)findViewById(R.id.FrameLayoutwebview));
    this.mWebView.requestFocus();
    this.mWebView.setFocusableInTouchMode(true);
    this.mWebView.setDownloadListener(new DownloadListener()
    {
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
      {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // MP4 downloads go to the TbsVideo player when it is available, finishing the activity;
        // otherwise, and for all other types, a chooser with a VIEW intent is shown.
        if ((mimeType != null) && (mimeType.contains("mp4")))
        {
          if (QzTbsUtil.getInstance().canPlayTbsVideo())
          {
            QZoneMTAReportUtil.getInstance().reportVideoDownload(true, url, "WebviewBaseController/onDownloadStart");
            TbsVideo.openVideo(Qzone.getContext(), url);
            if (QzoneWebviewBaseController.this.mActivity != null)
              QzoneWebviewBaseController.this.mActivity.finish();
            return;
          }
          try
          {
            QZoneMTAReportUtil.getInstance().reportVideoDownload(false, url, "WebviewBaseController/onDownloadStart");
            intent.setDataAndType(Uri.parse(url), mimeType);
          }
          catch (Exception e)
          {
            e.printStackTrace();
            intent.setDataAndType(Uri.parse(url), mimeType);
          }
        }
        else
        {
          intent.setData(Uri.parse(url));
        }
        try
        {
          // The activity finishes only when the chooser started; if starting throws, the error is
          // swallowed and the page stays open.
          QzoneWebviewBaseController.this.mActivity.startActivity(Intent.createChooser(intent, "选择"));
          QzoneWebviewBaseController.this.mActivity.finish();
        }
        catch (ActivityNotFoundException e)
        {
        }
        catch (Exception e)
        {
        }
      }
    });
    // Removes the named JavaScript interface on API 11 and newer.
    if (PlatformUtil.version() >= 11)
      this.mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
    this.mWebView.setVisibility(View.VISIBLE);
    this.mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    // The view may still belong to an earlier parent, and Android's addView throws if a child
    // already has a parent, so it is detached first.
    removeWebviewFromParent(this.mWebView);
    // Pull-to-refresh web views are nested in the RefreshView, which also gets the rotating
    // indicator; plain web views go straight into the container.
    if ((this.mWebView instanceof TouchWebView))
    {
      RefreshView refreshView = (RefreshView)this.mContentView.findViewById(R.id.scroll_view);
      refreshView.addView(this.mWebView);
      refreshView.initRotateView((ImageView)findViewById(R.id.rotate_icon));
    }
    else
    {
      this.mContentView.addView(this.mWebView);
    }
    // Clears the cache without deleting disk files, asks the view to free memory on newer API
    // levels and hints a GC before the settings are applied.
    this.mWebView.clearCache(false);
    if (Build.VERSION.SDK_INT > 7)
      this.mWebView.freeMemory();
    System.gc();
    WebSettings settings = this.mWebView.getSettings();
    try
    {
      settings.setJavaScriptEnabled(true);
    }
    catch (Throwable e)
    {
    }
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setNeedInitialFocus(true);
    settings.setUseWideViewPort(true);
    settings.setPluginState(WebSettings.PluginState.ON);
    settings.setCacheMode(-1);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    if (Build.VERSION.SDK_INT > 7)
    {
      settings.setLoadWithOverviewMode(true);
      settings.setPluginState(WebSettings.PluginState.ON);
      settings.setDomStorageEnabled(true);
      settings.setDatabasePath("/data/data/" + Qzone.getContext().getPackageName() + "/databases/webview/");
    }
    // 10485760 bytes is 10 MiB of application cache, stored in the app's private "cache"
    // directory.
    settings.setAppCacheMaxSize(10485760L);
    settings.setAppCachePath(this.mActivity.getApplicationContext().getDir("cache", 0).getPath());
    settings.setAllowFileAccess(true);
    settings.setAppCacheEnabled(true);
    // Appends the app version name and fixed SDK and game tokens to the default user agent, so
    // pages can tell they run inside this host.
    settings.setUserAgentString(settings.getUserAgentString() + " Qzone/" + Qzone.getVersionName() + " QZONEJSSDK/6.0  QzGameApp");
    LogUtil.d("QZone_UAS", settings.getUserAgentString());
    return settings;
  }

  private static void removeWebviewFromParent(QzoneCustomWebview webview)
  {
    if (webview != null)
    {
      try
      {
        ViewParent parent = webview.getParent();
        if ((parent != null) && ((parent instanceof ViewGroup)))
        {
          ViewGroup group = (ViewGroup)parent;
          // Removes only when the parent really lists the view as a child; errors are logged,
          // never thrown.
          if (group.indexOfChild(webview) >= 0)
          {
            group.removeView(webview);
            QLog.i("QzoneWebviewBaseController", 1, "removeWebviewFromParent 从parent删除了webview");
          }
        }
      }
      catch (Exception e)
      {
        QLog.e("QzoneWebviewBaseController", 1, "removeWebviewFromParent exception.", e);
      }
    }
  }

  protected View findViewById(int id)
  {
    if (this.mActivity != null)
      return this.mActivity.findViewById(id);
    return null;
  }

  /**
   * Gives focus to the inner view on every touch; returning false lets the touch continue to its
   * normal handling.
   */
  public boolean onTouch(View view, MotionEvent event)
  {
    if ((this.mWebView != null) && (this.mWebView.getView() != null))
      this.mWebView.getView().requestFocus();
    return false;
  }

  /**
   * Uses the dispatcher without a null check, so initJsBridge must have run first.
   */
  public void onVolumeChange(Context context)
  {
    this.mQZoneJsBridgeActionDispatcher.onVolumeChange(context);
  }

  /**
   * The dispatcher always gets the raw result first; then each plugin class in pluginInfos that
   * has a live instance receives it.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    this.mQZoneJsBridgeActionDispatcher.onActivityResult(requestCode, resultCode, data);
    if (this.mWebViewPluginEngine != null)
    {
      for (int i = 0; i < this.pluginInfos.length; i++)
      {
        WebViewPlugin plugin = this.mWebViewPluginEngine.getPluginByClass(this.pluginInfos[i].classType);
        if (plugin != null)
          plugin.onActivityResult(data, (byte)requestCode, resultCode);
      }
    }
  }

  /**
   * Packs the plugin's engine index into the high byte and its own code into the low byte, e.g.
   * index 3 and code 5 give 0x0305 = 773. Returns -1 when there is no engine or the plugin has no
   * index.
   */
  public final int switchRequestCode(WebViewPlugin plugin, byte requestCode)
  {
    int switchedCode = -1;
    if (this.mWebViewPluginEngine != null)
    {
      int pluginIndex = WebViewPluginEngine.getPluginIndex(plugin);
      // switchedCode still holds -1 here, so this compares the index against the engine's
      // not-found value.
      if (pluginIndex == switchedCode)
      {
        if (QLog.isColorLevel())
          QLog.d("QzoneWebviewBaseController", 2, "switchRequestCode failed: pluginIndex=" + pluginIndex);
      }
      else
        // plugin index in the high byte, plugin's own request code in the low byte
        switchedCode = pluginIndex << 8 & 0xFF00 | requestCode & 0xFF;
    }
    return switchedCode;
  }

  public FrameLayout getWebViewParentView()
  {
    return this.mContentView;
  }

  public void onPageReload()
  {
  }

  public void onShareCallback(int retCode)
  {
    if (this.mQZoneJsBridgeActionDispatcher != null)
      this.mQZoneJsBridgeActionDispatcher.onShareCallback(retCode);
  }

  /**
   * True only for http or https URLs whose host is under one of the two fixed parent domains or
   * matches an entry of the configurable SID allow list; these are the hosts that get login
   * cookies.
   */
  public boolean isSidUrl(String url)
  {
    boolean isSid = false;
    if (!TextUtils.isEmpty(url))
    {
      Uri uri = Uri.parse(url);
      String host = uri.getHost();
      String scheme = uri.getScheme();
      if (("http".equals(scheme)) || ("https".equals(scheme)))
      {
        if ((!TextUtils.isEmpty(host)) && ((host.equals("qq.com")) || (host.endsWith(".qq.com"))
            || (host.equals("qzone.com")) || (host.endsWith(".qzone.com"))))
        {
          isSid = true;
        }
        else
        {
          String allowHostsConfig = QzoneApi.getStringConfig("QZoneSetting", "SidCookieAllowHostsList", "share.weiyun.com,h5.weiyun.com,www.weiyun.com,m.qzone.com,y.qq.com,qzs.qq.com,data.music.qq.com");
          if (!TextUtils.isEmpty(allowHostsConfig))
          {
            String[] allowHosts = null;
            try
            {
              allowHosts = allowHostsConfig.split(",");
            }
            catch (PatternSyntaxException e)
            {
            }
            if (allowHosts != null)
            {
              for (int i = 0; i < allowHosts.length; i++)
              {
                // Returns on the first matching entry; if none matches, the last comparison's
                // false is kept.
                isSid = hostMatches(host, allowHosts[i]);
                if (isSid)
                  return isSid;
              }
            }
          }
        }
      }
    }
    return isSid;
  }

  /**
   * Requests a ticket refresh without forcing first; on success the sid, skey, uin and p_uin
   * cookies are written for the URL's host, and on failure one forced refresh is tried.
   */
  public void setSidInCookie(final String url)
  {
    if ((this.mActivity != null) && (isSidUrl(url)))
      QzoneApi.refreshSkey(this.mActivity.getUin(), false, new IRefreshTicketsCallback.Stub()
      {
        public void onFinished(boolean succeeded, String errorMessage, String account, long uin, Ticket ticket, boolean needKillAll)
          throws RemoteException
        {
          // A ticket only counts if it carries a non-empty skey; anything else falls through to
          // the forced retry.
          if ((succeeded) && (ticket != null) && (!TextUtils.isEmpty(ticket.getSkey())))
          {
            QZLog.d("setSkeyInCookie", "skey=" + WebUtil.maskKey(ticket.getSkey(), 2));
            // Each cookie value ends in ";" because addCookie appends its domain and path
            // attributes directly after it.
            String sidCookie = "sid=" + ticket.getSid() + ";";
            String skeyCookie = "skey=" + ticket.getSkey() + ";";
            String uinCookie = "uin=o" + QzoneWebviewBaseController.this.mActivity.getUin() + ";";
            String pUinCookie = "p_uin=o" + QzoneWebviewBaseController.this.mActivity.getUin() + ";";
            QzoneWebviewBaseController.this.addCookie(url, ticket.getPskey(), sidCookie, skeyCookie, uinCookie, pUinCookie);
          }
          else
          {
            // When the refresh result asks for it, the activity's killAll runs before the retry is
            // issued.
            if (needKillAll)
              QzoneWebviewBaseController.this.mActivity.killAll();
            // retry with a forced refresh
            QzoneApi.refreshSkey(QzoneWebviewBaseController.this.mActivity.getUin(), true, new IRefreshTicketsCallback.Stub()
            {
              public void onFinished(boolean retrySucceeded, String retryErrorMessage, String retryAccount, long retryUin, Ticket retryTicket, boolean retryNeedKillAll)
              {
                if (retryNeedKillAll)
                  QzoneWebviewBaseController.this.mActivity.killAll();
                if (retrySucceeded)
                {
                  QZLog.d("setSkeyInCookie", "skey=" + WebUtil.maskKey(retryTicket.getSkey(), 2));
                  String sidCookie = "sid=" + retryTicket.getSid() + ";";
                  String skeyCookie = "skey=" + retryTicket.getSkey() + ";";
                  // The retry builds the uin cookies from the uin in the callback, while the first
                  // attempt uses the activity's uin.
                  String uinCookie = "uin=o" + retryUin + ";";
                  String pUinCookie = "p_uin=o" + retryUin + ";";
                  QzoneWebviewBaseController.this.addCookie(url, retryTicket.getPskey(), sidCookie, skeyCookie, uinCookie, pUinCookie);
                }
              }
            });
          }
        }
      });
  }

  private void addCookie(String url, Bundle pskeys, String... cookies)
  {
    Uri uri = Uri.parse(url);
    String host = uri.getHost();
    if (!TextUtils.isEmpty(host))
    {
      String lowerHost = host.toLowerCase();
      CookieManager cookieManager = CookieManager.getInstance();
      String domain = "domain=";
      cookieManager.setAcceptCookie(true);
      // Under the first parent domain, cookies are scoped to the whole parent domain; the p_skey
      // cookie is set only when the host is also under its sub-domain branch.
      if ((lowerHost.equals("qq.com")) || (lowerHost.endsWith(".qq.com")))
      {
        domain = domain + "qq.com;path=/;";
        if ((lowerHost.equals("qzone.qq.com")) || (lowerHost.endsWith(".qzone.qq.com")))
          cookieManager.setCookie(uri.getScheme() + "://" + "qzone.qq.com", "p_skey=" + pskeys.getString("qzone.qq.com") + ";domain=qzone.qq.com;path=/;");
      }
      else if ((lowerHost.equals("qzone.com")) || (lowerHost.endsWith(".qzone.com")))
      {
        domain = domain + "qzone.com;path=/;";
        // Under the second parent domain the p_skey cookie is always set, using the bundle entry
        // for that domain.
        cookieManager.setCookie(uri.getScheme() + "://" + "qzone.com", "p_skey=" + pskeys.getString("qzone.com") + ";domain=qzone.com;path=/;");
      }
      else
      {
        String allowHostsConfig = QzoneApi.getStringConfig("QZoneSetting", "SidCookieAllowHostsList", "share.weiyun.com,h5.weiyun.com,www.weiyun.com,m.qzone.com,y.qq.com,qzs.qq.com,data.music.qq.com");
        if (!TextUtils.isEmpty(allowHostsConfig))
        {
          String[] allowHosts = null;
          try
          {
            allowHosts = allowHostsConfig.split(",");
          }
          catch (PatternSyntaxException e)
          {
          }
          if (allowHosts != null)
          {
            for (int i = 0; i < allowHosts.length; i++)
            {
              if (hostMatches(lowerHost, allowHosts[i]))
              {
                // A host on the SID allow list gets cookies scoped to exactly itself. When no
                // entry matches, domain stays the bare "domain=" prefix and the cookies are still
                // written with it.
                domain = "domain=" + lowerHost + ";path=/;";
                break;
              }
            }
          }
        }
      }
      if ((!TextUtils.isEmpty(domain)) && (cookies != null))
      {
        for (int i = 0; i < cookies.length; i++)
        {
          String cookie = cookies[i];
          cookieManager.setCookie(uri.getScheme() + "://" + uri.getHost(), cookie + domain);
        }
      }
      // Flushes the cookie store to persistent storage after the writes.
      CookieSyncManager.getInstance().sync();
    }
  }

  public void initUI()
  {
  }

  protected abstract int computeUsableHeight(View view);

  /**
   * A height drop larger than a quarter of the root height resizes the frame to the usable height;
   * smaller drops restore full height. With root 1920 and usable 1000 the difference 920 exceeds
   * 480, so height becomes 1000; with usable 1800 the difference is 120 and height stays 1920.
   */
  protected void possiblyResizeChildOfContent()
  {
    int usableHeight = computeUsableHeight(this.mChildOfContent);
    if (usableHeight != this.usableHeightPrevious)
    {
      int rootHeight = this.mChildOfContent.getRootView().getHeight();
      int heightDifference = rootHeight - usableHeight;
      // a difference above a quarter of the screen means the soft keyboard is shown
      if (heightDifference > rootHeight / 4)
        this.frameLayoutParams.height = (rootHeight - heightDifference);
      else
        this.frameLayoutParams.height = rootHeight;
      // Asks the parent for a new layout so the changed height in frameLayoutParams is applied.
      this.mChildOfContent.getParent().requestLayout();
      this.usableHeightPrevious = usableHeight;
    }
  }

  public View getContentView()
  {
    return this.mContentView;
  }

  public QZoneJsBridgeActionDispatcher getJsbridgeDispather()
  {
    return this.mQZoneJsBridgeActionDispatcher;
  }

  /**
   * Each call returns a new callback bound to the current dispatcher; if the dispatcher is
   * replaced later, earlier callbacks still target the old one.
   */
  public ShareToWXCallback getShareToWXCallback()
  {
    return new ShareToWXCallback(this.mQZoneJsBridgeActionDispatcher);
  }

  public boolean getHasInjectDataByM1()
  {
    return this.mHasInjectDataByM1;
  }

  public void setHasInjectDataByM1(boolean hasInjectDataByM1)
  {
    this.mHasInjectDataByM1 = hasInjectDataByM1;
  }

  public boolean isLocalPurify()
  {
    return this.isLocalPurify;
  }

  public void setLocalPurify(boolean isLocalPurify)
  {
    this.isLocalPurify = isLocalPurify;
  }

  protected abstract void initWebChromeClient();

  protected abstract void initWebviewClient();

  public boolean getIsSpecialWebviewBack()
  {
    return this.isSpecialWebviewBack;
  }

  public String getmCurrentUrl()
  {
    return this.mCurrentUrl;
  }

  public boolean getHasJsbridgeJs()
  {
    return this.mHasJsbridgeJs;
  }

  public boolean ismIsNormal()
  {
    return this.mIsNormal;
  }

  public boolean getIsSnapShotToShare()
  {
    return this.isSnapShotToShare;
  }

  /**
   * Destroys and drops the offline plugin at most once, then releases DataApiPluginEx's static
   * resources, which affects every controller sharing them.
   */
  public void onDestory()
  {
    if (this.mOfflinePlugin != null)
    {
      this.mOfflinePlugin.onDestroy();
      this.mOfflinePlugin = null;
    }
    DataApiPluginEx.releaseGlobalResource();
  }

  /**
   * Returns the file's bytes and loads them as HTML, with the URL as base, only when their SHA-1
   * hex equals the eTag stored for the URL's authority plus path. On a mismatch the file is
   * deleted and null returned; a missing file also yields null.
   */
  public byte[] loadCache(File file, String url)
  {
    SharedPreferences preferences = Qzone.getContext().getSharedPreferences("eTag", 0);
    FileInputStream stream = null;
    byte[] bytes = null;
    try
    {
      stream = new FileInputStream(file);
      bytes = new byte[stream.available()];
      stream.read(bytes);
      Uri uri = Uri.parse(url);
      // A URL with no stored eTag reads as the empty default, which a SHA-1 hex string never
      // equals, so the cached file is deleted.
      String eTag = preferences.getString("eTag_" + uri.getAuthority() + uri.getPath(), "");
      // the cached file is used only if its SHA1 matches the stored eTag
      if (SHA1Util.sha1Hex(bytes).equals(eTag))
      {
        if (this.mWebView != null)
        {
          String html = EncodingUtils.getString(bytes, "UTF-8");
          this.mWebView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
        }
      }
      else
      {
        file.delete();
        bytes = null;
      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return bytes;
  }

  public boolean needAnimatorWhenLoad()
  {
    return true;
  }

  public String getLastLoadedUrl()
  {
    return "";
  }

  /**
   * Shows JS dialogs with the app's own UI and also treats JS prompt and console messages as
   * bridge channels before falling back to the base client.
   */
  class QzoneWebChromeClient extends CustomWebChromeClient
  {
    public QzoneWebChromeClient(WebViewPluginEngine engine)
    {
      super(engine);
    }

    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
    {
      // The alert is not cancelable, so the page's JS stays blocked until OK confirms the result;
      // nothing is shown while the activity is finishing.
      if ((QzoneWebviewBaseController.this.mActivity != null) && (!QzoneWebviewBaseController.this.mActivity.isFinishing()))
      {
        QzoneAlertDialog.Builder builder = new QzoneAlertDialog.Builder(QzoneWebviewBaseController.this.mActivity);
        builder.setTitle("通知").setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            result.confirm();
          }
        });
        builder.setCancelable(false);
        builder.create().show();
      }
      return true;
    }

    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
    {
      if ((QzoneWebviewBaseController.this.mActivity != null) && (!QzoneWebviewBaseController.this.mActivity.isFinishing()))
        QzoneWebviewBaseController.this.mActivity.showAlertDialog(message, result);
      return true;
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
    {
      boolean handled;
      // A prompt whose default value the dispatcher parses as a bridge URL is confirmed at once
      // and consumed; other prompts go to the plugin-aware base client.
      if ((QzoneWebviewBaseController.this.mQZoneJsBridgeActionDispatcher != null) && (QzoneWebviewBaseController.this.mQZoneJsBridgeActionDispatcher.parseUrl(defaultValue)))
      {
        result.confirm();
        LogUtil.d("QQJSSDK.onJsPrompt.old", " by onJsPrompt : " + defaultValue);
        handled = true;
      }
      else
      {
        handled = super.onJsPrompt(view, url, message, defaultValue, result);
      }
      return handled;
    }

    @SuppressLint({"NewApi"})
    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback)
    {
      QzoneWebviewBaseController.this.mActivity.onShowCustomView(view, requestedOrientation, callback);
    }

    @SuppressLint({"NewApi"})
    public void onHideCustomView()
    {
      QzoneWebviewBaseController.this.mActivity.onHideCustomView();
    }

    @SuppressLint({"NewApi"})
    public View getVideoLoadingProgressView()
    {
      // Falls back to an empty plain View when the base client supplies no progress view.
      View progressView = super.getVideoLoadingProgressView();
      if (progressView == null)
        progressView = getCustomVideoLoadingProgressView();
      return progressView;
    }

    private View getCustomVideoLoadingProgressView()
    {
      return new View(QzoneWebviewBaseController.this.mActivity.getApplicationContext());
    }

    /**
     * All three chooser overloads hand only the callback to the activity; accept type and capture
     * hints are dropped.
     */
    public void openFileChooser(ValueCallback<Uri> callback)
    {
      QZLog.d("ShowOnDevice", "openFileChooser. " + callback);
      QzoneWebviewBaseController.this.mActivity.openFileChooser(callback);
    }

    public void openFileChooser(ValueCallback<Uri> callback, String acceptType)
    {
      QzoneWebviewBaseController.this.mActivity.openFileChooser(callback);
    }

    public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> callback, String acceptType, String capture)
    {
      QzoneWebviewBaseController.this.mActivity.openFileChooser(callback);
    }

    public void onConsoleMessage(String message, int lineNumber, String sourceId)
    {
    }

    @SuppressLint({"NewApi"})
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
      boolean handled;
      // Console messages the dispatcher parses as bridge URLs are consumed and not passed to the
      // base client's logging.
      if ((QzoneWebviewBaseController.this.mQZoneJsBridgeActionDispatcher != null) && (consoleMessage != null) && (QzoneWebviewBaseController.this.mQZoneJsBridgeActionDispatcher.parseUrl(consoleMessage.message())))
      {
        LogUtil.d("QQJSSDK.onConsoleMessage.old", " by onConsoleMessage : " + consoleMessage.message());
        handled = true;
      }
      else
      {
        handled = super.onConsoleMessage(consoleMessage);
      }
      return handled;
    }
  }

  /**
   * Defers to the plugin-aware base client for every URL.
   */
  class QzoneWebviewClient extends CustomWebViewClient
  {
    public QzoneWebviewClient(WebViewPluginEngine engine)
    {
      super(engine);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      return super.shouldOverrideUrlLoading(view, url);
    }
  }

  /**
   * Turns a share result code into the SHARE_RET_CODE values and forwards it to the dispatcher,
   * holding that dispatcher only weakly.
   */
  public static class ShareToWXCallback
    implements IWXShareCallback
  {
    /**
     * The weak reference keeps a pending share from keeping the dispatcher alive; if it has been
     * collected, the result is dropped.
     */
    private WeakReference<QZoneJsBridgeActionDispatcher> qjdispatcher;

    public ShareToWXCallback(QZoneJsBridgeActionDispatcher dispatcher)
    {
      this.qjdispatcher = new WeakReference<QZoneJsBridgeActionDispatcher>(dispatcher);
    }

    public void onResp(int errCode)
    {
      QZoneJsBridgeActionDispatcher dispatcher = this.qjdispatcher.get();
      if (dispatcher != null)
      {
        // Code 0 maps to success, -2 to cancel (-2000) and every other code to the generic error
        // (-1).
        if (errCode == 0)
          dispatcher.onShareCallback(SHARE_RET_CODE_SUCC);
        else if (errCode == -2)
          dispatcher.onShareCallback(SHARE_RET_CODE_ERROR_CANCEL);
        else
          dispatcher.onShareCallback(SHARE_RET_CODE_ERROR);
      }
    }
  }
}
