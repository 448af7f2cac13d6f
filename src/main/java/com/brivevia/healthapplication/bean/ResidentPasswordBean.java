/*
 * One object serves as both the request and the parsed reply of a resident password call. Under a
 * Gson that honours @Expose, userId and password are written out but never read back, while code,
 * isSuccess, msg and the three result strings are only filled from the reply.
 */
package com.brivevia.healthapplication.bean;

import com.google.gson.annotations.Expose;
import com.brivevia.healthapplication.utils.IBean;

public class ResidentPasswordBean implements IBean{
    @Expose(deserialize = false)
    public String userId;
    @Expose(deserialize = false)
    public String password;
    @Expose(serialize = false)
    public String code;
    @Expose(serialize = false)
    public boolean isSuccess;
    @Expose(serialize = false)
    public String msg;
    /**
     * result, resultBean and resultPageBean are typed as String. Gson fills them from a JSON
     * string, number or boolean as text, but a JSON object or array in any of them makes the parse
     * fail.
     */
    @Expose(serialize = false)
    public String result;
    @Expose(serialize = false)
    public String resultBean;
    @Expose(serialize = false)
    public String resultPageBean;

    @Override
    public String toString() {
        return "ResidentPasswordBean{" +
                "userId='" + userId + '\'' +
                ", password='" + password + '\'' +
                ", code='" + code + '\'' +
                ", isSuccess=" + isSuccess +
                ", msg='" + msg + '\'' +
                ", result='" + result + '\'' +
                ", resultBean='" + resultBean + '\'' +
                ", resultPageBean='" + resultPageBean + '\'' +
                '}';
    }
}
