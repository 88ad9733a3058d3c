/*
 * Shows the logged-in account, its tickets, server configs and raw WNS transfers through static
 * methods that delegate to LoginManager, WnsLoginAgent, QzoneConfig and the shared WNS client.
 * refreshSkey answers from a held ticket unless forced, and otherwise asks WNS to refresh the
 * user's signature. Every refresh outcome goes through onRefreshFinished to the caller's callback.
 * sendRequest copies RequestArgs into a WNS transfer and splits the result into success or failure
 * by its WNS code.
 */
package com.jalnovik.app;

import android.os.RemoteException;

import com.jalnovik.app.internal.Ticket;
import com.jalnovik.component.appdownload.IRefreshTicketsCallback;
import com.jalnovik.component.preference.QzoneConfig;
import com.jalnovik.component.protocol.global.QZoneCode;
import com.jalnovik.component.wns.WnsClientInn;
import com.jalnovik.component.wns.account.QzoneUser;
import com.jalnovik.component.wns.login.LoginManager;
import com.jalnovik.component.wns.login.WnsLoginAgent;
import com.jalnovik.utils.log.QZLog;
import com.tencent.wns.account.AccountDB;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;

/**
 * The app as the browser sees it: the logged-in account, its tickets, configs and WNS requests.
 */
public class QzoneApi {
    private static final String TAG = "QzoneApi";

    public static String getAccount() {
        return LoginManager.getInstance().getAccount();
    }

    public static long getUin() {
        return LoginManager.getInstance().getUin();
    }

    public static String getSid() {
        return WnsLoginAgent.getInstance().getSid(LoginManager.getInstance().getCurrentUser());
    }

    // The sid of the user's full signature (A2 with B2); null when only the saved fallback is held.
    public static String getFeedsSid() {
        return WnsLoginAgent.getInstance().getUserSig(LoginManager.getInstance().getCurrentUser()).getSid();
    }

    public static Ticket getTicketWithAccount(String account) {
        return WnsLoginAgent.getInstance().getTicketWithAccount(account);
    }

    public static String getStringConfig(String mainKey, String secondaryKey, String defaultValue) {
        return QzoneConfig.getInstance().getConfig(mainKey, secondaryKey, defaultValue);
    }

    /**
     * There are three outcomes, each reported once through onRefreshFinished: the held ticket when
     * not forced, a no-login-user failure when WNS knows no account by that name, or an
     * asynchronous refresh. For example, with force false and a ticket held, it answers at once
     * with success and the uin parsed from the account string.
     */
    public static void refreshSkey(final String account, boolean force, final IRefreshTicketsCallback callback) {
        Ticket ticket = getTicketWithAccount(account);
        final QzoneUser user = WnsLoginAgent.convertUserInfo2LoginUser(WnsLoginAgent.getInstance().getAccount(account));
        if (!force && ticket != null) {
            onRefreshFinished(callback, true, "", account, AccountDB.toUin(account), ticket);
        } else if (user == null) {
            // Reports uin 0 and no ticket; the message is QZoneCode's text for
            // result_no_loginuser.
            onRefreshFinished(callback, false, QZoneCode.getMessage(WnsLoginAgent.result_no_loginuser), account, 0, null);
        } else {
            WnsLoginAgent.getInstance().refreshUserSigInfo(user, new RemoteCallback.AuthCallback() {
                @Override
                public void onAuthFinished(RemoteData.AuthArgs args, RemoteData.AuthResult result) {
                    // Result code 0 is success; only then is a Ticket built from the returned
                    // ticket and the message left empty.
                    boolean success = result.getResultCode() == 0;
                    // On this path the uin comes from the resolved user rather than from parsing
                    // the account string.
                    onRefreshFinished(callback, success, success ? "" : result.getErrorMessage(), account, user.getUin(),
                            success ? new Ticket(result.getTicket()) : null);
                }
            });
        }
    }

    /**
     * Every refreshSkey outcome reaches the callback with exit false. A RemoteException from the
     * callback is logged and dropped, so refreshSkey never throws it.
     */
    private static void onRefreshFinished(IRefreshTicketsCallback callback, boolean success, String msg, String account, long uin, Ticket ticket) {
        try {
            callback.onFinished(success, msg, account, uin, ticket, false);
        } catch (RemoteException e) {
            QZLog.e(TAG, "refreshSkey callback failed", e);
        }
    }

    /**
     * Copies each RequestArgs field onto a WNS TransferArgs and sends it through the one shared
     * client. The callback gets onTransferSuccess with the business buffer and business code when
     * the WNS code is 0, and otherwise onTransferFailed with the WNS code and its WNS error
     * message.
     */
    public static void sendRequest(RequestArgs requestArgs, final TransferCallback callback) {
        RemoteData.TransferArgs args = new RemoteData.TransferArgs();
        args.setAccountUin(requestArgs.uin);
        args.setBusiData(requestArgs.data);
        args.setCommand(requestArgs.command);
        args.setNeedCompress(requestArgs.needCompress);
        args.setRetryFlag(requestArgs.retryFlag);
        args.setRetryCount(requestArgs.retryCount);
        args.setRetryPkgId(requestArgs.retryPkgId);
        args.setTimeout(requestArgs.timeout);
        args.setTlvFlag(requestArgs.tlv);
        WnsClientInn.getInstance().getWnsClient().transfer(args, new RemoteCallback.TransferCallback() {
            @Override
            public void onTransferFinished(RemoteData.TransferArgs args, RemoteData.TransferResult result) {
                // A WNS code of 0 only means the transfer went through; the business code is
                // passed on separately for the caller to judge.
                if (result.getWnsCode() == 0) {
                    ResponseArgs responseArgs = new ResponseArgs();
                    responseArgs.data = result.getBizBuffer();
                    callback.onTransferSuccess(responseArgs, result.getBizCode());
                } else {
                    callback.onTransferFailed(result.getWnsCode(), com.tencent.wns.data.Error.getErrorMessage(result.getWnsCode()));
                }
            }
        });
    }

    /**
     * Values are fixed in the constructor; the fields are package-private and are read here only
     * by sendRequest.
     */
    public static class RequestArgs {
        final long uin;
        final byte[] data;
        final String command;
        final boolean needCompress;
        final int retryFlag;
        final int retryCount;
        final long retryPkgId;
        final int timeout;
        final boolean tlv;

        public RequestArgs(long uin, byte[] data, String command, boolean needCompress, int retryFlag, int retryCount, long retryPkgId, int timeout, boolean tlv) {
            this.uin = uin;
            this.data = data;
            this.command = command;
            this.needCompress = needCompress;
            this.retryFlag = retryFlag;
            this.retryCount = retryCount;
            this.retryPkgId = retryPkgId;
            this.timeout = timeout;
            this.tlv = tlv;
        }
    }

    /**
     * Carries the business buffer of a transfer whose WNS code was 0.
     */
    public static class ResponseArgs {
        public byte[] data;
    }

    /**
     * Each onTransferFinished call reaches exactly one of these two methods.
     */
    public interface TransferCallback {
        void onTransferFailed(int errCode, String failMessage);

        void onTransferSuccess(ResponseArgs responseArgs, int resultCode);
    }
}
