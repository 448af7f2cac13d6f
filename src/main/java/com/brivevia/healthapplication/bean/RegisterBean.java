/*
 * Maps a registration request and its reply through Gson in one class. The caller fills the
 * outgoing fields and serializes them, and the reply's status plus a small ResultBeanBean of ids
 * are read back into the same type. The outgoing/incoming split holds only on a Gson built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.brivevia.healthapplication.bean;

import com.google.gson.annotations.Expose;
import com.brivevia.healthapplication.utils.IBean;

public class RegisterBean implements IBean {
    /**
     * Request-only fields: written on serialize and ignored when parsing, so a parsed reply leaves
     * all nineteen null.
     */
    @Expose(deserialize = false)
    public String areaName;
    @Expose(deserialize = false)
    public String areaId;
    @Expose(deserialize = false)
    public String clientName;
    @Expose(deserialize = false)
    public String clientId;
    @Expose(deserialize = false)
    public String tradeName;
    @Expose(deserialize = false)
    public String tradeId;
    @Expose(deserialize = false)
    public String archivingTime;
    @Expose(deserialize = false)
    public String projectName;
    @Expose(deserialize = false)
    public String serviceCenterName;
    @Expose(deserialize = false)
    public String password;
    @Expose(deserialize = false)
    public String userId;
    @Expose(deserialize = false)
    public String projectId;
    @Expose(deserialize = false)
    public String serviceCenterId;
    @Expose(deserialize = false)
    public String birthday;
    @Expose(deserialize = false)
    public String sexId;
    @Expose(deserialize = false)
    public String sexName;
    @Expose(deserialize = false)
    public String name;
    @Expose(deserialize = false)
    public String mobilePhone;
    @Expose(deserialize = false)
    public String enable;

    /**
     * Reply-only fields, read from JSON and never written. isSuccess stays false when its key is
     * missing or null.
     */
    @Expose(serialize = false)
    public String code;
    @Expose(serialize = false)
    public boolean isSuccess;
    @Expose(serialize = false)
    public String msg;
    @Expose(serialize = false)
    public String result;
    @Expose(serialize = false)
    public ResultBeanBean resultBean;
    @Expose(serialize = false)
    public String resultPageBean;

    @Override
    public String toString() {
        // Covers only the personal and reply fields. The area, client, trade, project and
        // service-center fields, plus name, mobilePhone and enable, are left out.
        return "RegisterBean{" +
                "archivingTime='" + archivingTime + '\'' +
                ", password='" + password + '\'' +
                ", userId='" + userId + '\'' +
                ", sexId='" + sexId + '\'' +
                ", sexName='" + sexName + '\'' +
                ", birthday='" + birthday + '\'' +
                ", code='" + code + '\'' +
                ", isSuccess=" + isSuccess +
                ", msg='" + msg + '\'' +
                ", result='" + result + '\'' +
                ", resultBean=" + resultBean +
                ", resultPageBean='" + resultPageBean + '\'' +
                '}';
    }

    /**
     * Holds the ids the server returns for the new record. This is a distinct type from
     * LoginBean.ResultBeanBean, and id reads as 0 when absent.
     */
    public static class ResultBeanBean {
        @Expose(serialize = false)
        public String residentId;
        @Expose(serialize = false)
        public long id;

        @Override
        public String toString() {
            return "ResultBeanBean{" +
                    "residentId='" + residentId + '\'' +
                    ", id=" + id +
                    '}';
        }
    }
}
