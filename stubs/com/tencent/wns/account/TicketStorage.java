// Stand-in for the WNS SDK's ticket store behind AccountDB: the tickets the WNS stand-in issued,
// in memory.
package com.tencent.wns.account;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;

import java.util.HashMap;
import java.util.Map;

public class TicketStorage {
    private final Map<String, A2Ticket> a2Tickets = new HashMap<String, A2Ticket>();
    private final Map<Long, B2Ticket> b2Tickets = new HashMap<Long, B2Ticket>();

    public synchronized void updateA2Ticket(String account, A2Ticket ticket) {
        a2Tickets.put(account, ticket);
    }

    public synchronized A2Ticket getA2Ticket(String account) {
        return a2Tickets.get(account);
    }

    public synchronized void updateB2Ticket(long uin, B2Ticket ticket) {
        b2Tickets.put(uin, ticket);
    }

    public synchronized B2Ticket getB2Ticket(long uin) {
        return b2Tickets.get(uin);
    }

    public synchronized HashMap<AccountInfo, A2Ticket> getA2TicketList() {
        HashMap<AccountInfo, A2Ticket> list = new HashMap<AccountInfo, A2Ticket>();
        for (Map.Entry<String, A2Ticket> entry : a2Tickets.entrySet()) {
            AccountInfo info = AccountDB.getAccountInfo(entry.getKey());
            list.put(info != null ? info : new AccountInfo(entry.getKey(), AccountDB.toUin(entry.getKey())), entry.getValue());
        }
        return list;
    }
}
