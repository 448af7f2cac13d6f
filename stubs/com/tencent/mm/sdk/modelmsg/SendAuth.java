/*
 * Stand-in for the old WeChat SDK's SendAuth (com.tencent.mm.sdk), which no registry serves:
 * the sign-in request and its answer, which carries the authorisation code.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
