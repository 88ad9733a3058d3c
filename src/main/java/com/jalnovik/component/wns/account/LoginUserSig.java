/*
 * Mutable bundle of one account's ticket bytes and strings. The shorter full constructor passes
 * null for openid and openkey, and the empty one leaves every field null for the setters to fill.
 * Only A2, B2, its guard and sid can be read back here.
 */
package com.jalnovik.component.wns.account;

/**
 * The tickets of one account: A2, B2 and its guard, sid (vkey), skey, openid/openkey, st sig/key.
 */
public class LoginUserSig {
    private byte[] a2;
    private byte[] b2;
    private byte[] b2Gt;
    private String sid;
    private String skey;
    private String openid;
    private String openkey;
    private byte[] stSig;
    private byte[] stKey;

    /**
     * Leaves every field null until the setters run.
     */
    public LoginUserSig() {
    }

    public LoginUserSig(byte[] a2, byte[] b2, byte[] b2Gt, String sid, String skey, byte[] stSig, byte[] stKey) {
        // Sets openid and openkey to null.
        this(a2, b2, b2Gt, sid, skey, null, null, stSig, stKey);
    }

    /**
     * Stores the arrays as given, without copying, so later changes the caller makes to them show
     * through.
     */
    public LoginUserSig(byte[] a2, byte[] b2, byte[] b2Gt, String sid, String skey, String openid, String openkey, byte[] stSig, byte[] stKey) {
        this.a2 = a2;
        this.b2 = b2;
        this.b2Gt = b2Gt;
        this.sid = sid;
        this.skey = skey;
        this.openid = openid;
        this.openkey = openkey;
        this.stSig = stSig;
        this.stKey = stKey;
    }

    public byte[] getA2() {
        return a2;
    }

    public void setA2(byte[] a2) {
        this.a2 = a2;
    }

    public byte[] getB2() {
        return b2;
    }

    public void setB2(byte[] b2) {
        this.b2 = b2;
    }

    public byte[] getB2Gt() {
        return b2Gt;
    }

    public void setB2Gt(byte[] b2Gt) {
        this.b2Gt = b2Gt;
    }

    /**
     * QzoneApi.getFeedsSid returns this value.
     */
    public String getSid() {
        return sid;
    }
}
