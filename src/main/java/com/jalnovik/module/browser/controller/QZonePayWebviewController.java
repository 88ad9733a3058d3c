/*
 * Sets up and drives a WebView inside the hosting QzoneWebBaseActivity, on top of
 * QzoneWebviewBaseController. initWebView creates the view, an OfflinePlugin and a
 * WebViewPluginEngine, then installs the clients built here and turns off zoom, scrollbars and the
 * background. loadData posts a delayed load that either serves offline content, loads the URL
 * directly, or, for URLs carrying _proxy, first shows a cached text file named from the URL and
 * then requests the data through the browser proxy service. The WebViewClient uses the same
 * cache-file naming when a load fails. onDestory tears down the JS bridge dispatcher, the plugin
 * engine and the WebView before calling the base class.
 */
package com.jalnovik.module.browser.controller;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qzone.R;
import com.jalnovik.app.WebviewConfig;
import com.jalnovik.component.preference.QzoneConfig;
import com.jalnovik.module.browser.business.QzoneBrowserApi;
import com.jalnovik.module.browser.ui.QzoneCustomWebview;
import com.jalnovik.module.browser.ui.QzoneWebBaseActivity;
import com.jalnovik.proxy.browser.QzoneAuthorizeConfig;
import com.jalnovik.proxy.browser.QzoneBrowserProxy;
import com.jalnovik.proxy.browser.WebUtil;
import com.jalnovik.utils.Reflection;
import com.jalnovik.utils.log.QZLog;
import com.tencent.component.biz.webviewplugin.OfflinePlugin;
import com.tencent.component.utils.handler.BaseHandler;
import com.tencent.mobileqq.webviewplugin.AuthorizeConfig;
import com.tencent.mobileqq.webviewplugin.CustomWebViewClient;
import com.tencent.mobileqq.webviewplugin.DefaultPluginRuntime;
import com.tencent.mobileqq.webviewplugin.WebViewPluginConfig;
import com.tencent.mobileqq.webviewplugin.WebViewPluginEngine;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.upload.common.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class QZonePayWebviewController extends QzoneWebviewBaseController {
	private static final String TAG = "QZonePayWebviewController";
	/**
	 * Overwritten by every non-offline load in loadData, so it holds the last URL parsed there.
	 */
	private Uri mUri = null;
	private WeakReference<QzoneWebBaseActivity> aReference;
	public QZonePayWebviewController(QzoneWebBaseActivity activity, Bundle bundle) {
		super(activity, bundle);
		aReference = new WeakReference<QzoneWebBaseActivity>(activity);
		
		mIsNormal = false;
	}
	
	
	
	@Override
	protected void initWebviewClient() {
		 // The client is bound to mWebViewPluginEngine, so this must run after the engine exists,
		 // as it does in initWebView.
		 mWebViewClient = new CustomWebViewClient(mWebViewPluginEngine){
			@Override
			public void onReceivedError(WebView webView, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(webView, errorCode, description, failingUrl);
				boolean success = false;
				 Uri uri = Uri.parse(failingUrl);
				 if(uri != null){
					 String urlHead = uri.getAuthority() + uri.getPath();
					 String proxy = uri.getQueryParameter("_proxyByURL");
					 String md5 = "";
					 if( !TextUtils.isEmpty(proxy) && "true".equals(proxy)){
						 String queryString = uri.getQuery();
						 md5 = StringUtils.a(urlHead + queryString);
					 }else{
						 md5 = StringUtils.a(urlHead);
					 }
					 File file = new File(path + md5 + ".txt");
					if (file.exists()) {
						success = loadCache(file, failingUrl) != null;
					}
				}
				 
				// The error page is shown only for a host lookup failure with no usable cache;
				// other errors leave the page as it failed.
				if(errorCode == ERROR_HOST_LOOKUP && !success){ 
					mActivity.setmbShowErrorPage(true);
					mWebView.loadUrl(mErrorPage);
				}
				
				// Replacing null keeps the substring below from throwing, and the logged URL is
				// cut to at most 256 characters.
				if (failingUrl == null) {
					failingUrl = "unknown";
				}
				WebviewConfig.setReceivedError(true);
				QZLog.i(TAG, "WebView received Error url:"
						+ failingUrl.substring(0,
								Math.min(failingUrl.length(), 256)) + " "
						+ description);
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				 // Any exception from the sid cookie or JS setup is caught and logged, so the page
				 // load carries on.
				 try{
					 super.onPageStarted(webView, url, favicon);
				 	if (isSidUrl(url)) {
					   setSidInCookie(url);
					 }
				 	if(url.startsWith("http://") || url.startsWith("https://")){
			    		if(mWebView!=null){			    		
				    		setJsEnableWhenOverride(url);
			    		}
			    	}
				 	QZLog.d(TAG, "onPageStarted: "+System.currentTimeMillis());
				 }catch(Exception e){
					 QZLog.e(TAG,"onPageStart",e);
				 }
			}

			@Override
			public void onPageFinished(WebView webview, String url) {
				super.onPageFinished(webview, url);
				QZLog.d(TAG, "onPageFinished: "+System.currentTimeMillis());
				hideLoading();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				QZLog.d("WebView", "load url:"+url.substring(0, Math.min(url.length(), 256)));
				// Pending JS bridge actions are released on every navigation that is not a
				// javascript or jsbridge URL.
				if(!url.startsWith("javascript") && !url.startsWith("jsbridge")){
					try {
						mQZoneJsBridgeActionDispatcher.releasActions();
					} catch (Exception e) {
						QZLog.e(TAG,"actions release error.");
					}
				}
				boolean handled = false;
				if(url.startsWith("http://") || url.startsWith("https://")){
		    		if(mWebView!=null){
		    			mWebView.getView();
		    			WebView.HitTestResult result = mWebView.getHitTestResult();
		    			// For an http or https URL with a live WebView this condition always
		    			// holds, because such a URL cannot start with javascript or jsbridge. The
		    			// method returns false and the WebView loads the URL itself.
		    			if(result==null || result.getType()==WebView.HitTestResult.UNKNOWN_TYPE
		    					|| !url.startsWith("javascript") && !url.startsWith("jsbridge")){
		    				return handled;
		    			}
		    		}
		    	}
				// The order of checks is: app schemes first, then offline URLs served
				// asynchronously, then the plugin engine's default handling.
				if (handleScheme(url)) {
		    		handled = true;
				} else if (enableOffline && mOfflinePlugin != null && mOfflinePlugin.isOfflineUrl(url)) {
					mOfflinePlugin.asynLoadUrl(url);
					handled = true;
				} else {
		    		handled = super.shouldOverrideUrlLoading(webview, url);
		    	}
				return handled;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
				// An offline response takes priority; a null response falls through to the default
				// interception.
				if(enableOffline && mOfflinePlugin != null){
	    			 WebResourceResponse response = mOfflinePlugin.shouldInterceptRequest(url);
	    			 if(response != null){
	    				 return response;
	    			 }
	    		 }
				return super.shouldInterceptRequest(webview, url);
			}
		};
	}

	
	@Override
	protected void initWebChromeClient() {
		 // The empty onReceivedTitle means page titles are not acted on by this controller.
		 mChromeClient = new QzoneWebChromeClient(mWebViewPluginEngine){

				@Override
				public void onReceivedTitle(WebView view, String title) {
				}

			 };
	}
	
	
	/**
	 * Returns the height of the view's visible display frame.
	 * 
	 * @param view
	 * @return		view's visible frame height
	 */
	@Override
	protected int computeUsableHeight(View view) {
		// For example, a frame with top 50 and bottom 1200 gives 1150.
		Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}
	
	

	@Override
	public void setContentView(int id) {
		mActivity.setContentView(id);
		// The given layout must contain FrameLayoutwebview, or mContentView is null.
		mContentView = (FrameLayout) findViewById(R.id.FrameLayoutwebview);
	}
	@Override
	public void setContentView(boolean isGameCenter) {
		// isGameCenter is ignored. requestWindowFeature has to come before setContentView, which
		// Android requires.
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	    mActivity.setContentView(R.layout.qz_activity_webview_paywebview);
	    mContentView = (FrameLayout) findViewById(R.id.FrameLayoutwebview);
	}
	
	@Override
	public QzoneCustomWebview initWebView() {
		//初始化WebView属性
		mWebView = new QzoneCustomWebview(mActivity);
		// The order matters: the offline plugin needs the WebView, and the plugin engine must
		// exist before initWebviewClient builds the client around it.
		mOfflinePlugin = new OfflinePlugin(mActivity, mWebView);
		// Offline loading is on unless the config value is 0; a missing setting falls back to 1.
		enableOffline = QzoneConfig.getInstance().getConfig("QZoneSetting", "GamebarWebviewOffline",1)!=0;
		mOfflinePlugin.setWebView(mWebView);
		WebUtil.removeUnsafeJsInterfaces(mWebView);
		mWebViewPluginEngine = new WebViewPluginEngine(WebViewPluginConfig.list,  new DefaultPluginRuntime(mWebView, mActivity));
		mWebViewPluginEngine.insertPlugin(pluginInfos);
		AuthorizeConfig.setClass(QzoneAuthorizeConfig.class);
		
		initWebviewClient();
		initWebChromeClient();
		mWebView.setWebViewClient(mWebViewClient);
		if(mChromeClient!=null){
			mWebView.setWebChromeClient(mChromeClient);
		}
		WebSettings settings = initWeb();
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDisplayZoomControls(false);
		
		mWebView.getView().setOnTouchListener(this);	
		
		// A scale of 0 leaves the WebView at its default scale.
		mWebView.setInitialScale(0);
		
		mWebView.setHorizontalScrollBarEnabled(false);//设置不显示水平 滚动条
		mWebView.setVerticalScrollBarEnabled(false); //设置不显示垂直 滚动条
		// Both the colour and the background's alpha are zeroed, so the page draws over whatever
		// is behind the view.
		mWebView.setBackgroundColor(0);
		mWebView.getBackground().setAlpha(0);
		// On API 11 and above, a hardware-accelerated WebView is switched to a software layer.
		if (Build.VERSION.SDK_INT >= 11 && mWebView.isHardwareAccelerated()) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		return mWebView;
	}
	
	@Override
	public void initUI() {
		//添加布局变化监听器
		mChildOfContent = (View) mWebView.getParent();
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		      @Override
		      public void onGlobalLayout() {
		        possiblyResizeChildOfContent();
		      }
		});
		frameLayoutParams = (RelativeLayout.LayoutParams) mChildOfContent.getLayoutParams();
	}
	
	@Override
	public WebViewPluginEngine getQQjsSdkEngine() {
		return mWebViewPluginEngine;
	}
	@Override
	public void hideLoading() {
		
	}
	@Override
	public void setOfflineEnable(boolean isEnable) {
		this.enableOffline = isEnable;
		
	}
	/**
	 *  加载Webview 
	 */
	@Override
	public void loadData(final String url,final long delay) {
		// The runnable runs after delay milliseconds and checks mWebView at that time, because
		// onDestory may have cleared it in the meantime. The cookie is read only to log when none
		// is set.
		new BaseHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mWebView!=null){
					String cookie=CookieManager.getInstance().getCookie(url);
					if(cookie==null){
						QZLog.w(TAG,"SET COOKIE FAILED");
					}
					// Relies on mOfflinePlugin having been created by initWebView, since it is not
					// null-checked here.
					if (enableOffline && mOfflinePlugin.isOfflineUrl(url)) {
						mOfflinePlugin.asynLoadUrl(url);
					} else {
						mUri = Uri.parse(url);
			    		String proxy = "";
			    		String proxyByURL = "";
			    		if(mUri!=null){
			    			proxy = mUri.getQueryParameter("_proxy");
			    			proxyByURL = mUri.getQueryParameter("_proxyByURL");
			    		}
			    		// _proxy applies when it is "1" or "true". For example, ?_proxy=1 shows
			    		// the cached file if it exists and then always requests the page through
			    		// getWNSDataForRemote. Without _proxy, the URL is loaded directly.
			    		if (proxy!=null && ("1".equals(proxy) || "true".equals(proxy))) {
			    			String urlHead = mUri.getAuthority() + mUri.getPath();
			    			String md5 = "";
			    			// The query is part of the cache file name only when _proxyByURL is
			    			// exactly "true", matching the naming in onReceivedError.
			    			if(TextUtils.isEmpty(proxyByURL) || !"true".equals(proxyByURL)){
			    				md5 = StringUtils.a(urlHead);
			    			}else{
			    				String queryString = mUri.getQuery();
			    				md5 = StringUtils.a(urlHead+queryString);
			    			}
			    			File file = new File(path+md5+".txt");
			    			if(file.exists()){
			    				loadCache(file,url);
			    			}
			    			QzoneBrowserProxy.INSTANCE.getServiceInterface().getWNSDataForRemote(mWebView, url, null,false);
			    		}else{
			    			mWebView.loadUrl(url);
			    		}	
					}
				}
			}
		}, delay);
	}
	

	@Override
	public void loadhtml(final String html) {
		// Posted with no delay; the content is loaded as text/html in utf-8.
		new BaseHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mWebView!=null){
					mWebView.loadData(html, "text/html", "utf-8");
				}
			}
		});
	}
	
	@Override
	public void notifyWebview(boolean flag, String str1) {
	}
	@Override
	public void notifyVolumeChange(String str1, int i, boolean flag, int j, int k) {
		
	}
	
	/**
	 * 设置对外的一些接口
	 */
	@Override
	public void initJsBridge(QzoneCustomWebview view, String appId) {
		super.initJsBridge(view, appId);
		// The dispatcher is enabled only after the base class has set up the bridge.
		mQZoneJsBridgeActionDispatcher.setEnable(true);
	}
	
	@Override
	public void onDestory() {
		// A failure while releasing the dispatcher is logged, and teardown continues with the
		// engine and the view.
		try {
			mQZoneJsBridgeActionDispatcher.release();
			mQZoneJsBridgeActionDispatcher = null;
			QzoneBrowserApi.removeQusicListenerRef();
		} catch (Exception e) {
			QZLog.e(TAG, "selector is null, WebSocket can't close.");
		}
		if(mWebViewPluginEngine!=null){
	 		mWebViewPluginEngine.onDestroy();
	 	}
	 	// The callback looper is shut down before the view is stopped and destroyed.
	 	// clearCache(false) clears the in-memory cache and leaves disk files. mContentView and
	 	// mActivity are cleared only when a WebView existed.
	 	if (mWebView != null) {
            Reflection.shutdownWebViewCallbackProxyLooper(mWebView);
	 		mWebView.setVisibility(View.GONE);
	 		mWebView.stopLoading();
	 		mWebView.clearCache(false);
	 		mWebView.removeAllViews();
	 		if (Build.VERSION.SDK_INT > 7) {
	 			mWebView.freeMemory();
	 		}
	 		mWebView.getView().setOnTouchListener(null);
	 		mWebView.destroy();
	 		mWebView = null;
	 		mContentView.removeAllViews();
			mActivity = null;
	 		System.gc();
	 		QZLog.d("webview","gc already");
	 	}
	 	
		super.onDestory();
	}
}
