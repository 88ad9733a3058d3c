/*
 * Contract for the device's login history: the list of users, the last one logged in, removal and
 * clearing by uin, and the login type by uin.
 */
package com.jalnovik.component.wns.login;

import com.jalnovik.component.wns.account.QzoneUser;

import java.util.List;

/**
 * The accounts that logged in on this device.
 */
public interface LoginHistoryManageAgent {
    List<QzoneUser> getUserList();

    QzoneUser getLastLoginUser();

    /**
     * Takes the uin as a string, unlike isLoginedByType, which takes a long.
     */
    void removeUser(String uin);

    void clearUserInfo(String uin);

    boolean isLoginedByType(long uin);

    void setLoginType(int type);

    void setLoginType(String uin, int type);
}
