/*
 * One object serves both as the exam report search request and as its reply. With a Gson set to
 * honour @Expose, fields marked deserialize = false are written into the outgoing JSON but not
 * read back. Fields marked serialize = false are only read from the response.
 */
package com.brivevia.healthapplication.babyBo;

import com.google.gson.annotations.Expose;
import com.brivevia.healthapplication.bean.ResidentData_New;
import com.brivevia.healthapplication.utils.IBean;

import java.util.List;

public class SearchExamReportBean implements IBean {
    @Expose(deserialize = false)
    public String clientId;// 用户id
    @Expose(deserialize = false)
    public String residentId;// 居民设备id
    @Expose(deserialize = false)
    public String startTime;// 开始时间
    @Expose(deserialize = false)
    public String endTime;// 结束时间
    /**
     * page, pageLimit and pageStart default to 0 when not set, and 0 is then sent as their value.
     */
    @Expose(deserialize = false)
    public int page;// 第几页
    @Expose(deserialize = false)
    public int pageLimit;// 每页数目
    @Expose(deserialize = false)
    public int pageStart;// 页码

    @Expose(deserialize = false)
    public String clientName;// 用户姓名
    @Expose(deserialize = false)
    public String tradeId;// 操作员信息
    @Expose(deserialize = false)
    public String tradeName;// 操作员姓名
    @Expose(deserialize = false)
    public String areaId;// 居民区域
    @Expose(deserialize = false)
    public String areaName;// 居民区域名称
    @Expose(deserialize = false)
    public String serviceCenterId;// 居民所属社区服务中心
    @Expose(deserialize = false)
    public String serviceCenterName;// 居民所属社区服务中心名称
    @Expose(deserialize = false)
    public String projectId;// 项目ID
    @Expose(deserialize = false)
    public String projectName;// 项目名称
    @Expose(deserialize = false)
    public String enable;// 检测状态
    @Expose(deserialize = false)
    public String typeId;// 类型
    @Expose(deserialize = false)
    public String documentSerialNumber;// 证件序列号


    /**
     * These reply fields stay at their defaults (null or false) until a response is parsed into
     * this object.
     */
    @Expose(serialize = false)
    public String code;
    @Expose(serialize = false)
    public boolean isSuccess;
    @Expose(serialize = false)
    public String msg;
    @Expose(serialize = false)
    public Object resultPageBean;
    /**
     * Matching records come back here as ResidentData_New entries, the same type that
     * BabyBoHistoryItemAdapter lists. The field stays null if the reply has none.
     */
    @Expose(serialize = false)
    public List<ResidentData_New> resultBean;

}
