/*
 * Sends WnsRequest objects through the WNS client and turns each transfer result into a Response
 * that is delivered through the base Network. sendRequest validates a request, builds TransferArgs
 * that carry the request itself as the extra, and hands them to the client together with
 * transferCallback. The callback recovers the request, drops it if the logged-in uin has changed,
 * and passes it to handleTransferResult. That method branches first on the WNS code and then on
 * the business code, and it decodes, fails, retries, or parks the request in the invisible outbox
 * and starts a fast login. serviceCallback reacts to login results by resending the outbox or
 * posting a network event.
 */
package com.jalnovik.component.requestengine.network;

import QMF_PROTOCAL.QmfServerInfo;

import android.text.TextUtils;

import com.qq.jce.wup.UniAttribute;
import com.qq.taf.jce.JceStruct;
import com.qzone.proxy.feedcomponent.debug.TimePrinter;
import com.jalnovik.app.EventConstant;
import com.jalnovik.component.business.global.QZoneResult;
import com.jalnovik.component.business.global.QZoneServiceCallback;
import com.jalnovik.component.checkapp.CheckAppValid;
import com.jalnovik.component.protocol.global.QZoneCode;
import com.jalnovik.component.requestengine.outbox.InvisibleOutboxManager;
import com.jalnovik.component.requestengine.request.Request;
import com.jalnovik.component.requestengine.request.WnsRequest;
import com.jalnovik.component.requestengine.response.Response;
import com.jalnovik.component.requestengine.response.WnsResponse;
import com.jalnovik.component.serveripreporter.WebAppIpManager;
import com.jalnovik.component.wns.WnsClientInn;
import com.jalnovik.component.wns.login.LoginManager;
import com.jalnovik.component.wns.login.WnsLoginAgent;
import com.jalnovik.utils.log.QZLog;
import com.tencent.component.debug.extra.ExtraInfoRecoder;
import com.tencent.component.thread.SmartThreadPool;
import com.tencent.component.utils.event.EventCenter;
import com.tencent.component.utils.event.EventSource;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;

import dalvik.system.Zygote;

public class WNSNetwork extends Network {
    /**
     * Created lazily by getInstance under the class lock. The constructor is private, so
     * getInstance is the only way to obtain an instance from outside.
     */
    private static WNSNetwork sInstance;
    private static final String TAG = WNSNetwork.class.getSimpleName() + " :";

    /**
     * Receives every transfer started by sendRequest. args.getExtra() is the WnsRequest that
     * sendRequest stored there, so the two must stay paired.
     */
    private RemoteCallback.TransferCallback transferCallback = new RemoteCallback.TransferCallback() {
        {
            Zygote.class.getName();
        }

        @Override
        public void onTransferFinished(RemoteData.TransferArgs args, RemoteData.TransferResult result)
        {
            // Piece (TLV) results are handled on the callback thread, all others on the heavy pool
            if ((result != null) && (result.isTlv()))
                processResult(args, result);
            else
                SmartThreadPool.getHeavyThreadPool().submit(new Runnable()
                {
                    {
                        Zygote.class.getName();
                    }

                    @Override
                    public void run()
                    {
                        processResult(args, result);
                    }
                });
        }

        // Runs on whichever thread onTransferFinished chose. A missing request, a missing result,
        // or a requester uin that differs from the logged-in uin means the reply belongs to
        // another session, so the request is failed with -65 and not decoded. Otherwise finish()
        // is called before the result is interpreted.
        protected void processResult(RemoteData.TransferArgs args, RemoteData.TransferResult result)
        {
            WnsRequest request = (WnsRequest)args.getExtra();
            long currentUin = LoginManager.getInstance().getUin();
            if ((request != null) && (result != null))
                ExtraInfoRecoder.getInstance().addMessage(request.getRequestCmd() + " " + result.toString(), 3);

            if ((request == null) || (currentUin != request.getRequester()) || (result == null)) {
                QZLog.e(WNSNetwork.TAG, "currentUin not match requester,discard it!(currentUin:" + currentUin + ",request:" + request + ")");
                WNSNetwork.this.failRequest(request, -65, "");
            } else {
                request.finish();
                WNSNetwork.this.handleTransferResult(args, result, request);
            }
        }
    };

    /**
     * Handed to fastlogin by handleNotLoggedIn, so it receives the outcome of a login that was
     * started by a not-logged-in reply.
     */
    private QZoneServiceCallback serviceCallback = new QZoneServiceCallback()
    {
        {
            Zygote.class.getName();
        }

        @Override
        public void onResult(QZoneResult result)
        {
            switch (result.what)
            {
            // Every request parked in the invisible outbox, including those queued by
            // handleNotLoggedIn, is sent again.
            case 1000005:
                InvisibleOutboxManager.getInstance().resendAll();
                break;
            // There is no break here. Unless the return code is -56 or 523, control falls through
            // to the cases below and posts event 11 with code 524. For example, return code 0
            // posts the event, while 523 returns silently.
            case 1000006:
                int returnCode = result.getReturnCode();
                if ((returnCode == -56) || (returnCode == 523)) {
                    return;
                }
            case 1000007:
            case 1000009:
                WNSNetwork.this.postEvent(11, 524);
                break;
            default:
            }
        }
    };

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized WNSNetwork getInstance()
    {
        if (sInstance == null) {
            sInstance = new WNSNetwork();
        }
        return sInstance;
    }

    private WNSNetwork()
    {
        Zygote.class.getName();
    }

    /**
     * True only when the args carry a nonzero uin, a non-null payload and a non-empty command.
     * When it is false, sendRequest returns without delivering any response.
     */
    private boolean checkRequest(RemoteData.TransferArgs args) {
        return (args.getAccountUin() != 0) && (args.getBusiData() != null) && (args.getCommand().length() > 0);
    }

    /**
     * Posts on the network event source and boxes the result code as the event argument.
     * serviceCallback and the relogin branches all use event type 11.
     */
    private void postEvent(int eventType, int resultCode)
    {
        EventCenter.getInstance().post(new EventSource(EventConstant.NetWork.EVENT_SOURCE), eventType, Integer.valueOf(resultCode));
    }

    /**
     * A request whose requester differs from the current uin is stale. It is removed from the
     * invisible outbox if it sits there and is then dropped, with no response delivered. A current
     * request is queued in the outbox if it is not yet wrapped, and it is not answered here,
     * because serviceCallback gets the login result.
     */
    private void handleNotLoggedIn(WnsRequest request) {
        if (request == null) {
            return;
        }
        LoginManager.LoginStatus currentLoginStatus = LoginManager.getInstance().getCurrentLoginStatus();
        QZLog.i(TAG, "transfer data occur not login ,now loginStatus:" + currentLoginStatus);
        if (request.getRequester() != LoginManager.getInstance().getUin()) {
            if ((request.isWrapped()) && (request.getWrapper().isInInVisibleBox())) {
                InvisibleOutboxManager.getInstance().remove(request.getWrapper());
            }
            QZLog.e(TAG, "登录态不匹配，丢弃上一次的过期请求,当前登录态:" + LoginManager.getInstance().getUin() + ",错误的request:" + request);
            return;
        }
        if (!request.isWrapped()) {
            InvisibleOutboxManager.getInstance().addRequest(request, 1);
        }
        // A fast login is started only when one is not already in progress. This keeps a second
        // login from overlapping the one in flight.
        if (currentLoginStatus != LoginManager.LoginStatus.LOGGING)
            LoginManager.getInstance().fastlogin(this.serviceCallback, LoginManager.getInstance().getAccount());
    }

    /**
     * The not-logged-in paths return without delivering anything. Every other path ends in
     * deliverResponse, either directly, through failRequest, or through the resent request.
     */
    private void handleTransferResult(RemoteData.TransferArgs args, RemoteData.TransferResult result, WnsRequest request)
    {
        int wnsCode = result.getWnsCode();
        // A zero WNS code means the transport succeeded, so the app is marked valid and the
        // business code decides the outcome.
        if (result.getWnsCode() == 0) {
            int bizCode = result.getBizCode();

            CheckAppValid.setAppValid(true);
            QZLog.i(TAG, "onTransferFinished bizCode:" + result.getBizCode() + ",wnsCode:" + result.getWnsCode() + "," + request);
            // This early return also skips the server_info update at the end of the method, unlike
            // every other outcome.
            if (bizCode == -4002) {
                handleNotLoggedIn(request);
                return;
            }

            if (bizCode == -4001) {
                String bizErrMsg = com.tencent.wns.data.Error.getErrorMessage(bizCode);
                LoginManager.LoginStatus loginStatus = LoginManager.getInstance().getCurrentLoginStatus();
                boolean isLogoutting = WnsLoginAgent.getInstance().isLogoutting();
                // Both branches fail the request with the business code. The relogin event is
                // posted only when neither a logout nor a login is under way.
                if ((isLogoutting) || (loginStatus == LoginManager.LoginStatus.LOGGING))
                {
                    failRequest(request, bizCode, bizErrMsg);
                    QZLog.i(TAG, "need relogin :" + bizCode + ",errorMsg:" + bizErrMsg + ",currentLoginStatus:" + loginStatus + ",isLogoutting:" + isLogoutting + "," + request);
                }
                else {
                    failRequest(request, bizCode, bizErrMsg);
                    postEvent(11, bizCode);
                    QZLog.i(TAG, "need relogin :" + bizCode + ",errorMsg:" + bizErrMsg + "," + request);
                }
            } else {
                // The request's own decode is tried first. When it returns null, buildResponse
                // falls back to the generic UniAttribute decoding keyed by the sub-command.
                Response resp = request.decode(result.getBizBuffer(), bizCode, result.isTlv(), result.isHasNext());

                if (null == resp) {
                    resp = buildResponse(result.getBizBuffer(), bizCode, result.isTlv(), result.isHasNext(), request);
                }
                // Both decode paths are marked TransFinished before delivery, the same as
                // failures.
                resp.setResponseType(Response.ResponseType.TransFinished);
                request.setResponse(resp);
                deliverResponse(request);
            }
        } else {
            String errMsg = com.tencent.wns.data.Error.getErrorMessage(wnsCode);
            QZLog.i(TAG, "onDataSendFailed errCode:" + wnsCode + ",errorMsg:" + errMsg + "," + request);
            // The first group of codes gets the same relogin handling as business code -4001, with
            // the WNS code as the result code. Codes 524 and 533 go to the not-logged-in path, 532
            // may resend the request, and any other code fails it.
            switch (wnsCode)
            {
            case 1903:
            case 1904:
            case 1906:
            case 1907:
            case 1908:
            case 1909:
            case 1910:
            case 1:
            case 1061:
                LoginManager.LoginStatus loginStatus = LoginManager.getInstance().getCurrentLoginStatus();
                boolean isLogoutting = WnsLoginAgent.getInstance().isLogoutting();
                if ((isLogoutting) || (loginStatus == LoginManager.LoginStatus.LOGGING))
                {
                    failRequest(request, wnsCode, errMsg);
                    QZLog.i(TAG, "need relogin :" + wnsCode + ",errorMsg:" + errMsg + ",currentLoginStatus:" + loginStatus + ",isLogoutting:" + isLogoutting + "," + request);
                }
                else {
                    failRequest(request, wnsCode, errMsg);
                    postEvent(11, wnsCode);
                    QZLog.i(TAG, "need relogin :" + wnsCode + ",errorMsg:" + errMsg + "," + request);
                }
                QZLog.i(TAG, "send failed 1");
                break;
            case 524:
            case 533:
                handleNotLoggedIn(request);
                break;
            case 532:
                // A resend calls sendRequest again with the same object, which rebuilds the
                // TransferArgs. The next result then comes back through transferCallback.
                // canNetworkBrokenRetry decides when this loop stops and the request fails
                // instead.
                if (request.canNetworkBrokenRetry()) {
                    QZLog.i(TAG, "retry " + request);
                    sendRequest(request);
                } else {
                    QZLog.i(TAG, "reach maxRetryTimes " + request);
                    failRequest(request, wnsCode, errMsg);
                }
                QZLog.i(TAG, "send failed 2");
                break;
            default:
                failRequest(request, wnsCode, errMsg);
            }
        }
        // Any server_info the result carries is decoded as UTF-8 UniAttribute data and passed to
        // WebAppIpManager when isValid accepts it. A value that is not a byte array is logged and
        // ignored.
        if (result.getValue() != null) {
            UniAttribute uni = new UniAttribute();
            uni.setEncodeName("utf8");

            byte[] value = null;
            try {
                value = (byte[])result.getValue();
                uni.decode(value);
            } catch (ClassCastException e) {
                QZLog.e(TAG, "handleTransferResult ClassCastException");
                return;
            }

            QmfServerInfo serverInfo = (QmfServerInfo)uni.get("server_info");
            if (WebAppIpManager.isValid(serverInfo)) {
                WebAppIpManager.getInstance().updateServerInfo(serverInfo);
            }
        }
    }

    /**
     * Builds a bare WnsResponse that holds only the request's what and listener plus the given
     * code and message. Listeners therefore see a failure through the same delivery path as a
     * decoded reply. The request must not be null, because its fields are read at once.
     */
    private void failRequest(WnsRequest request, int bizCode, String errorMsg)
    {
        QZLog.i(TAG, "onTrasferFailed" + request);
        Response resp = new WnsResponse();
        resp.setWhat(request.getWhat());
        resp.setResponseFinishedListener(request.getResponseFinishedListener());
        resp.setResultCode(bizCode);
        resp.setResultMsg(errorMsg);
        resp.setResponseType(Response.ResponseType.TransFinished);
        request.setResponse(resp);
        deliverResponse(request);
    }

    /**
     * Used by handleTransferResult as the fallback when request.decode returns null.
     */
    public WnsResponse buildResponse(byte[] respData, int bizCode, boolean tlv, boolean hasNext, WnsRequest request)
    {
        return decodeResponse(respData, bizCode, tlv, hasNext, request.getSubRequestCmd(), request.getResponseFinishedListener(), request.getWhat(), request.getClassLoader());
    }

    /**
     * Always returns a response. With null data it holds only the code, flags, listener and what,
     * plus an empty UniAttribute. The message and the videoTagUser flag (nonzero means true) are
     * read when present. The business body is the entry named by subRequestCmd, loaded through
     * classLoader when one is given. A failure reading the body is only logged, but a failure
     * decoding the buffer itself sets the result code to -62.
     */
    public WnsResponse decodeResponse(byte[] respData, int bizCode, boolean tlv, boolean hasNext, String subRequestCmd, QZoneServiceCallback callback, int what, ClassLoader classLoader)
    {
        WnsResponse resp = new WnsResponse();
        resp.setHasNext(hasNext);
        resp.setTlv(tlv);
        resp.setResultCode(bizCode);
        resp.setResponseFinishedListener(callback);
        resp.setWhat(what);
        UniAttribute uniAttr = new UniAttribute();
        uniAttr.setEncodeName("utf8");
        if (respData != null)
            try {
                uniAttr.decode(respData);
                if (uniAttr.containsKey("msg"))
                    resp.setResultMsg((String)uniAttr.get("msg"));
                if (uniAttr.containsKey("videoTagUser")) {
                    resp.setVideoTagUser(((Integer)uniAttr.get("videoTagUser")).intValue() != 0);
                }
                try {
                    if (classLoader != null)
                        resp.setBusiRsp((JceStruct)uniAttr.get(subRequestCmd, true, classLoader));
                    else
                        resp.setBusiRsp((JceStruct)uniAttr.get(subRequestCmd));
                }
                catch (Exception e) {
                    QZLog.e(e);
                }
            } catch (Throwable e) {
                resp.setResultCode(-62);
                QZLog.e("ShowOnDevice", toString() + " decode failed!!!", e);
            }
        resp.setUniAttribute(uniAttr);
        return resp;
    }

    @Override
    public void sendRequest(Request req)
    {
        // The cast requires every request sent through this network to be a WnsRequest.
        // backgroundInit runs before the command or payload is read.
        WnsRequest request = (WnsRequest)req;
        request.backgroundInit();

        ExtraInfoRecoder.getInstance().addMessage(request.getRequestCmd(), 3);
        String requestCMD = request.getRequestCmd();
        // An empty command ends the send with no response delivered.
        if (TextUtils.isEmpty(requestCMD)) {
          QZLog.e(TAG, "cancel senddata,request cmd empty,request:" );
          return;
        }
        String prefix = request.getCommandPrefix();
        // The prefix goes only into the command that is sent; the recorder above and the cancel
        // log below use the bare command.
        requestCMD = prefix + requestCMD;
        if (QZLog.isDebug())
          QZLog.i(TAG, "WNSREQ cmd=" + requestCMD);

        RemoteData.TransferArgs args = new RemoteData.TransferArgs();
        // A zero requester or a logout in progress fails the request with -63, so its listener
        // still hears back.
        if ((request.getRequester() == 0L) || (WnsLoginAgent.getInstance().isLogoutting())) {
          QZLog.e(TAG, "cancel senddata,request uin:0 OR isLogout ING,requestCMD:" + request.getRequestCmd());
          failRequest(request, -63, QZoneCode.getMessage(-63));
          return;
        }

        args.setAccountUin(request.getRequester());
        args.setBusiData(request.getFlattedData());
        args.setCommand(requestCMD);
        args.setNeedCompress(true);
        args.setRetryCount(request.getRetryInfoRetryCount());
        args.setRetryFlag(request.isRetryable() ? 1 : 0);
        args.setRetryPkgId(request.getPackageId());
        args.setTimeout(request.getTimout());
        args.setTlvFlag(request.isSupportPiece());
        // The request travels as the extra so that transferCallback's processResult can recover
        // it.
        args.setExtra(request);
        args.setPriority(request.getPriority());

        // A failed check returns without any response for the request.
        if (!checkRequest(args)) {
          QZLog.e(TAG, "cancel senddata,checkRequest failed,request:");
          return;
        }

        if (request.mPrintTime) {
          TimePrinter.print(true, "Monitored request sending");
        }
        // The result arrives later, asynchronously, in transferCallback.
        WnsClientInn.getInstance().getWnsClient().transfer(args, transferCallback);
    }
}
