// Stand-in for the WNS SDK's A2 ticket: the sign-in tickets the WNS stand-in issues to an account.
package com.tencent.wns.data;

import java.util.Map;

public class A2Ticket {
    private final byte[] a2;
    private final byte[] skey;
    private final byte[] vkey;
    private final byte[] stSig;
    private final byte[] stKey;
    private final String openid;
    private final String openkey;
    private final Map<String, String> pskeys;

    public A2Ticket(byte[] a2, byte[] skey, byte[] vkey, byte[] stSig, byte[] stKey, String openid, String openkey,
            Map<String, String> pskeys) {
        this.a2 = a2;
        this.skey = skey;
        this.vkey = vkey;
        this.stSig = stSig;
        this.stKey = stKey;
        this.openid = openid;
        this.openkey = openkey;
        this.pskeys = pskeys;
    }

    public byte[] getA2() {
        return a2;
    }

    public byte[] getSkey() {
        return skey;
    }

    /** The sid. */
    public byte[] getVkey() {
        return vkey;
    }

    public byte[] getStSig() {
        return stSig;
    }

    public byte[] getStKey() {
        return stKey;
    }

    public String getOpenid() {
        return openid;
    }

    public String getOpenkey() {
        return openkey;
    }

    /** Domain -> pskey. */
    public Map<String, String> getPskeys() {
        return pskeys;
    }
}
