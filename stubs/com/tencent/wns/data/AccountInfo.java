// Stand-in for the WNS SDK's account record, kept by the WNS stand-in's AccountDB.
package com.tencent.wns.data;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String nameAccount;
    private final long uin;
    private long loginTime;
    private int loginType;

    public AccountInfo(String nameAccount, long uin) {
        this.nameAccount = nameAccount;
        this.uin = uin;
    }

    public String getNameAccount() {
        return nameAccount;
    }

    public long getUin() {
        return uin;
    }

    public String getUinStr() {
        return String.valueOf(uin);
    }

    /** The stand-in's server keeps no profiles: the nickname is the account name. */
    public String getNickName() {
        return nameAccount;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
