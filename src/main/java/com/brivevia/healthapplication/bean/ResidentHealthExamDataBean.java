/*
 * One exam item value for a resident, built in code and serialized outward. Every field is
 * deserialize=false, so on a Gson built with excludeFieldsWithoutExposeAnnotation the bean is
 * written but never filled from JSON. Instances come either from the no-arg constructor plus
 * direct field writes, or from the all-fields constructor. toString prints every field.
 */
package com.brivevia.healthapplication.bean;

import com.google.gson.annotations.Expose;
import com.brivevia.healthapplication.utils.IBean;

public class ResidentHealthExamDataBean implements IBean {
    /**
     * A boxed Long, so an unset id is null rather than 0. Gson skips null fields unless
     * serializeNulls is set, so such an instance produces JSON with no id key, while id = 5L
     * writes "id":5.
     */
    @Expose(deserialize = false)
    public Long id;
    @Expose(deserialize = false)
    public String documentSerialNumber;
    @Expose(deserialize = false)
    public String familyId;
    @Expose(deserialize = false)
    public String residentId;
    @Expose(deserialize = false)
    public String tradeId;
    @Expose(deserialize = false)
    public String tradeName;
    @Expose(deserialize = false)
    public String projectId;
    @Expose(deserialize = false)
    public String projectName;
    @Expose(deserialize = false)
    public String serviceCenterId;
    @Expose(deserialize = false)
    public String serviceCenterName;
    @Expose(deserialize = false)
    public String clientId;
    @Expose(deserialize = false)
    public String clientName;
    @Expose(deserialize = false)
    public String areaId;
    @Expose(deserialize = false)
    public String areaName;
    @Expose(deserialize = false)
    public String itemCode;
    @Expose(deserialize = false)
    public String itemName;
    /**
     * valueType, value, descValue, unit and flag are all free strings. Nothing here ties a value
     * to its type or unit, or checks that a value is a number.
     */
    @Expose(deserialize = false)
    public String valueType;
    @Expose(deserialize = false)
    public String value;
    @Expose(deserialize = false)
    public String descValue;
    @Expose(deserialize = false)
    public String unit;
    @Expose(deserialize = false)
    public String flag;
    @Expose(deserialize = false)
    public String enable;
    @Expose(deserialize = false)
    public String ownerId;
    @Expose(deserialize = false)
    public String ownerName;
    @Expose(deserialize = false)
    public String createTime;

    @Override
    public String toString() {
        return "ResidentHealthExamDataBean{" +
                "id=" + id +
                ", documentSerialNumber='" + documentSerialNumber + '\'' +
                ", familyId='" + familyId + '\'' +
                ", residentId='" + residentId + '\'' +
                ", tradeId='" + tradeId + '\'' +
                ", tradeName='" + tradeName + '\'' +
                ", projectId='" + projectId + '\'' +
                ", projectName='" + projectName + '\'' +
                ", serviceCenterId='" + serviceCenterId + '\'' +
                ", serviceCenterName='" + serviceCenterName + '\'' +
                ", clientId='" + clientId + '\'' +
                ", clientName='" + clientName + '\'' +
                ", areaId='" + areaId + '\'' +
                ", areaName='" + areaName + '\'' +
                ", itemCode='" + itemCode + '\'' +
                ", itemName='" + itemName + '\'' +
                ", valueType='" + valueType + '\'' +
                ", value='" + value + '\'' +
                ", descValue='" + descValue + '\'' +
                ", unit='" + unit + '\'' +
                ", flag='" + flag + '\'' +
                ", enable='" + enable + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }

    /**
     * Needed explicitly, because declaring the full constructor removes Java's implicit no-arg
     * one. Callers that set fields one by one rely on it, as does Gson when it creates instances;
     * it leaves every field null.
     */
    public ResidentHealthExamDataBean() {
    }

    /**
     * Takes all 25 fields positionally in declaration order. Since 24 of them are Strings,
     * swapping two arguments compiles without error and stores the values in the wrong fields.
     * Arguments are stored as given, with no null or format checks.
     */
    public ResidentHealthExamDataBean(Long id, String documentSerialNumber, String familyId, String residentId, String tradeId, String tradeName, String projectId, String projectName, String serviceCenterId, String serviceCenterName, String clientId, String clientName, String areaId, String areaName, String itemCode, String itemName, String valueType, String value, String descValue, String unit, String flag, String enable, String ownerId, String ownerName, String createTime) {
        // Each assignment matches one parameter. A field added to the class must also be added to
        // the signature and here, or this constructor leaves it null.
        this.id = id;
        this.documentSerialNumber = documentSerialNumber;
        this.familyId = familyId;
        this.residentId = residentId;
        this.tradeId = tradeId;
        this.tradeName = tradeName;
        this.projectId = projectId;
        this.projectName = projectName;
        this.serviceCenterId = serviceCenterId;
        this.serviceCenterName = serviceCenterName;
        this.clientId = clientId;
        this.clientName = clientName;
        this.areaId = areaId;
        this.areaName = areaName;
        this.itemCode = itemCode;
        this.itemName = itemName;
        this.valueType = valueType;
        this.value = value;
        this.descValue = descValue;
        this.unit = unit;
        this.flag = flag;
        this.enable = enable;
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.createTime = createTime;
    }
}
