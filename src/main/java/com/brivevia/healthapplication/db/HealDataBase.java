package com.brivevia.healthapplication.db;

/**
 * 
 * 数据库表的字段名定义 <br>
 *    BgmData   血糖数据表
 *     
 *    EcgData   心电图数据表
 */
public class HealDataBase {
    /**
     *
     * 血糖采集数据表字段
     */
    public static final class BgmData {
        /**
         * Queries sort by the literal "_id desc", so renaming this constant also means changing
         * those strings.
         */
        public static final String KEY_ID = "_id";
        /** 测量时间 **/
        public static final String TIME_TO_TEST = "_test_time";
        /**当前数据类型**/
        public static final String UNIT = "_unit";
        /** 数据**/
        public static final String RATE = "_rate";
        /** 和校验**/
        public static final String CS = "_cs";
        /** 保存时间 **/
        public static final String TIME_TO_SAVE = "_time_save";
        /**
         * Column names are fixed in DBHelper's create statements. Changing a constant changes only
         * newly created files; existing tables keep the old name.
         */
        public static final String DATE = "_date";
    }

    /**
     *
     * 心电图数据表字段
     */
    public static final class EcgData {
        /**  id is key为主键，唯一**/
        public static final String KEY_ID = "_id";
        /** 保存  时间**/
        public static final String TIME_TO_SAVE = "_time_save";
        /** 测量     时间**/
        public static final String DATE = "_date";
        /** 平均心率 **/
        public static final String NAVERAGEHR = "_naveragehr";
        /** 测量     分析结果**/
        public static final String NANALYSIS = "_nanalysis";
        /** 测量的原始数据 **/
        public static final String ECGDATA = "_ecgdata";
        /** 类型 **/
        public static final String TYPE = "_type";
    }

}
