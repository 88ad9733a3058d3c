/*
 * Plain mutable record of a user: account string, numeric uin, nick name, login time and an
 * autoLogin int. Only account and uin have getters; the other fields are written through setters
 * and read only by toString.
 */
package com.jalnovik.component.wns.account;

/**
 * A logged-in (or remembered) user.
 */
public class QzoneUser {
    private String account;
    private long uin;
    private String nickName;
    private long loginTime;
    private int autoLogin;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getUin() {
        return uin;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setAutoLogin(int autoLogin) {
        this.autoLogin = autoLogin;
    }

    @Override
    public String toString() {
        // Includes every field, so the account and nick name appear in any log that prints a user.
        return "QzoneUser[account=" + account + ", uin=" + uin + ", nickName=" + nickName + ", loginTime=" + loginTime + ", autoLogin=" + autoLogin + "]";
    }
}
