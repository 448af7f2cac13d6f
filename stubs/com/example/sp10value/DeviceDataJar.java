/*
 * Stand-in for the SP10 spirometer SDK's stored-record holder (vendor jar, not served).
 */
package com.example.sp10value;

import cn.com.valberia.jar.cases.ParamInfo;

public class DeviceDataJar {
    public ParamInfo mParamInfo = new ParamInfo();
}
