/*
 * Holds the settings for one login attempt, passes it to a LoginAgent according to its LoginType,
 * and turns the agent's outcomes into QZoneResult events for a QZoneServiceCallback. Callers must
 * set the agent with setLoginAgent before startLogin, along with the password or pwdA1 that the
 * type needs, because startLogin uses loginAgent without a null check. Each kind of event is
 * marked by the number passed to the QZoneResult constructor. Failure and network-disabled results
 * carry this request as their data. When no callback is set, every send method logs the event and
 * drops it.
 */
package com.jalnovik.component.wns.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnovik.component.business.global.QZoneResult;
import com.jalnovik.component.business.global.QZoneServiceCallback;
import com.jalnovik.component.protocol.global.QZoneCode;
import com.jalnovik.component.wns.account.QzoneUser;
import com.jalnovik.utils.log.QZLog;
import com.tencent.component.media.utils.BitmapUtils;

public class LoginRequest {
    private static final String TAG = "LoginRequest";
    protected QZoneServiceCallback serviceCallback;
    protected LoginType loginType;
    protected String account;
    protected String password;
    /**
     * Byte credential used in place of password by the MOBILE_QQ_FAST_LOGIN and MOBILEQQ_LOGIN_NEW
     * branches of startLogin.
     */
    protected byte[] pwdA1;

    /**
     * Has no default value, so startLogin throws NullPointerException unless setLoginAgent was
     * called first.
     */
    protected LoginAgent loginAgent;
    /**
     * Defaults to true and is passed to the agent only for PWD_LOGIN, MOBILE_QQ_FAST_LOGIN and
     * MOBILEQQ_LOGIN_NEW.
     */
    protected boolean autoLogin = true;
    protected boolean guest = false;

    public LoginRequest(QZoneServiceCallback serviceCallback, LoginType loginType, String account) {
        this.serviceCallback = serviceCallback;
        this.loginType = loginType;
        this.account = account;
    }

    /**
     * Sets guest mode and logs out every other account before the login call. The start event is
     * posted before the agent is asked to log in. A null loginType makes the switch throw
     * NullPointerException.
     */
    protected void startLogin() {
        QZLog.v("starttime", "Login--LoginRequest startLogin()-Start:");
        loginAgent.setGusetMode(guest);
        loginAgent.logoutAllExcept(account);
        sendStartLoginEvent();
        switch (loginType) {
            case MOBILEQQ_LOGIN: {
                // Uses only the account with a fixed false flag; password, pwdA1 and autoLogin are
                // ignored here.
                loginAgent.syncQQAccount(account, false);
                break;
            }
            case PWD_LOGIN:
                loginAgent.login(account, password, autoLogin);
                break;
            // These three types share fastLogin, which receives only the account.
            case RMB_PWD_LOGIN:
            case AUTO_LOGIN:
            case FAST_LOGIN:
                loginAgent.fastLogin(account);
                break;
            case MOBILE_QQ_FAST_LOGIN:
                loginAgent.login(account, pwdA1, autoLogin);
                break;
            case MOBILEQQ_LOGIN_NEW:
                loginAgent.loginTemp(account, pwdA1, autoLogin);
                break;
            // All seven LoginType constants have a case, so this branch only matters if constants
            // are added.
            default:
                break;
        }
    }

    /**
     * Forwards the user whatever the login type was.
     */
    public void handleLoginSuccess(QzoneUser user) {
        sendSuccessResult(user);
    }

    /**
     * Only AUTO_LOGIN and FAST_LOGIN treat a network-disabled code specially. For example,
     * FAST_LOGIN failing with -55 goes to onAutoLoginWhenNetworkDisable and drops msg, while
     * PWD_LOGIN with -55 still goes to sendFailResult with msg.
     */
    public void handleLoginFailed(int errorCode, String msg) {
        switch (loginType) {
            case PWD_LOGIN:
            case RMB_PWD_LOGIN:
            case MOBILE_QQ_FAST_LOGIN:
            case MOBILEQQ_LOGIN:
            case MOBILEQQ_LOGIN_NEW:
                sendFailResult(errorCode, msg);
                break;
            case AUTO_LOGIN:
            case FAST_LOGIN:
                if (isLoginFailedByNetworkDisable(errorCode)) {
                    onAutoLoginWhenNetworkDisable(errorCode);
                } else {
                    sendFailResult(errorCode, msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The result carries errorCode as its return code, msg as its message and this request as its
     * data.
     */
    public void sendFailResult(int errorCode, String msg) {
        if (serviceCallback != null) {
            QZoneResult result = new QZoneResult(1000006);
            result.setReturnCode(errorCode);
            result.setMessage(msg);
            result.setData(this);
            serviceCallback.onResult(result);
        } else {
            QZLog.i(TAG, "sendFailResult but serviceCallback is null!");
        }
    }

    /**
     * The start event has no return code, message or data.
     */
    public void sendStartLoginEvent() {
        if (serviceCallback != null) {
            QZoneResult result = new QZoneResult(1000010);
            serviceCallback.onResult(result);
        } else {
            QZLog.i(TAG, "sendStartLoginEvent but serviceCallback is null!");
        }
    }

    protected void sendSuccessResult(QzoneUser user) {
        if (serviceCallback != null) {
            QZoneResult result = new QZoneResult(1000005);
            result.setData(user);
            QZLog.v("starttime", "Login--LoginRequest sendSuccessResult()-Start:");
            serviceCallback.onResult(result);
        } else {
            QZLog.i(TAG, "login success but serviceCallback is null!");
        }
    }

    /**
     * The message comes from QZoneCode.getMessage(errorCode), not from any text the agent
     * supplied.
     */
    protected void onAutoLoginWhenNetworkDisable(int errorCode) {
        if (serviceCallback != null) {
            QZoneResult result = new QZoneResult(1000009);
            result.setData(this);
            result.setReturnCode(errorCode);
            result.setMessage(QZoneCode.getMessage(errorCode));
            serviceCallback.onResult(result);
        } else {
            QZLog.i(TAG, "onAutoLoginWhenNetworkDisable but serviceCallback is null!");
        }
    }

    /**
     * Nothing is decoded or logged if the callback is null on entry. If decoding runs out of
     * memory, the error is caught and the event is still sent, with a null bitmap as data and the
     * URL as message.
     */
    public void onNeedVerifyCode(byte[] verifyCodeData, String verifyCodeUrl) {
        if (serviceCallback != null) {
            Bitmap verifyCode = null;
            try {
                verifyCode = BitmapFactory.decodeByteArray(verifyCodeData, 0, verifyCodeData.length,
                        BitmapUtils.getOptions());
            } catch (OutOfMemoryError e) {
            }
            if (serviceCallback != null) {
                QZoneResult result = new QZoneResult(1000007);
                result.setData(verifyCode);
                result.setMessage(verifyCodeUrl);
                serviceCallback.onResult(result);
            } else {
                QZLog.i(TAG, "login need verifyCode but serviceCallback is null!");
            }
        }
    }

    public QZoneServiceCallback getServiceCallback() {
        return serviceCallback;
    }

    /**
     * 回调
     * 
     * @param serviceCallback
     */
    public void setServiceCallback(QZoneServiceCallback serviceCallback) {
        this.serviceCallback = serviceCallback;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    /**
     * Only -55 returns true; every other code returns false.
     */
    public static boolean isLoginFailedByNetworkDisable(int errorCode) {
        switch (errorCode) {
            case -55:
                return true;
        }
        return false;
    }

    public void setLoginAgent(LoginAgent loginAgent) {
        this.loginAgent = loginAgent;
    }

    public byte[] getPwdA1() {
        return pwdA1;
    }

    public void setPwdA1(byte[] pwdA1) {
        this.pwdA1 = pwdA1;
    }

    /**
     * Leaves out password and pwdA1.
     */
    @Override
    public String toString() {
        return " [loginType=" + loginType + ", account=" + account + ", autoLogin=" + autoLogin + ", guest=" + guest
                + "]";
    }

    /**
     * Each constant picks the agent call in startLogin and the failure path in handleLoginFailed.
     */
    public static enum LoginType {
        PWD_LOGIN, RMB_PWD_LOGIN, AUTO_LOGIN, MOBILEQQ_LOGIN, FAST_LOGIN, MOBILE_QQ_FAST_LOGIN, MOBILEQQ_LOGIN_NEW;
    }
}
