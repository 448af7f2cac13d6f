/*
 * One object models a paged query for resident records and also the reply to it. Under a Gson that
 * honours @Expose, the area, client, project, service centre, trade, paging and userId fields are
 * written into the request and ignored on parse. code, isSuccess, msg, result, resultPageBean and
 * resultBean are only filled from the reply. resultPageBean carries paging counters alongside
 * filter names and ids, and resultBean is a list of ResultBeanBean rows. The nested types are
 * read-only, and only the outer class implements IBean.
 */
package com.brivevia.healthapplication.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brivevia.healthapplication.utils.IBean;

import java.util.List;

public class ResidentinfoBean implements IBean{
    /**
     * The filter values are plain strings sent as they are. A null filter is dropped from the JSON
     * unless the Gson was built with serializeNulls, so the server sees the key as absent rather
     * than null.
     */
    @Expose(deserialize = false)
    public String areaId;
    @Expose(deserialize = false)
    public String areaName;
    @Expose(deserialize = false)
    public String clientId;
    @Expose(deserialize = false)
    public String clientName;
    @Expose(deserialize = false)
    public String projectId;
    @Expose(deserialize = false)
    public String projectName;
    @Expose(deserialize = false)
    public String serviceCenterName;
    @Expose(deserialize = false)
    public String serviceCenterId;
    @Expose(deserialize = false)
    public String tradeName;
    @Expose(deserialize = false)
    public String tradeId;
    /**
     * pageStart, pageLimit and page are primitives. An unset one still goes out as 0 instead of
     * being left out, unlike the string filters above.
     */
    @Expose(deserialize = false)
    public int pageStart;
    @Expose(deserialize = false)
    public int pageLimit;
    @Expose(deserialize = false)
    public int page;
    /**
     * Reply fields start as null or false, and a reply without a given key leaves that default in
     * place. For example, isSuccess reads false when the flag is missing.
     */
    @Expose(serialize = false)
    public String code;
    @Expose(serialize = false)
    public boolean isSuccess;
    @Expose(serialize = false)
    public String msg;
    /**
     * userId sits among the reply fields but is request-only: it is written out and never
     * overwritten by parsing.
     */
    @Expose(deserialize = false)
    public String userId;
    @Expose(serialize = false)
    public String result;
    /**
     * resultPageBean is parsed from a JSON object into ResultPageBeanBean. A missing key leaves it
     * null, so callers must null-check it before reading its paging values.
     */
    @Expose(serialize = false)
    public ResultPageBeanBean resultPageBean;
    /**
     * resultBean must arrive as a JSON array of row objects, which Gson builds into an ArrayList.
     * An absent key leaves the field null rather than an empty list.
     */
    @Expose(serialize = false)
    public List<ResultBeanBean> resultBean;



    /**
     * Prints userId, the three paging ints and the reply fields. The area, client, project,
     * service centre and trade filters are not part of the output, so log lines show none of those
     * values.
     */
    @Override
    public String toString() {
        return "ResidentinfoBean{" +
                "userId='" + userId + '\'' +
                ", pageStart=" + pageStart +
                ", pageLimit=" + pageLimit +
                ", page=" + page +
                ", code='" + code + '\'' +
                ", isSuccess=" + isSuccess +
                ", msg='" + msg + '\'' +
                ", result='" + result + '\'' +
                ", resultPageBean=" + resultPageBean +
                ", resultBean=" + resultBean +
                '}';
    }

    public static class ResultPageBeanBean {
        @Expose(serialize = false)
        public String id;
        @Expose(serialize = false)
        public String appName;
        @Expose(serialize = false)
        public String areaCode;
        @Expose(serialize = false)
        public String parentCode;
        @Expose(serialize = false)
        public String areaName;
        @Expose(serialize = false)
        public String level;
        @Expose(serialize = false)
        public String pageTime;
        @Expose(serialize = false)
        public String enable;
        @Expose(serialize = false)
        public String serviceCenterName;
        @Expose(serialize = false)
        public String clientName;
        @Expose(serialize = false)
        public String projectName;
        @Expose(serialize = false)
        public String tradeName;
        @Expose(serialize = false)
        @SerializedName("page")
        public int pageX;
        @Expose(serialize = false)
        @SerializedName("pageLimit")
        public int pageLimitX;
        @Expose(serialize = false)
        @SerializedName("pageStart")
        public int pageStartX;
        /**
         * totalLimit is an int while totalPage is a String. Gson fills totalLimit from a number or
         * a numeric string such as "40", and fills totalPage from a string or a number such as 4,
         * which becomes "4". A missing totalLimit stays 0.
         */
        @Expose(serialize = false)
        public int totalLimit;
        @Expose(serialize = false)
        public String totalPage;
        @Expose(serialize = false)
        public String ownerName;
        @Expose(serialize = false)
        public String searchTimeType;
        @Expose(serialize = false)
        public String deviceGroupSerialNo;
        /**
         * startTime, endTime and createTime keep the raw strings from the reply. No date parsing
         * happens here, so whatever format the server uses passes through unchanged.
         */
        @Expose(serialize = false)
        public String startTime;
        @Expose(serialize = false)
        public String endTime;
        @Expose(serialize = false)
        public String createTime;
        @Expose(serialize = false)
        public String ownerId;
        @Expose(serialize = false)
        public String areaId;
        @Expose(serialize = false)
        public String serviceCenterId;
        @Expose(serialize = false)
        public String clientId;
        @Expose(serialize = false)
        public String projectId;
        @Expose(serialize = false)
        public String tradeId;
        @Expose(serialize = false)
        public String residentId;

        /**
         * Fields print in a near-alphabetical order that differs from declaration order. The page
         * counters appear under their Java names, so the log shows pageX=2 where the JSON said
         * "page":2.
         */
        @Override
        public String toString() {
            return "ResultPageBeanBean{" +
                    "appName='" + appName + '\'' +
                    ", areaCode='" + areaCode + '\'' +
                    ", areaId='" + areaId + '\'' +
                    ", areaName='" + areaName + '\'' +
                    ", clientId='" + clientId + '\'' +
                    ", clientName='" + clientName + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", deviceGroupSerialNo='" + deviceGroupSerialNo + '\'' +
                    ", enable='" + enable + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", id='" + id + '\'' +
                    ", level='" + level + '\'' +
                    ", ownerId='" + ownerId + '\'' +
                    ", ownerName='" + ownerName + '\'' +
                    ", pageX=" + pageX +
                    ", pageLimitX=" + pageLimitX +
                    ", pageStartX=" + pageStartX +
                    ", pageTime='" + pageTime + '\'' +
                    ", parentCode='" + parentCode + '\'' +
                    ", projectId='" + projectId + '\'' +
                    ", projectName='" + projectName + '\'' +
                    ", residentId='" + residentId + '\'' +
                    ", searchTimeType='" + searchTimeType + '\'' +
                    ", serviceCenterId='" + serviceCenterId + '\'' +
                    ", serviceCenterName='" + serviceCenterName + '\'' +
                    ", startTime='" + startTime + '\'' +
                    ", totalLimit=" + totalLimit +
                    ", totalPage='" + totalPage + '\'' +
                    ", tradeId='" + tradeId + '\'' +
                    ", tradeName='" + tradeName + '\'' +
                    '}';
        }
    }

    public static class ResultBeanBean {
        /**
         * Prints every row field in near-alphabetical order. id is the one value printed without
         * quotes because it is a long, and null strings print as the text null inside quotes.
         */
        @Override
        public String toString() {
            return "ResultBeanBean{" +
                    "archivingPeopleId='" + archivingPeopleId + '\'' +
                    ", archivingPeopleName='" + archivingPeopleName + '\'' +
                    ", archivingTime='" + archivingTime + '\'' +
                    ", archivingUnitId='" + archivingUnitId + '\'' +
                    ", archivingUnitName='" + archivingUnitName + '\'' +
                    ", areaId='" + areaId + '\'' +
                    ", areaName='" + areaName + '\'' +
                    ", attributionPopulation='" + attributionPopulation + '\'' +
                    ", attributionPopulationId='" + attributionPopulationId + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", bloodRhTypeId='" + bloodRhTypeId + '\'' +
                    ", bloodRhTypeName='" + bloodRhTypeName + '\'' +
                    ", bloodTypeId='" + bloodTypeId + '\'' +
                    ", bloodTypeName='" + bloodTypeName + '\'' +
                    ", cityId='" + cityId + '\'' +
                    ", cityName='" + cityName + '\'' +
                    ", clientId='" + clientId + '\'' +
                    ", clientName='" + clientName + '\'' +
                    ", contactName='" + contactName + '\'' +
                    ", contactPhone='" + contactPhone + '\'' +
                    ", corralId='" + corralId + '\'' +
                    ", corralName='" + corralName + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", credentialsNo='" + credentialsNo + '\'' +
                    ", disabilityId='" + disabilityId + '\'' +
                    ", disabilityName='" + disabilityName + '\'' +
                    ", disabilityOtherName='" + disabilityOtherName + '\'' +
                    ", districtId='" + districtId + '\'' +
                    ", districtName='" + districtName + '\'' +
                    ", doctorGroupId='" + doctorGroupId + '\'' +
                    ", drinkingId='" + drinkingId + '\'' +
                    ", drinkingName='" + drinkingName + '\'' +
                    ", drinkingOtherName='" + drinkingOtherName + '\'' +
                    ", educationId='" + educationId + '\'' +
                    ", educationName='" + educationName + '\'' +
                    ", enable='" + enable + '\'' +
                    ", familyId='" + familyId + '\'' +
                    ", fuelTypeId='" + fuelTypeId + '\'' +
                    ", fuelTypeName='" + fuelTypeName + '\'' +
                    ", fuelTypeOtherName='" + fuelTypeOtherName + '\'' +
                    ", getVillageCommitteeName='" + getVillageCommitteeName + '\'' +
                    ", id=" + id +
                    ", isSigned='" + isSigned + '\'' +
                    ", kitchenExhaustFacilitiesId='" + kitchenExhaustFacilitiesId + '\'' +
                    ", kitchenExhaustFacilitiesName='" + kitchenExhaustFacilitiesName + '\'' +
                    ", maritalStatusId='" + maritalStatusId + '\'' +
                    ", maritalStatusName='" + maritalStatusName + '\'' +
                    ", mobilePhone='" + mobilePhone + '\'' +
                    ", name='" + name + '\'' +
                    ", nationId='" + nationId + '\'' +
                    ", nationName='" + nationName + '\'' +
                    ", nationOther='" + nationOther + '\'' +
                    ", nfcNo='" + nfcNo + '\'' +
                    ", occupationId='" + occupationId + '\'' +
                    ", occupationName='" + occupationName + '\'' +
                    ", openId='" + openId + '\'' +
                    ", ownerId='" + ownerId + '\'' +
                    ", ownerName='" + ownerName + '\'' +
                    ", pageSize='" + pageSize + '\'' +
                    ", password='" + password + '\'' +
                    ", pastHistorySurvey='" + pastHistorySurvey + '\'' +
                    ", pastHistorySurveyId='" + pastHistorySurveyId + '\'' +
                    ", paymentTypeId='" + paymentTypeId + '\'' +
                    ", paymentTypeName='" + paymentTypeName + '\'' +
                    ", paymentTypeOtherName='" + paymentTypeOtherName + '\'' +
                    ", projectId='" + projectId + '\'' +
                    ", projectName='" + projectName + '\'' +
                    ", provinceId='" + provinceId + '\'' +
                    ", provinceName='" + provinceName + '\'' +
                    ", registerAddress='" + registerAddress + '\'' +
                    ", relationshipId='" + relationshipId + '\'' +
                    ", relationshipName='" + relationshipName + '\'' +
                    ", resideDetailAddress='" + resideDetailAddress + '\'' +
                    ", resideTypeId='" + resideTypeId + '\'' +
                    ", resideTypeName='" + resideTypeName + '\'' +
                    ", residentHealthInfoBean='" + residentHealthInfoBean + '\'' +
                    ", residentId='" + residentId + '\'' +
                    ", residentImage='" + residentImage + '\'' +
                    ", roleId='" + roleId + '\'' +
                    ", roleName='" + roleName + '\'' +
                    ", selfPhone='" + selfPhone + '\'' +
                    ", serviceCenterId='" + serviceCenterId + '\'' +
                    ", serviceCenterName='" + serviceCenterName + '\'' +
                    ", sexId='" + sexId + '\'' +
                    ", sexName='" + sexName + '\'' +
                    ", streetId='" + streetId + '\'' +
                    ", streetName='" + streetName + '\'' +
                    ", toiletId='" + toiletId + '\'' +
                    ", toiletName='" + toiletName + '\'' +
                    ", townId='" + townId + '\'' +
                    ", townName='" + townName + '\'' +
                    ", tradeId='" + tradeId + '\'' +
                    ", tradeName='" + tradeName + '\'' +
                    ", unionId='" + unionId + '\'' +
                    ", userIdX='" + userIdX + '\'' +
                    ", villageCommitteeId='" + villageCommitteeId + '\'' +
                    ", wechat='" + wechat + '\'' +
                    ", workUnit='" + workUnit + '\'' +
                    '}';
        }

        /**
         * 档案本地录入ID
         */
        @Expose(serialize = false)
        public String archivingPeopleId;
        /**
         * 档案本地录入姓名
         */
        @Expose(serialize = false)
        public String archivingPeopleName;
        /**
         * 档案本地录入时间
         */
        @Expose(serialize = false)
        public String archivingTime;
        /**
         * 档案本地录入机构id
         */
        @Expose(serialize = false)
        public String archivingUnitId;
        /**
         * 档案本地录入机构名称
         */
        @Expose(serialize = false)
        public String archivingUnitName;
        /**
         * Like the other Id and Name pairs below, areaId and areaName are separate strings. Gson
         * sets each only from its own key, and nothing here keeps the two in step.
         */
        @Expose(serialize = false)
        public String areaId;
        @Expose(serialize = false)
        public String areaName;
        @Expose(serialize = false)
        public String attributionPopulation;
        @Expose(serialize = false)
        public String attributionPopulationId;
        /**
         * birthday is the raw string from the reply. No date parsing or format check happens in
         * this class.
         */
        @Expose(serialize = false)
        public String birthday;
        /**
         * The Rh and blood type ids and names are independent strings. A reply that carries an id
         * but no name leaves the name null.
         */
        @Expose(serialize = false)
        public String bloodRhTypeId;
        @Expose(serialize = false)
        public String bloodRhTypeName;
        @Expose(serialize = false)
        public String bloodTypeId;
        @Expose(serialize = false)
        public String bloodTypeName;
        @Expose(serialize = false)
        public String cityId;
        @Expose(serialize = false)
        public String cityName;
        @Expose(serialize = false)
        public String clientId;
        @Expose(serialize = false)
        public String clientName;
        @Expose(serialize = false)
        public String contactName;
        @Expose(serialize = false)
        public String contactPhone;
        @Expose(serialize = false)
        public String corralId;
        @Expose(serialize = false)
        public String corralName;
        /**
         * createTime is kept as the server's text, the same as the time fields in
         * ResultPageBeanBean, so comparing or sorting rows by it compares strings, not instants.
         */
        @Expose(serialize = false)
        public String createTime;
        /**
         * credentialsNo is a String, so a value sent as a JSON string keeps any leading zeros or
         * letters that a numeric type would lose.
         */
        @Expose(serialize = false)
        public String credentialsNo;
        /**
         * The disability, drinking, fuel type and payment type groups each hold Id, Name and
         * OtherName strings. Each is read independently, so any one of the three may be null while
         * the others are set.
         */
        @Expose(serialize = false)
        public String disabilityId;
        @Expose(serialize = false)
        public String disabilityName;
        @Expose(serialize = false)
        public String disabilityOtherName;
        @Expose(serialize = false)
        public String districtId;
        @Expose(serialize = false)
        public String districtName;
        @Expose(serialize = false)
        public String doctorGroupId;
        @Expose(serialize = false)
        public String drinkingId;
        @Expose(serialize = false)
        public String drinkingName;
        @Expose(serialize = false)
        public String drinkingOtherName;
        @Expose(serialize = false)
        public String educationId;
        @Expose(serialize = false)
        public String educationName;
        @Expose(serialize = false)
        public String enable;
        @Expose(serialize = false)
        public String familyId;
        @Expose(serialize = false)
        public String fuelTypeId;
        @Expose(serialize = false)
        public String fuelTypeName;
        @Expose(serialize = false)
        public String fuelTypeOtherName;
        @Expose(serialize = false)
        public String getVillageCommitteeName;
        /**
         * id is a long, the one numeric field in the row. A missing id leaves 0, a quoted "123"
         * still parses, and a non-integral value such as 5.5 or a number beyond the long range
         * makes the parse fail.
         */
        @Expose(serialize = false)
        public long id;
        /**
         * isSigned is a String, not a boolean. A JSON true arrives as the text "true", and a JSON
         * 1 arrives as "1".
         */
        @Expose(serialize = false)
        public String isSigned;
        @Expose(serialize = false)
        public String kitchenExhaustFacilitiesId;
        @Expose(serialize = false)
        public String kitchenExhaustFacilitiesName;
        @Expose(serialize = false)
        public String maritalStatusId;
        @Expose(serialize = false)
        public String maritalStatusName;
        /**
         * The phone fields (mobilePhone, contactPhone, selfPhone) are strings, so their text,
         * including any leading zero or plus sign, is kept exactly as sent.
         */
        @Expose(serialize = false)
        public String mobilePhone;
        @Expose(serialize = false)
        public String name;
        @Expose(serialize = false)
        public String nationId;
        @Expose(serialize = false)
        public String nationName;
        @Expose(serialize = false)
        public String nationOther;
        @Expose(serialize = false)
        public String nfcNo;
        @Expose(serialize = false)
        public String occupationId;
        @Expose(serialize = false)
        public String occupationName;
        @Expose(serialize = false)
        public String openId;
        @Expose(serialize = false)
        public String ownerId;
        @Expose(serialize = false)
        public String ownerName;
        /**
         * pageSize is a String inside each row, so a numeric 20 reads as "20". It is unrelated to
         * the int paging fields of the outer class.
         */
        @Expose(serialize = false)
        public String pageSize;
        @Expose(serialize = false)
        public String password;
        @Expose(serialize = false)
        public String pastHistorySurvey;
        @Expose(serialize = false)
        public String pastHistorySurveyId;
        @Expose(serialize = false)
        public String paymentTypeId;
        @Expose(serialize = false)
        public String paymentTypeName;
        @Expose(serialize = false)
        public String paymentTypeOtherName;
        @Expose(serialize = false)
        public String projectId;
        @Expose(serialize = false)
        public String projectName;
        @Expose(serialize = false)
        public String provinceId;
        @Expose(serialize = false)
        public String provinceName;
        @Expose(serialize = false)
        public String registerAddress;
        @Expose(serialize = false)
        public String relationshipId;
        @Expose(serialize = false)
        public String relationshipName;
        @Expose(serialize = false)
        public String resideDetailAddress;
        @Expose(serialize = false)
        public String resideTypeId;
        @Expose(serialize = false)
        public String resideTypeName;
        /**
         * residentHealthInfoBean is typed as String. The reply must carry it as a string, number,
         * boolean or null, because a nested JSON object here makes Gson's parse of the whole reply
         * fail.
         */
        @Expose(serialize = false)
        public String residentHealthInfoBean;
        @Expose(serialize = false)
        public String residentId;
        /**
         * residentImage holds whatever text the reply gives. Nothing here fetches or decodes it.
         */
        @Expose(serialize = false)
        public String residentImage;
        @Expose(serialize = false)
        public String roleId;
        @Expose(serialize = false)
        public String roleName;
        @Expose(serialize = false)
        public String selfPhone;
        @Expose(serialize = false)
        public String serviceCenterId;
        @Expose(serialize = false)
        public String serviceCenterName;
        @Expose(serialize = false)
        public String sexId;
        @Expose(serialize = false)
        public String sexName;
        @Expose(serialize = false)
        public String streetId;
        @Expose(serialize = false)
        public String streetName;
        @Expose(serialize = false)
        public String toiletId;
        @Expose(serialize = false)
        public String toiletName;
        @Expose(serialize = false)
        public String townId;
        @Expose(serialize = false)
        public String townName;
        @Expose(serialize = false)
        public String tradeId;
        @Expose(serialize = false)
        public String tradeName;
        @Expose(serialize = false)
        public String unionId;
        /**
         * The reply key userId fills userIdX, and toString prints it as userIdX. This row field is
         * separate from the outer userId, which is request-only.
         */
        @Expose(serialize = false)
        @SerializedName("userId")
        public String userIdX;
        @Expose(serialize = false)
        public String villageCommitteeId;
        @Expose(serialize = false)
        public String wechat;
        /**
         * Like every row field, workUnit is read-only and left null when its key is absent.
         */
        @Expose(serialize = false)
        public String workUnit;
    }
}
