// Stand-in for the WNS SDK's account database: the accounts and tickets of the WNS stand-in, in
// memory.
package com.tencent.wns.account;

import com.tencent.wns.data.AccountInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountDB {
    private static Map<String, AccountInfo> sAccounts = new HashMap<String, AccountInfo>();
    private static TicketStorage sStorage = new TicketStorage();

    /** A new WNS client starts empty, as a new process would. */
    public static synchronized void reset() {
        sAccounts = new HashMap<String, AccountInfo>();
        sStorage = new TicketStorage();
    }

    public static synchronized TicketStorage getStorage() {
        return sStorage;
    }

    public static synchronized AccountInfo getAccountInfo(String account) {
        return sAccounts.get(account);
    }

    public static synchronized void saveAccountInfo(String account, AccountInfo info) {
        sAccounts.put(account, info);
    }

    public static synchronized void clearAccountInfo(String account) {
        sAccounts.remove(account);
    }

    /** Latest login first. */
    public static synchronized List<AccountInfo> getAccountList() {
        List<AccountInfo> list = new ArrayList<AccountInfo>(sAccounts.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getLoginTime(), a.getLoginTime()));
        return list;
    }

    public static AccountInfo lastLoginAccount() {
        List<AccountInfo> list = getAccountList();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Accounts are numeric; anything else has no uin (0). */
    public static long toUin(String account) {
        try {
            return Long.parseLong(account);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
