/*
 * Contract for the login backend. It offers several ways in (password, A1 bytes, a temporary A1,
 * fast login, verify code), several logout forms and ticket lookups. Lookups take either a
 * QzoneUser or an account string. refreshUserSigInfo reports through a WNS AuthCallback instead of
 * returning a value.
 */
package com.jalnovik.component.wns.login;

import android.support.v4.util.LongSparseArray;

import com.jalnovik.app.internal.Ticket;
import com.jalnovik.component.business.global.QZoneServiceCallback;
import com.jalnovik.component.wns.account.LoginUserSig;
import com.jalnovik.component.wns.account.QzoneUser;
import com.tencent.wns.ipc.RemoteCallback;

/**
 * Logs accounts in and out and hands out their tickets.
 */
public interface LoginAgent {
    void login(String account, String password, boolean rememberMe);

    void login(String account, byte[] a1, boolean rememberMe);

    void loginTemp(String account, byte[] a1tmp, boolean reportToWT);

    void fastLogin(String account);

    boolean syncQQAccount(String account, boolean isQZLogin);

    void loginWithVerifyCode(String account, String code);

    void refreshVerifyCode(String account);

    void setGusetMode(boolean isGuest);

    void setMaxErrorLoginTimes(int times);

    void setLoginListener(LoginListener listener);

    LoginManager.LoginStatus getCurrentLoginStatus();

    /**
     * Reports the logout outcome through serviceCallback rather than a return value.
     */
    void logout(QZoneServiceCallback serviceCallback, String account, boolean isChangingUser);

    void logoutAll();

    void logoutAllExcept(String account);

    String getSkey(QzoneUser currentUser);

    String getSid(QzoneUser currentUser);

    LoginUserSig getUserSig(QzoneUser currentUser);

    Ticket getTicketWithAccount(String account);

    /**
     * Signatures held in a LongSparseArray, keyed by a long.
     */
    LongSparseArray<LoginUserSig> getUserSigList();

    /**
     * Asynchronous: the refreshed tickets arrive in the AuthCallback, where QzoneApi treats result
     * code 0 as success.
     */
    void refreshUserSigInfo(QzoneUser currentUser, RemoteCallback.AuthCallback callback);

    void setAuthCallback(RemoteCallback.AuthCallback authCallback);
}
