/*
 * Carries a login exchange as one Gson-mapped object. The caller fills the request fields and
 * serializes the bean, and the server's JSON reply is parsed back into the same class, which fills
 * the status fields and the nested ResultBeanBean record. The split between outgoing and incoming
 * fields rests entirely on the @Expose flags. Those flags take effect only on a Gson built with
 * excludeFieldsWithoutExposeAnnotation; a plain Gson ignores them and writes and reads every
 * field. Apart from toString, nothing here sends, checks or stores anything.
 */
package com.brivevia.healthapplication.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brivevia.healthapplication.utils.IBean;

/**
 * Fields are public and mutable, and there is no declared constructor, so Gson fills them
 * reflectively and callers set request fields directly before serializing. The implicit no-arg
 * constructor leaves every String null and isSuccess false.
 */
public class LoginBean implements IBean {
    /**
     * The first eight fields are request-only. With deserialize=false, Gson writes them into the
     * outgoing JSON but skips them when reading a reply, so a parsed reply leaves them null even
     * if the server echoes the same keys.
     */
    @Expose(deserialize = false)
    public String userId;
    /**
     * Serialized exactly as set; toString below also prints it.
     */
    @Expose(deserialize = false)
    public String password;
    /**
     * The project, service-center and trade id/name pairs travel as independent strings. Nothing
     * here checks that an id matches its name, and toString leaves all six out.
     */
    @Expose(deserialize = false)
    public String projectName;
    @Expose(deserialize = false)
    public String projectId;
    @Expose(deserialize = false)
    public String serviceCenterName;
    @Expose(deserialize = false)
    public String serviceCenterId;
    @Expose(deserialize = false)
    public String tradeName;
    @Expose(deserialize = false)
    public String tradeId;

    /**
     * The remaining fields are reply-only. With serialize=false, Gson reads them from the server's
     * JSON but never writes them, so a request built from this class carries no code, msg or
     * result keys even if they were set.
     */
    @Expose(serialize = false)
    public String code;
    /**
     * Under Gson's default naming this binds to the JSON key isSuccess, not success. A missing key
     * or a JSON null leaves the primitive at false, so a reply without the flag reads as a
     * failure.
     */
    @Expose(serialize = false)
    public boolean isSuccess;
    @Expose(serialize = false)
    public String msg;
    /**
     * Held as text. Gson's String reading also accepts a JSON number or boolean and stores it as
     * text, but a JSON object or array under this key makes parsing fail.
     */
    @Expose(serialize = false)
    public String result;
    /**
     * Filled from the reply's resultBean object. It stays null when that key is missing or null,
     * so callers must check it before reading its fields.
     */
    @Expose(serialize = false)
    public ResultBeanBean resultBean;
    /**
     * The same String rule as result applies: an object or array value here fails the whole parse.
     */
    @Expose(serialize = false)
    public String resultPageBean;

    @Override
    public String toString() {
        // Prints userId and password from the request side plus every reply field. resultBean is
        // expanded through ResultBeanBean.toString, or printed as null.
        return "LoginBean{" +
                "userId='" + userId + '\'' +
                ", password='" + password + '\'' +
                ", code='" + code + '\'' +
                ", isSuccess=" + isSuccess +
                ", msg='" + msg + '\'' +
                ", result='" + result + '\'' +
                ", resultBean=" + resultBean +
                ", resultPageBean='" + resultPageBean + '\'' +
                '}';
    }

    /**
     * Record of the person returned in the reply. Every field is serialize=false, so the record is
     * only ever read from JSON. Because the class is static, Gson can create it without an
     * enclosing LoginBean instance. It is a separate type from RegisterBean.ResultBeanBean despite
     * the shared simple name, so neither can be assigned to the other.
     */
    public static class ResultBeanBean {
        @SerializedName("userId")
        @Expose(serialize = false)
        public String userIdX;
        /**
         * Reads the reply's password key; toString prints it under the name passwordX.
         */
        @SerializedName("password")
        @Expose(serialize = false)
        public String passwordX;
        @Expose(serialize = false)
        public String archivingTime;
        @Expose(serialize = false)
        public String birthday;
        /**
         * Location fields come as separate id and name strings, such as cityId with cityName.
         * Nothing here keeps a pair in step.
         */
        @Expose(serialize = false)
        public String cityId;
        @Expose(serialize = false)
        public String cityName;
        @Expose(serialize = false)
        public String credentialsNo;
        @Expose(serialize = false)
        public String districtId;
        @Expose(serialize = false)
        public String districtName;
        @Expose(serialize = false)
        public String mobilePhone;
        @Expose(serialize = false)
        public String name;
        @Expose(serialize = false)
        public String ownerId;
        @Expose(serialize = false)
        public String ownerName;
        /**
         * Kept as a String even when the server sends a number: a JSON 20 is stored as the text
         * "20" and must be parsed by the caller before any arithmetic.
         */
        @Expose(serialize = false)
        public String pageSize;
        @Expose(serialize = false)
        public String provinceId;
        @Expose(serialize = false)
        public String provinceName;
        @Expose(serialize = false)
        public String streetId;
        @Expose(serialize = false)
        public String streetName;
        @Expose(serialize = false)
        public String townId;
        @Expose(serialize = false)
        public String townName;
        @Expose(serialize = false)
        public String villageCommitteeId;
        /**
         * The only non-String scalar in this record. A missing or null key leaves 0, and a number
         * or a quoted numeric string such as "42" is read as 42. Any text that is not a whole
         * number makes the parse throw.
         */
        @Expose(serialize = false)
        public long id;
        @Expose(serialize = false)
        public String residentId;
        @Expose(serialize = false)
        public String createTime;
        @Expose(serialize = false)
        public String enable;
        @Expose(serialize = false)
        public String tradeId;
        @Expose(serialize = false)
        public String tradeName;
        @Expose(serialize = false)
        public String projectId;
        @Expose(serialize = false)
        public String projectName;
        @Expose(serialize = false)
        public String serviceCenterId;
        @Expose(serialize = false)
        public String serviceCenterName;
        @Expose(serialize = false)
        public String clientId;
        @Expose(serialize = false)
        public String clientName;
        @Expose(serialize = false)
        public String areaId;
        @Expose(serialize = false)
        public String areaName;
        @Expose(serialize = false)
        public String wechat;
        @Expose(serialize = false)
        public String selfPhone;
        @Expose(serialize = false)
        public String contactPhone;
        @Expose(serialize = false)
        public String contactName;
        @Expose(serialize = false)
        public String openId;
        @Expose(serialize = false)
        public String unionId;
        /**
         * Kept as a String, so a JSON true arrives as the text "true" rather than as a boolean.
         */
        @Expose(serialize = false)
        public String isSigned;
        @Expose(serialize = false)
        public String occupationId;
        @Expose(serialize = false)
        public String occupationName;
        @Expose(serialize = false)
        public String workUnit;
        @Expose(serialize = false)
        public String registerAddress;
        @Expose(serialize = false)
        public String sexName;
        @Expose(serialize = false)
        public String sexId;
        @Expose(serialize = false)
        public String relationshipName;
        @Expose(serialize = false)
        public String relationshipId;
        @Expose(serialize = false)
        public String nationName;
        @Expose(serialize = false)
        public String nationId;
        @Expose(serialize = false)
        public String nationOther;
        @Expose(serialize = false)
        public String archivingUnitId;
        @Expose(serialize = false)
        public String archivingUnitName;
        @Expose(serialize = false)
        public String maritalStatusId;
        @Expose(serialize = false)
        public String maritalStatusName;
        @Expose(serialize = false)
        public String nfcNo;
        @Expose(serialize = false)
        public String attributionPopulation;
        @Expose(serialize = false)
        public String attributionPopulationId;
        @Expose(serialize = false)
        public String fuelTypeOtherName;
        @Expose(serialize = false)
        public String fuelTypeName;
        @Expose(serialize = false)
        public String fuelTypeId;
        @Expose(serialize = false)
        public String paymentTypeOtherName;
        @Expose(serialize = false)
        public String paymentTypeName;
        @Expose(serialize = false)
        public String paymentTypeId;
        @Expose(serialize = false)
        public String kitchenExhaustFacilitiesName;
        @Expose(serialize = false)
        public String kitchenExhaustFacilitiesId;
        @Expose(serialize = false)
        public String resideDetailAddress;
        @Expose(serialize = false)
        public String pastHistorySurvey;
        @Expose(serialize = false)
        public String pastHistorySurveyId;
        @Expose(serialize = false)
        public String disabilityOtherName;
        @Expose(serialize = false)
        public String disabilityName;
        @Expose(serialize = false)
        public String disabilityId;
        @Expose(serialize = false)
        public String bloodRhTypeName;
        @Expose(serialize = false)
        public String bloodRhTypeId;
        @Expose(serialize = false)
        public String bloodTypeName;
        @Expose(serialize = false)
        public String bloodTypeId;
        @Expose(serialize = false)
        public String doctorGroupId;
        @Expose(serialize = false)
        public String corralId;
        @Expose(serialize = false)
        public String corralName;
        @Expose(serialize = false)
        public String familyId;
        @Expose(serialize = false)
        public String drinkingName;
        @Expose(serialize = false)
        public String drinkingId;
        @Expose(serialize = false)
        public String drinkingOtherName;
        @Expose(serialize = false)
        public String toiletName;
        @Expose(serialize = false)
        public String toiletId;
        @Expose(serialize = false)
        public String resideTypeName;
        @Expose(serialize = false)
        public String resideTypeId;
        /**
         * Typed as String despite its name, so the reply must carry text, a number or null here. A
         * nested JSON object under this key makes the whole parse fail.
         */
        @Expose(serialize = false)
        public String residentHealthInfoBean;
        @Expose(serialize = false)
        public String getVillageCommitteeName;
        @Expose(serialize = false)
        public String residentImage;
        @Expose(serialize = false)
        public String archivingPeopleName;
        @Expose(serialize = false)
        public String archivingPeopleId;
        @Expose(serialize = false)
        public String educationName;
        @Expose(serialize = false)
        public String educationId;
        @Expose(serialize = false)
        public String roleId;
        @Expose(serialize = false)
        public String roleName;

        @Override
        public String toString() {
            // Lists the fields in alphabetical order rather than declaration order, with userIdX
            // and passwordX under their Java names. A new field must be added here by hand, or it
            // will not appear in the output.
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
                    ", passwordX='" + passwordX + '\'' +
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
    }
}
