/*
 * Carries the values of a token reply: the access and refresh tokens, expires_in, the openid and
 * the scope.
 */
package com.brivevia.healthapplication.bean;

/**
 * The WeChat web API's token reply (/sns/oauth2/access_token and refresh_token).
 */
public class WeChat_token {
    private String access_token;
    /**
     * expires_in is a long, so values past the int range still fit.
     */
    private long expires_in;
    private String refresh_token;
    private String openid;
    private String scope;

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

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    @Override
    public String toString() {
        // Prints all five values by position in declaration order, both tokens included.
        return "WeChat_token{" + access_token + ", " + expires_in + ", " + refresh_token + ", " + openid + ", " + scope + "}";
    }
}
