/*
 * Holds resident exam records to be sent as JSON. Under a Gson that honours @Expose, the envelope
 * fields below are only read from replies and are never written out.
 */
package com.brivevia.healthapplication.bean;

import com.google.gson.annotations.Expose;
import com.brivevia.healthapplication.utils.IBean;

import java.util.ArrayList;
import java.util.List;

public class ResidentHealthExamDataBeans implements IBean {
    @Expose(serialize = false)
    public String code;
    @Expose(serialize = false)
    public boolean isSuccess;
    @Expose(serialize = false)
    public String msg;
    @Expose(serialize = false)
    public Object resultBean;
    @Expose(serialize = false)
    public Object resultPageBean;
    @Expose(serialize = true)
    public List<ResidentData_New> jsonBeans = new ArrayList<>();
    @Override
    public String toString() {
        return "ResidentHealthDataExam_New{" +
                "jsonBeans=" + jsonBeans +
                ", code='" + code + '\'' +
                ", isSuccess=" + isSuccess +
                ", msg='" + msg + '\'' +
                ", resultBean=" + resultBean +
                ", resultPageBean=" + resultPageBean +
                '}';
    }
}
