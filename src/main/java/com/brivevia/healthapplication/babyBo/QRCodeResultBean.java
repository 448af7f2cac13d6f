/*
 * Holds the server's reply to the WeChat QR code request: a status code, a success flag, a message
 * and result fields. With a Gson set to honour @Expose, these fields are only filled from JSON and
 * never written out.
 */
package com.brivevia.healthapplication.babyBo;

import com.google.gson.annotations.Expose;
import com.brivevia.healthapplication.utils.IBean;

public class QRCodeResultBean implements IBean {

    @Expose(serialize = false)
    public String code;
    @Expose(serialize = false)
    public boolean isSuccess;
    @Expose(serialize = false)
    public String msg;
    @Expose(serialize = false)
    public Object result;
    /**
     * WeChatDialog passes this string to HttpsUtils.returnQRBitmapFromWeb_get to load the QR
     * image.
     */
    @Expose(serialize = false)
    public String resultBean;
    @Expose(serialize = false)
    public Object resultPageBean;

    @Override
    public String toString() {
        return "QRCodeResultBean{" +
                "code='" + code + '\'' +
                ", isSuccess=" + isSuccess +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", resultBean='" + resultBean + '\'' +
                ", resultPageBean=" + resultPageBean +
                '}';
    }
}
