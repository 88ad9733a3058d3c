package com.jalnovik.component.wns.login;

import com.jalnovik.component.wns.account.QzoneUser;

/**
 * Hears how a login or logout started through a LoginAgent ended.
 */
public interface LoginListener {
    /**
     * Called when a login ends well; user is the account now logged in.
     */
    void handleLoginSuccess(QzoneUser user);

    void handleLoginFailed(int errorCode, String msg);

    void onNeedVerifyCode(byte[] verifyCode, String msg);

    void onLogoutFinish(int resultCode);
}
