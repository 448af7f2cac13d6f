/*
 * Gson data holder in which only residentId is marked to be written out; the other fields are
 * filled when JSON is read but are left out of serialized output.
 */
package com.brivevia.healthapplication.bean;

import com.google.gson.annotations.Expose;
import com.brivevia.healthapplication.utils.IBean;

public class LogoutBean implements IBean {

    @Expose(serialize = false)
    public Object api;
    @Expose(serialize = false)
    public String code;
    @Expose(serialize = false)
    public boolean isSuccess;
    @Expose(serialize = false)
    public String msg;
    @Expose(serialize = false)
    public Object result;
    @Expose(serialize = false)
    public Object resultBean;
    @Expose(serialize = false)
    public Object resultPageBean;
    @Expose(serialize = false)
    public Object serverTime;
    @Expose
    public String  residentId;

    @Override
    public String toString() {
        // residentId is left out of this string.
        return "LogoutBean{" +
                "api=" + api +
                ", code='" + code + '\'' +
                ", isSuccess=" + isSuccess +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", resultBean=" + resultBean +
                ", resultPageBean=" + resultPageBean +
                ", serverTime=" + serverTime +
                '}';
    }
}
