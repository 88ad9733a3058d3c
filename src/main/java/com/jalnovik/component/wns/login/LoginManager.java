/*
 * Singleton that runs each login through WnsLoginAgent and registers itself as that agent's
 * listener. login attaches the agent to the request, tells the agent the login type, records the
 * request as current and starts it. The agent's callbacks then come back here: success stores the
 * user and is passed on, and failures and verify-code prompts go straight to the current request.
 * Logout only clears the stored user. Login status is not kept here but read from the agent each
 * time.
 */
package com.jalnovik.component.wns.login;

import com.jalnovik.component.business.global.QZoneServiceCallback;
import com.jalnovik.component.wns.account.QzoneUser;

/**
 * Starts every login through WnsLoginAgent, hands its results to the request that started it and
 * keeps the logged-in user.
 */
public class LoginManager implements LoginListener {
    public enum LoginStatus {
        NOT_LOGIN, LOGGING, LOGIN_SUCCESS
    }

    private static LoginManager sInstance;

    private LoginRequest mCurrentRequest;
    private volatile QzoneUser mCurrentUser;

    private LoginManager() {
        WnsLoginAgent.getInstance().setLoginListener(this);
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public LoginStatus getCurrentLoginStatus() {
        return WnsLoginAgent.getInstance().getCurrentLoginStatus();
    }

    public QzoneUser getCurrentUser() {
        return mCurrentUser;
    }

    public long getUin() {
        // The volatile field is read once into a local, so a logout that clears it between the
        // null check and the call cannot cause a NullPointerException.
        QzoneUser user = mCurrentUser;
        return user == null ? 0 : user.getUin();
    }

    public String getAccount() {
        QzoneUser user = mCurrentUser;
        return user == null ? null : user.getAccount();
    }

    public void fastlogin(QZoneServiceCallback callback, String account) {
        login(new LoginRequest(callback, LoginRequest.LoginType.FAST_LOGIN, account));
    }

    public void login(LoginRequest request) {
        WnsLoginAgent agent = WnsLoginAgent.getInstance();
        request.setLoginAgent(agent);
        agent.setCurrentLoginType(request.getLoginType());
        // This is set before startLogin so that any agent callback the start triggers finds this
        // request. A newer login replaces it, so later callbacks go to the newest request.
        mCurrentRequest = request;
        request.startLogin();
    }

    @Override
    public void handleLoginSuccess(QzoneUser user) {
        mCurrentUser = user;
        mCurrentRequest.handleLoginSuccess(user);
    }

    @Override
    public void handleLoginFailed(int errorCode, String msg) {
        mCurrentRequest.handleLoginFailed(errorCode, msg);
    }

    @Override
    public void onNeedVerifyCode(byte[] verifyCode, String msg) {
        mCurrentRequest.onNeedVerifyCode(verifyCode, msg);
    }

    @Override
    public void onLogoutFinish(int resultCode) {
        mCurrentUser = null;
    }
}
