// Stand-in for the WNS SDK's B2 ticket: the device tickets the WNS stand-in issues with a sign-in.
package com.tencent.wns.data;

public class B2Ticket {
    private final byte[] b2;
    private final byte[] b2Gt;

    public B2Ticket(byte[] b2, byte[] b2Gt) {
        this.b2 = b2;
        this.b2Gt = b2Gt;
    }

    public byte[] getB2() {
        return b2;
    }

    public byte[] getB2Gt() {
        return b2Gt;
    }
}
