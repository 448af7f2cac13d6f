/*
 * Holds the table and column names for RESIDENT_HEALTH_DATA_EXAM, matching the columns that
 * SqliteHelper creates.
 */
package com.brivevia.healthapplication.db;

//公共字段
public class SqliteFields {
    /**
     * These constants are compile-time Strings, so they can be read without an instance of this
     * non-static inner class.
     */
    public class RESIDENT_HEALTH_DATA_EXAM{
        public static final String TB_NAME="RESIDENT_HEALTH_DATA_EXAM";
        public static final String ID="ID";
        public static final String residentId="residentId";
        public static final String documentSerialNumber="documentSerialNumber";
        public static final String itemCode="itemCode";
        public static final String itemName="itemName";
        public static final String valueType="valueType";
        public static final String value="value";
        public static final String unit="unit";
        public static final String descValue="descValue";
        public static final String createTime="createTime";
        public static final String CLAZZ="CLAZZ";
    }
}
