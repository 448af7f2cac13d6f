/*
 * Carries the two fields of a token check reply: the int errcode and the errmsg text.
 */
package com.brivevia.healthapplication.bean;

/**
 * The WeChat web API's token check reply (/sns/auth): errcode 0 means valid.
 */
public class WeChat_CheckToken {
    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    @Override
    public String toString() {
        // Prints errcode and errmsg by position, without field names.
        return "WeChat_CheckToken{" + errcode + ", " + errmsg + "}";
    }
}
