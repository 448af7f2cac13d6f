/*
 * Exam-record header that Gson both writes and reads, since every field carries a bare @Expose.
 * Besides resident, doctor, trade, project, service-center and client details, it holds a list of
 * per-item ResidentHealthExamDataBean values. Most values, including age and examDuration, are
 * kept as strings, so any arithmetic happens in callers.
 */
package com.brivevia.healthapplication.bean;

import com.google.gson.annotations.Expose;
import com.brivevia.healthapplication.utils.IBean;

import java.util.ArrayList;
import java.util.List;

public class ResidentData_New implements IBean {
    /**
     * An int, so id reads as 0 when it is missing or null in the JSON; 0 cannot be told apart from
     * an absent id.
     */
    @Expose
    public int id;
    @Expose
    public String documentSerialNumber;
    @Expose
    public String familyId;
    @Expose
    public String residentId;
    @Expose
    public String tradeId;
    @Expose
    public String tradeName;
    @Expose
    public String projectId;
    @Expose
    public String projectName;
    @Expose
    public String serviceCenterId;
    @Expose
    public String serviceCenterName;
    @Expose
    public String clientId;
    @Expose
    public String clientName;
    @Expose
    public String examTime;
    @Expose
    public String name;
    /**
     * Age is split over three strings (age, ageMonth, ageDay). Nothing here checks that they agree
     * or are numeric.
     */
    @Expose
    public String age;
    @Expose
    public String ageMonth;
    @Expose
    public String ageDay;
    @Expose
    public String typeId;
    @Expose
    public String typeName;
    @Expose
    public String examDuration;
    @Expose
    public String sexId;
    @Expose
    public String sexName;
    @Expose
    public String doctorId;
    @Expose
    public String doctorName;
    @Expose
    public String conclusion;
    @Expose
    public String signature;
    @Expose
    public String ownerId;
    @Expose
    public String ownerName;
    @Expose
    public String createTime;
    @Expose
    public List<ResidentHealthExamDataBean> residentHealthExamDataBeans = new ArrayList<>();
    @Expose
    public String tempValue;
    @Expose
    public String examCount;
    @Expose
    public String alarmTimes;
    @Expose
    public String baseValue;


    @Override
    public String toString() {
        // Leaves out the exam-data list, examCount, alarmTimes and baseValue, and prints tempValue
        // right after tradeName.
        return "ResidentData_New{" +
                "id=" + id +
                ", documentSerialNumber='" + documentSerialNumber + '\'' +
                ", familyId='" + familyId + '\'' +
                ", residentId='" + residentId + '\'' +
                ", tradeId='" + tradeId + '\'' +
                ", tradeName='" + tradeName + '\'' +
                ", tempValue='" + tempValue + '\'' +

                ", projectId='" + projectId + '\'' +
                ", projectName='" + projectName + '\'' +
                ", serviceCenterId='" + serviceCenterId + '\'' +
                ", serviceCenterName='" + serviceCenterName + '\'' +
                ", clientId='" + clientId + '\'' +
                ", clientName='" + clientName + '\'' +
                ", examTime='" + examTime + '\'' +
                ", name='" + name + '\'' +
                ", age='" + age + '\'' +
                ", ageMonth='" + ageMonth + '\'' +
                ", ageDay='" + ageDay + '\'' +
                ", typeId='" + typeId + '\'' +
                ", typeName='" + typeName + '\'' +
                ", examDuration='" + examDuration + '\'' +
                ", sexId='" + sexId + '\'' +
                ", sexName='" + sexName + '\'' +
                ", doctorId='" + doctorId + '\'' +
                ", doctorName='" + doctorName + '\'' +
                ", conclusion='" + conclusion + '\'' +
                ", signature='" + signature + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
