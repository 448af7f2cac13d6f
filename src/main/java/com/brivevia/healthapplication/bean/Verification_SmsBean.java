/*
 * One object models an SMS verification call and its reply. Under a Gson that honours @Expose,
 * nationCode, phoneNumbers and params are written into the request and skipped on parse, while
 * code, isSuccess, msg, result, resultBean and resultPageBean are only read back. resultBean opens
 * a chain of read-only nested types: a result block with errMsg, fee, result and sid; the HTTP
 * response inside it; that response's headers; and the request recorded inside the response, with
 * its own headers and parameters. Only the outer class implements IBean.
 */
package com.brivevia.healthapplication.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brivevia.healthapplication.utils.IBean;

import java.util.List;

public class Verification_SmsBean implements IBean{
    @Expose(deserialize = false)
    public String nationCode;
    /**
     * Both lists are written as JSON arrays in list order. A null list is omitted unless
     * serializeNulls is on, and an empty list goes out as [].
     */
    @Expose(deserialize = false)
    public List<String> phoneNumbers;
    @Expose(deserialize = false)
    public List<String> params;
    @Expose(serialize = false)
    public String code;
    @Expose(serialize = false)
    public boolean isSuccess;
    @Expose(serialize = false)
    public String msg;
    /**
     * result is an Object, so Gson fills it with whatever shape arrives: a String, a Double for
     * any number (0 becomes 0.0), a Boolean, a List or a map.
     */
    @Expose(serialize = false)
    public Object result;
    /**
     * resultBean is parsed into a typed object. If the reply sends a string or an array there
     * instead, the parse fails.
     */
    @Expose(serialize = false)
    public ResultBeanBean resultBean;
    @Expose(serialize = false)
    public String resultPageBean;

    @Override
    public String toString() {
        return "Verification_SmsBean{" +
                "nationCode='" + nationCode + '\'' +
                ", phoneNumbers=" + phoneNumbers +
                ", params=" + params +
                ", code='" + code + '\'' +
                ", isSuccess=" + isSuccess +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", resultBean=" + resultBean +
                ", resultPageBean='" + resultPageBean + '\'' +
                '}';
    }

    /**
     * fee and result are ints that stay 0 when their keys are absent, so a result of 0 cannot be
     * told apart here from a missing one.
     */
    public static class ResultBeanBean {
        @Expose(serialize = false)
        public String errMsg;
        @Expose(serialize = false)
        public String ext;
        @Expose(serialize = false)
        public int fee;
        @Expose(serialize = false)
        public ResponseBean response;
        @Expose(serialize = false)
        public int result;
        @Expose(serialize = false)
        public String sid;

        @Override
        public String toString() {
            return "ResultBeanBean{" +
                    "errMsg='" + errMsg + '\'' +
                    ", ext='" + ext + '\'' +
                    ", fee=" + fee +
                    ", response=" + response +
                    ", result=" + result +
                    ", sid='" + sid + '\'' +
                    '}';
        }

        /**
         * statusCode is an int, while body stays a raw string. Any JSON text inside body is not
         * parsed further.
         */
        public static class ResponseBean {
            @Expose(serialize = false)
            public String body;
            @Expose(serialize = false)
            public HeadersBean headers;
            @Expose(serialize = false)
            public String reason;
            @Expose(serialize = false)
            public RequestBean request;
            @Expose(serialize = false)
            public int statusCode;

            @Override
            public String toString() {
                return "ResponseBean{" +
                        "body='" + body + '\'' +
                        ", headers=" + headers +
                        ", reason='" + reason + '\'' +
                        ", request=" + request +
                        ", statusCode=" + statusCode +
                        '}';
            }
            /**
             * connectTimeout and requestTimeout are ints with no unit recorded here, and both read
             * 0 when absent. headers and parameters are parsed into their own small types.
             */
            public static class RequestBean {
                @Expose(serialize = false)
                public String body;
                @Expose(serialize = false)
                public String bodyCharset;
                @Expose(serialize = false)
                public int connectTimeout;
                @Expose(serialize = false)
                public HeadersBeanX headers;
                @Expose(serialize = false)
                public String method;
                @Expose(serialize = false)
                public ParametersBean parameters;
                @Expose(serialize = false)
                public int requestTimeout;
                @Expose(serialize = false)
                public String url;

                @Override
                public String toString() {
                    return "RequestBean{" +
                            "body='" + body + '\'' +
                            ", bodyCharset='" + bodyCharset + '\'' +
                            ", connectTimeout=" + connectTimeout +
                            ", headers=" + headers +
                            ", method='" + method + '\'' +
                            ", parameters=" + parameters +
                            ", requestTimeout=" + requestTimeout +
                            ", url='" + url + '\'' +
                            '}';
                }

                /**
                 * Gson fills ConetentType only from a key spelled exactly Conetent-Type. Any other
                 * key in this headers object is ignored.
                 */
                public static class HeadersBeanX {
                    @Expose(serialize = false)
                    @SerializedName("Conetent-Type")
                    public String ConetentType;

                    @Override
                    public String toString() {
                        return "HeadersBeanX{" +
                                "ConetentType='" + ConetentType + '\'' +
                                '}';
                    }
                }

                /**
                 * random and sdkappid are Strings, so numeric values arrive as their text; for
                 * example, 12345 becomes "12345".
                 */
                public static class ParametersBean {
                    @Expose(serialize = false)
                    public String random;
                    @Expose(serialize = false)
                    public String sdkappid;

                    @Override
                    public String toString() {
                        return "ParametersBean{" +
                                "random='" + random + '\'' +
                                ", sdkappid='" + sdkappid + '\'' +
                                '}';
                    }
                }
            }

            public static class HeadersBean {
                @Expose(serialize = false)
                @SerializedName("Keep-Alive")
                public String KeepAlive;
                @Expose(serialize = false)
                public String Server;
                @Expose(serialize = false)
                @SerializedName("Access-Control-Allow-Origin")
                public String AccessControlAllowOrigin;
                @Expose(serialize = false)
                @SerializedName("Access-Control-Allow-Methods")
                public String AccessControlAllowMethods;
                @Expose(serialize = false)
                public String Connection;
                /**
                 * Content-Length is read as a String, so a numeric value arrives as text and has
                 * to be parsed before it can be used as a number.
                 */
                @Expose(serialize = false)
                @SerializedName("Content-Length")
                public String ContentLength;
                @Expose(serialize = false)
                public String Date;
                @Expose(serialize = false)
                @SerializedName("Access-Control-Allow-Headers")
                public String AccessControlAllowHeaders;
                @Expose(serialize = false)
                @SerializedName("Content-Type")
                public String ContentType;

                @Override
                public String toString() {
                    return "HeadersBean{" +
                            "KeepAlive='" + KeepAlive + '\'' +
                            ", Server='" + Server + '\'' +
                            ", AccessControlAllowOrigin='" + AccessControlAllowOrigin + '\'' +
                            ", AccessControlAllowMethods='" + AccessControlAllowMethods + '\'' +
                            ", Connection='" + Connection + '\'' +
                            ", ContentLength='" + ContentLength + '\'' +
                            ", Date='" + Date + '\'' +
                            ", AccessControlAllowHeaders='" + AccessControlAllowHeaders + '\'' +
                            ", ContentType='" + ContentType + '\'' +
                            '}';
                }
            }
        }
    }
}
