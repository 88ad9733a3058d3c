package com.jalnovik.app.internal;

import android.os.Bundle;

import com.tencent.wns.data.A2Ticket;

import java.util.Map;

/**
 * The web-facing tickets of an account: skey, sid and the pskey of each domain.
 */
public class Ticket {
    private final A2Ticket a2Ticket;

    public Ticket(A2Ticket a2Ticket) {
        this.a2Ticket = a2Ticket;
    }

    public String getSkey() {
        return new String(a2Ticket.getSkey());
    }

    /**
     * The sid is the A2 ticket's vkey, turned into text in the platform default charset.
     */
    public String getSid() {
        return new String(a2Ticket.getVkey());
    }

    /**
     * A fresh Bundle is built on each call, one string per domain; no pskeys gives an empty
     * Bundle.
     */
    public Bundle getPskey() {
        Bundle pskeys = new Bundle();
        for (Map.Entry<String, String> entry : a2Ticket.getPskeys().entrySet()) {
            pskeys.putString(entry.getKey(), entry.getValue());
        }
        return pskeys;
    }
}
