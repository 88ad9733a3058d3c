/*
 * Extends DataApiPlugin to answer extra JavaScript bridge calls from a web view: proxied HTTP
 * requests, share-redirect hint dialogs, ticket refresh, and paged reading of a report log file.
 * handleJsRequest dispatches on the method name, parses args[0] as JSON and replies through callJs
 * with a code/msg/data object, then always passes the call to the superclass as well. Log reading
 * needs a call order: openLog opens a static reader shared by all instances, readLines continues
 * from where the last call stopped, and closeLog or releaseGlobalResource closes it. Proxied
 * requests are encoded, sent asynchronously, and every outcome funnels through one lazily created
 * IWnsCallback.
 */
package com.jalnovik.module.browser.plugin;

import android.app.Activity;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jalnovik.app.QzoneApi;
import com.jalnovik.app.internal.Ticket;
import com.jalnovik.component.appdownload.IRefreshTicketsCallback;
import com.jalnovik.module.browser.ui.QzoneCustomWebview;
import com.jalnovik.module.browser.ui.QzoneNormalWebActivty;
import com.jalnovik.module.browser.ui.QzoneWebBaseActivity;
import com.jalnovik.proxy.browser.util.HttpRequestPackage;
import com.jalnovik.utils.log.QZLog;
import com.tencent.mobileqq.webviewplugin.plugins.DataApiPlugin;
import com.tencent.wns.debug.WnsTracer;
import com.tencent.wns.util.WupTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import wns_proxy.EnumHttpMethod;
import wns_proxy.HttpReq;
import wns_proxy.HttpRsp;

public class DataApiPluginEx extends DataApiPlugin {
	long timestamp;
	
	/**
	 * Created on first use by getWnsDataCallback, then reused for every httpProxy request of this
	 * instance.
	 */
	private IWnsCallback mWnsDataCallback=null;
	
	/**
	 * Static, so one reader and its read position are shared by every instance until closeLog or
	 * releaseGlobalResource closes it.
	 */
	public static BufferedReader reader;
	
	private  interface IWnsCallback { 
		void onResult(String callback,boolean transferSuccess,int code,HttpRsp data);
	}
	
	private IWnsCallback getWnsDataCallback()
	{
		if (mWnsDataCallback==null) {
			mWnsDataCallback=new IWnsCallback() {
				
				@Override
				public void onResult(String callback, boolean transferSuccess,int code,
						HttpRsp data) {
					// Success always gives code 0 whatever the transfer code, failure passes the
					// code through, and a null response becomes an empty data string.
					JSONObject result=getResult(transferSuccess?0:code, "", data==null?"":data.body);
					callJs(callback, result);
				}
			};
		}
		return mWnsDataCallback;
	}
	
	/**
	 * If a put fails, the partly filled object is still returned rather than null.
	 */
	protected JSONObject getResult(int code, String msg, String data) {
		JSONObject result = new JSONObject();
		try {
			try {
				result.put("code", code);
				result.put("msg", msg);
				result.put("data", data);
			} catch (Exception e) {e.printStackTrace();}
		} catch (Throwable t) {
		}
		return result;
	}
	
	/**
	 * Malformed JSON in args[0] ends a branch silently, with no reply to JavaScript; every path
	 * still falls through to the superclass call.
	 */
	@Override
	protected boolean handleJsRequest(String url, String host, String method,
			String... args) {
		// 请求域名下面的httpAPI
		if ("httpProxy".equals(method)) {
			try {
				JSONObject objHttp = new JSONObject(args[0]);
				String callback = objHttp.optString("callback");
				// User agent is null when the runtime has no web view.
				commonWNSDataChannel(this.mRuntime.getWebView()!=null?this.mRuntime.getWebView().getSettings().getUserAgentString(): null, objHttp,
						callback, getWnsDataCallback());
			} catch (JSONException e) {}
		} 
		else if("urlShareRedirect".equals(method))
		{
			try {
				JSONObject result = new JSONObject(args[0]);


				// The status is set on every urlShareRedirect call, before and regardless of the
				// code check.
				if (this.mRuntime.getWebView() instanceof QzoneCustomWebview) {
					((QzoneCustomWebview) this.mRuntime.getWebView()).mDefendCheatDialogShowStatus =QzoneCustomWebview.DEFEND_CHEAT_DIALOG_NEED_SHOW;
				}
				
				if (result.has("code")) {
					int code = result.optInt("code");
					// Only code 2 shows the dialog; delay defaults to 0 and duration to 5000 when
					// absent.
					if (code == 2) {
						int delay = result.optInt("delay", 0);
						int duration = result.optInt("duration", 5000);
						if (this.mRuntime.getWebView() instanceof QzoneCustomWebview) {
							((QzoneCustomWebview) this.mRuntime.getWebView()).showSafeHintDialog(delay, duration);
						}

					}
				}
			
				
			} catch (JSONException e) {}
		}
		else if("refreshSkey".equals(method))
		{
			try {
				JSONObject result = new JSONObject(args[0]);
				final String callback = result.optString("callback");
				final Activity activity=this.mRuntime.getActivity();
				// The refresh runs only inside QzoneNormalWebActivty; elsewhere JavaScript gets no
				// reply.
				if (activity instanceof QzoneNormalWebActivty) {
					((QzoneWebBaseActivity)activity)
							.refreshSkey(new IRefreshTicketsCallback() {
								
								@Override
								public void onFinished(
										boolean success, String msg,
										String account, long uin,
										Ticket newTicket,
										boolean isBackToLoginActivity)
										throws RemoteException {
									JSONObject callData=new JSONObject();
									// Reply code is 0 on success and 1 on failure, with an empty
									// data object.
									JSONObject callResult = getResult(success?0:1, "", callData);
									callJs(callback, callResult);
								}

								@Override
								public IBinder asBinder() {
									return null;
								}
							});
				}
				
				
			} catch (JSONException e) {}
		}
		else if ("openLog".equals(method)) 
		{
			try {
				JSONObject openLog = new JSONObject(args[0]);
				String callback = openLog.optString("callback");
				
				boolean isOpenLog=false;
				// The second argument is 60*60*24*1000 = 86,400,000 ms, one day.
				File log = WnsTracer.prepareReportLogFileByTime(System.currentTimeMillis(), 60 * 60 * 24 * 1000L);
				try {
					if (log.exists()) {
						// Closing the earlier reader first keeps a repeated openLog from leaving
						// the previous file handle open.
						closeReader(reader);

						reader = new BufferedReader(new FileReader(log));
						isOpenLog=true;
					} else {
						QZLog.e("ReadLog", "openlog , file is not exists");
					}
				} catch (IOException e) {
					isOpenLog=false;
				}
				
				JSONObject data=new JSONObject();
				// Code 0 means the reader is open; 1 means the file was missing or could not be
				// opened.
				int isOpenLogInt=isOpenLog?0:1;
				JSONObject result=getResult(isOpenLogInt, "", data);
				callJs(callback, result);
				
				
			} catch (JSONException e) {
			}
		}
		else if ("closeLog".equals(method)) 
		{
			// The reader is closed before args are parsed, so it is released even when the JSON is
			// malformed; the reply code is always 0.
			closeReader(reader);
			reader = null;
			
			try {
				JSONObject closeLog = new JSONObject(args[0]);
				String callback = closeLog.optString("callback");
				JSONObject data=new JSONObject();
				JSONObject result=getResult(0, "", data);
				callJs(callback, result);
				
			} catch (Exception e) {
			}
		}
		
		else if ("readLines".equals(method)) 
		{
			try {
				JSONObject readLines = new JSONObject(args[0]);
				String callback = readLines.optString("callback");
				if (reader != null) {
					StringBuilder builder = new StringBuilder();
					int readLineNum=readLines.optInt("lineNumber");
					String filterStr=readLines.optString("filter");
					String returnStr = null;
					Pattern pattern=null;
					
					// An invalid regular expression falls back to a literal match, e.g. filter
					// "a(" matches the text a( verbatim.
					if (!TextUtils.isEmpty(filterStr)) {
						try {
							 pattern = Pattern.compile(filterStr);
						}catch(Exception e)
						{
							 pattern = Pattern.compile(Pattern.quote(filterStr));
						}
						
					}
					
					int realReadLineNum = 0;
					// Stops after lineNumber counted lines or at end of file; with a filter only
					// matching lines count and the others are read and dropped. Example:
					// lineNumber 2, filter "err", lines "ok", "err1", "x", "err2" gives
					// "err1\nerr2\n".
					while (readLineNum > realReadLineNum) {
						returnStr = reader.readLine();
						if (returnStr == null) {
							break;
						}
						
						// 有过滤条件时只统计匹配的行
						if (pattern!=null) {
							Matcher matcher=pattern.matcher(returnStr);
							if (matcher.find()) {
								realReadLineNum++;
								builder.append(returnStr).append("\n");
							}
							continue;
						}
						realReadLineNum++;
						builder.append(returnStr).append("\n");

						
					}
					JSONObject callData=new JSONObject();
					
					// This branch means end of file was reached with nothing collected, giving "";
					// an otherwise empty builder (lineNumber 0 or less) gives "\n", so JavaScript
					// can tell the end of the log from an empty page.
					if (realReadLineNum < readLineNum && TextUtils.isEmpty(returnStr) && builder.length() <= 0) {
						callData.put("logStr", "");
					}
					else if (builder.length() <= 0) {
						callData.put("logStr", "\n");
					} else {
						callData.put("logStr", builder.toString());
					}
					
					callJs(callback, getResult(callData));
				}
				else
				{
					// Without an open reader the reply is an empty log string.
					JSONObject callData=new JSONObject();
					callData.put("logStr", "");
					callJs(callback, getResult(callData));
				}
				
			} catch (JSONException e) {
			}catch (IOException e) {
			}
		} 
		return super.handleJsRequest(url, host, method, args);
	}

	
	/**
	 * Null is a no-op and close failures are only logged, so callers may call this
	 * unconditionally.
	 */
	static void closeReader(Reader reader){
        if(reader != null){
            try {
            	reader.close();
				} catch (Exception e) {
					QZLog.e("ReadLog", "closeReader failed", e);
				}
        }
    }
	
	
	// 释放资源
	public static void releaseGlobalResource() {
		// Clears the shared reader for all instances, like closeLog but without a JavaScript
		// reply.
		closeReader(reader);
		reader = null;
	}
	
	private void commonWNSDataChannel(String userAgent,
			JSONObject urljson, final String jsCallback,final IWnsCallback callback) {
		// A null JSON object, or a uri without a final path segment, fails with code 2680 and
		// sends nothing.
		if (urljson == null) {
			callback.onResult(jsCallback, false, 2680, null);
			return;
		}
		String name=null;
		try {
			String uri=urljson.getString("uri");
			 if (uri!=null&&uri.length()>0) {
				String path=URI.create(uri).getPath();
				name=path.substring(path.lastIndexOf("/")+1,path.length());
			}
		} catch (Exception e) {
		}
		if (name == null || name.length() == 0) {
			callback.onResult(jsCallback, false, 2680, null);
			return;
		}
		// Dots become underscores, so the example above is sent as command
		// "httpproxy.get_user_info".
		String opName = name.replaceAll("\\.", "_");
		HttpRequestPackage p = new HttpRequestPackage(userAgent, urljson);
		// The method string from the package is prefixed with "e" to look up its EnumHttpMethod
		// constant.
		HttpReq r = new HttpReq(EnumHttpMethod.convert("e"+p.getMethod()).value(), p.getHeaderString(), p.getBodyString(), p.getHost());
		byte[] packet = WupTool.encodeWup(r);
		String commandName = "httpproxy." + opName;
		QzoneApi.RequestArgs requestArgs = new QzoneApi.RequestArgs(QzoneApi.getUin(),
				packet, commandName, false, 0, 0,
				System.currentTimeMillis(), 1000 * 60, false);
		QzoneApi.sendRequest(requestArgs, new QzoneApi.TransferCallback() {

			@Override
			public void onTransferFailed(int errCode, String failMessage){
				callback.onResult(jsCallback, false, errCode, null);
				QZLog.d(TAG, "webview getDataByWNS on onTransferFailed resultCode="
						+ errCode + "; failMessage=" + failMessage);
			}

			@Override
			public void onTransferSuccess(QzoneApi.ResponseArgs responseArgs,
					int resultCode) {
				HttpRsp responseBody = null;
				try {
					responseBody =  WupTool.decodeWup(HttpRsp.class, responseArgs.data);
				} catch (Exception e) {
				}
				// A response that cannot be decoded into HttpRsp is reported as a failure with
				// code 2690 even though the transfer succeeded.
				if (responseBody != null) {
					callback.onResult(jsCallback, true, resultCode, responseBody);
					QZLog.d(TAG,"webview getDataByWNS on transferSuccess"+ "resultCode=" + resultCode);
				} else {
					callback.onResult(jsCallback, false, 2690, responseBody);
					QZLog.d(TAG,"webview getDataByWNS on transferFail" + "Code=" + resultCode);
				}
				
			}
		});

	}
}
