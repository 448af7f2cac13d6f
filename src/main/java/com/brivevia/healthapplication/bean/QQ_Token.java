/*
 * Carries the QQ sign-in values: an int ret, the openid, the access_token and expires_in.
 */
package com.brivevia.healthapplication.bean;

/**
 * The QQ sign-in reply: the access token and the openid.
 */
public class QQ_Token {
    private int ret;
    private String openid;
    private String access_token;
    /**
     * expires_in is a long, so values beyond the int range still fit.
     */
    private long expires_in;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    @Override
    public String toString() {
        // Lists ret, openid, access_token and expires_in by position with no field names, so the
        // access token appears in the printed text.
        return "QQ_Token{" + ret + ", " + openid + ", " + access_token + ", " + expires_in + "}";
    }
}
