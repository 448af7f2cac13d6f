/*
 * Gson data object that serves both as a query and as its reply. Fields marked @Expose(deserialize
 * = false) describe the query (resident, project, area, client, trade, service center, time range
 * and item codes) and are written out but ignored on parsing. Fields marked @Expose(serialize =
 * false) form the reply envelope, read from JSON but never written. The reply's resultBean holds
 * ResultBeanBean records, and ResultBeanBeanC groups such records with result strings and a date
 * split into numbers.
 */
package com.brivevia.healthapplication.bo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brivevia.healthapplication.utils.IBean;

import java.util.List;

public class XYBHDBean
		implements
		IBean {
	@Expose(serialize = false)
	public String code;
	@Expose(serialize = false)
	public boolean isSuccess;
	@Expose(serialize = false)
	public String msg;
	/**
	 * Typed Object, so Gson fills it with whatever JSON shape arrives, such as a map, list, string
	 * or number, or leaves it null when absent.
	 */
	@Expose(serialize = false)
	public Object resultPageBean;
	/**
	 * Stays null, not empty, when the reply has no resultBean key.
	 */
	@Expose(serialize = false)
	public List<ResultBeanBean> resultBean;
	@Expose(deserialize = false)
	public String residentId;
	@Expose(deserialize = false)
	public String projectName;
	@Expose(deserialize = false)
	public String areaId;
	@Expose(deserialize = false)
	public String clientId;
	@Expose(deserialize = false)
	public String tradeName;
	@Expose(deserialize = false)
	public String clientName;
	@Expose(deserialize = false)
	public String serviceCenterId;
	@Expose(deserialize = false)
	public String serviceCenterName;
	@Expose(deserialize = false)
	public String projectId;
	@Expose(deserialize = false)
	public String tradeId;
	@Expose(deserialize = false)
	public String areaName;
	@Expose(deserialize = false)
	public String enable;
	/**
	 * Plain strings; no date format is checked here.
	 */
	@Expose(deserialize = false)
	public String startTime;
	@Expose(deserialize = false)
	public String endTime;
	@Expose(deserialize = false)
	public String documentSerialNumber;
	/**
	 * Written as a JSON array of strings.
	 */
	@Expose(deserialize = false)
	public List<String> itemCodes;

	public static class ResultBeanBean {
		@Expose(serialize = false)
		public String areaId;
		@Expose(serialize = false)
		public String areaName;
		@Expose(serialize = false)
		public String clientId;
		@Expose(serialize = false)
		public String clientName;
		@Expose(serialize = false)
		public String createTime;
		@Expose(serialize = false)
		public String descValue;
		@Expose(serialize = false)
		public String documentSerialNumber;
		/**
		 * The JSON key enable is read into enableX.
		 */
		@SerializedName("enable")
		@Expose(serialize = false)
		public String enableX;
		@Expose(serialize = false)
		public Object familyId;
		@Expose(serialize = false)
		public Object flag;
		/**
		 * A primitive, so a missing id reads as 0 rather than null.
		 */
		@Expose(serialize = false)
		public int id;
		@Expose(serialize = false)
		public String itemCode;
		@Expose(serialize = false)
		public String itemName;
		@Expose(serialize = false)
		public Object ownerId;
		@Expose(serialize = false)
		public Object ownerName;
		@Expose(serialize = false)
		public String projectId;
		@Expose(serialize = false)
		public String projectName;
		/**
		 * The JSON key residentId is read into residentIdX.
		 */
		@SerializedName("residentId")
		@Expose(serialize = false)
		public String residentIdX;
		@Expose(serialize = false)
		public String serviceCenterId;
		@Expose(serialize = false)
		public String serviceCenterName;
		@Expose(serialize = false)
		public String tradeId;
		@Expose(serialize = false)
		public String tradeName;
		@Expose(serialize = false)
		public Object unit;
		@Expose(serialize = false)
		public String value;
		@Expose(serialize = false)
		public String valueType;

		/**
		 * Object fields print through their own toString, and null ones as the word null.
		 */
		@Override
		public String toString() {
			return "ResultBeanBean{" + "areaId='" + areaId + '\''
					+ ", areaName='" + areaName + '\'' + ", clientId='"
					+ clientId + '\'' + ", clientName='" + clientName + '\''
					+ ", createTime='" + createTime + '\'' + ", descValue='"
					+ descValue + '\'' + ", documentSerialNumber='"
					+ documentSerialNumber + '\'' + ", enableX='" + enableX
					+ '\'' + ", familyId=" + familyId + ", flag=" + flag
					+ ", id=" + id + ", itemCode='" + itemCode + '\''
					+ ", itemName='" + itemName + '\'' + ", ownerId="
					+ ownerId + ", ownerName=" + ownerName + ", projectId='"
					+ projectId + '\'' + ", projectName='" + projectName + '\''
					+ ", residentIdX='" + residentIdX + '\''
					+ ", serviceCenterId='" + serviceCenterId + '\''
					+ ", serviceCenterName='" + serviceCenterName + '\''
					+ ", tradeId='" + tradeId + '\'' + ", tradeName='"
					+ tradeName + '\'' + ", unit=" + unit + ", value='" + value
					+ '\'' + ", valueType='" + valueType + '\'' + '}';
		}
	}

	public static class ResultBeanBeanC {
		public List<ResultBeanBean> mBeans;
		public String xybResult;
		public String itemCode;
		public String itemName;

		public String mlResult;
		public String plResult;

		public String documentSerialNumber;

		public String clientId;
		public String clientName;
		public String createTime;
		/**
		 * Date parts are ints and default to 0 until set.
		 */
		public int day;
		public int month;

		public String ssyResult;
		public String szyResult;
		public String xyResult;
		public int year;

		/**
		 * mBeans is printed last, each element through ResultBeanBean.toString.
		 */
		@Override
		public String toString() {
			return "ResultBeanBeanC{" + "xybResult='" + xybResult + '\''
					+ ", itemCode='" + itemCode + '\'' + ", itemName='"
					+ itemName + '\'' + ", mlResult='" + mlResult + '\''
					+ ", plResult='" + plResult + '\''
					+ ", documentSerialNumber='" + documentSerialNumber + '\''
					+ ", clientId='" + clientId + '\'' + ", clientName='"
					+ clientName + '\'' + ", createTime='" + createTime + '\''
					+ ", ssyResult='" + ssyResult + '\'' + ", szyResult='"
					+ szyResult + '\'' + ", xyResult='" + xyResult + '\''
					+ ", year=" + year + ", month=" + month + ", day=" + day
					+ ", mBeans=" + mBeans + '}';
		}
	}

	/**
	 * Prints the query fields first, then the reply fields, with resultBean expanding each record
	 * through its own toString.
	 */
	@Override
	public String toString() {
		return "XYBHDBean{" + "residentId='" + residentId + '\''
				+ ", projectName='" + projectName + '\'' + ", areaId='" + areaId
				+ '\'' + ", clientId='" + clientId + '\'' + ", tradeName='"
				+ tradeName + '\'' + ", clientName='" + clientName + '\''
				+ ", serviceCenterId='" + serviceCenterId + '\''
				+ ", serviceCenterName='" + serviceCenterName + '\''
				+ ", projectId='" + projectId + '\'' + ", tradeId='" + tradeId
				+ '\'' + ", areaName='" + areaName + '\'' + ", enable='" + enable
				+ '\'' + ", startTime='" + startTime + '\'' + ", endTime='"
				+ endTime + '\'' + ", documentSerialNumber='"
				+ documentSerialNumber + '\'' + ", itemCodes=" + itemCodes
				+ ", code='" + code + '\'' + ", isSuccess=" + isSuccess
				+ ", msg='" + msg + '\'' + ", resultPageBean=" + resultPageBean
				+ ", resultBean=" + resultBean + '}';
	}
}
