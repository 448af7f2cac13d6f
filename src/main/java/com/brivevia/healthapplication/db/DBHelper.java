/*
 * Creates and migrates the local SQLite database "healdb" at schema version 4, holding glucose and
 * ECG readings plus blood oxygen, blood pressure, daily average, glucose-by-meal, sleep and
 * oxygen-desaturation tables. A fresh install gets the full current schema from onCreate. An older
 * file is brought forward by onUpgrade, one version at a time, where each step rebuilds tables by
 * renaming, recreating and copying. GetDataBase builds this helper with the name and version
 * constants, and DataBaseAccess reads and writes the bgm_data and ecg_data tables through it.
 */
package com.brivevia.healthapplication.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivevia.devices.bt4.BleLog;

/**
 * 数据库帮助类, 数据表包括
 * 1. ecg_data   表   数据表
 * 2. bgm_data   表   数据表
 * 以及血氧、血压、睡眠等数据表
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * File name of the database, used by the one-argument constructor, by GetDataBase and by
     * deleteDataBase.
     */
    public static final String DATABASE_NAME = "healdb";
    /**
     * 血糖采集数据表名
     */
    public static final String DATABASE_TABLE_BGM = "bgm_data";
    /**
     * 心电图数据表名
     */
    public static final String DATABASE_TABLE_ECG = "ecg_data";

    /**
     * 数据库版本
     */
    public static final int DATABASE_VERSION = 4;


    /**
     * 血糖采集数据表
     */
    private static final String BGMDATA_CREATE = "create table IF NOT EXISTS " + DATABASE_TABLE_BGM
            + " ( " + HealDataBase.BgmData.KEY_ID + " integer primary key autoincrement, "
            + HealDataBase.BgmData.TIME_TO_SAVE + " text not null, "
            + HealDataBase.BgmData.DATE + " text not null, "
            + HealDataBase.BgmData.UNIT + " text not null, "
            + HealDataBase.BgmData.RATE + " text not null, "
            + HealDataBase.BgmData.CS + " text not null, "
            + HealDataBase.BgmData.TIME_TO_TEST + " text not null  "
            + ");";
    /**
     * 心电图数据表创建语句
     */
    private static final String ECGDATA_CREATE = "create table if not exists " + DATABASE_TABLE_ECG
            + " ( " + HealDataBase.EcgData.KEY_ID + " integer primary key autoincrement, "   // 主键
            + HealDataBase.EcgData.TYPE + " text not null, "       // 心电图采集类型
            + HealDataBase.EcgData.TIME_TO_SAVE + " text not null, "  // 保存时间
            + HealDataBase.EcgData.DATE + " text not null, "   // 测量时间
            + HealDataBase.EcgData.NAVERAGEHR + " text not null, "   // 平均心率
            + HealDataBase.EcgData.NANALYSIS + " text not null, "    // 分析结果
            + HealDataBase.EcgData.ECGDATA + " text not null  "    // 心电图原始采集数据
            + ");";

    /**
     * Passes name, factory and version through unchanged; GetDataBase calls this with
     * DATABASE_NAME and DATABASE_VERSION, so both constructors open the same file.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Fixes name and version to the class constants, with the default cursor factory.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The framework calls this only when the file has no schema yet, and onUpgrade is not run
     * after it. Every table must therefore be created here directly in its version-4 form; bloodox
     * and bpm below match the tables that upData_3T4 builds.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(BGMDATA_CREATE);       // 血糖测量数据表
        db.execSQL(ECGDATA_CREATE);       // 心电图测量数据表

        // Unlike the two tables above, these tables have no IF NOT EXISTS, so this method must not
        // run against a file that already holds them.
        db.execSQL("create table bloodox (id integer primary key autoincrement,hour String,day integer,week integer,weekday integer,month integer,year integer,spo2 integer not null,heartall integer not null,pi double not null,user_tel String,data_code integer,objectid String,ispush integer)");
        db.execSQL("create table bloodox_dayavg (id integer primary key autoincrement,year integer,month integer,day integer,spo2 integer,heartall integer,pi double,time integer)");
        db.execSQL("create table bpm (id integer primary key autoincrement,hour String,day integer,week integer,weekday integer,month integer,year integer,high integer not null,low integer not null,heart integer not null,level integer not null,user_tel String,data_code integer,objectid String,ispush integer)");
        db.execSQL("create table bpm_dayavg (id integer primary key autoincrement,year integer,month integer,day integer,high integer,low integer,heart integer,time integer)");
        db.execSQL("create table bgm (id integer primary key autoincrement,bg_data_br_null String,bg_data_br_full String,bg_data_lu_before String,bg_data_lu_after String,bg_data_di_before String,bg_data_di_after String,bg_data_sleep_before String,year integer not null,month integer not null,day integer not null)");
        db.execSQL("create table sleep (id integer primary key autoincrement,starttime String,endtime String,lasttime String,happened_time integer,spo2_baseline float,spo2_avg float,hr_avg integer,spo2_min float,od2_odi,od3_odi,od4_odi,year integer,month integer,day integer) ");
        db.execSQL("create table od_4p(id integer primary key autoincrement,valueid integer,starttime String,lasttime String,spo2_avg float,hr_avg float,spo2_min integer)");
        db.execSQL("create table od_3p(id integer primary key autoincrement,valueid integer,starttime String,lasttime String,spo2_avg float,hr_avg float,spo2_min integer)");
        db.execSQL("create table od_2p(id integer primary key autoincrement,valueid integer,starttime String,lasttime String,spo2_avg float,hr_avg float,spo2_min integer)");
    }

    /**
     * Migrations run as a chain: each block raises oldVersion so that the next block also runs.
     * For example, oldVersion 1 creates the two daily-average tables, becomes 2, runs upData_2T3,
     * becomes 3, then runs upData_3T4, while oldVersion 3 runs only the last step. A new
     * DATABASE_VERSION needs another block after the last one and matching DDL in onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BleLog.e("Zbf", "upgradeVersion:" + oldVersion);
        if (oldVersion == 1) {
            db.execSQL("create table bpm_dayavg (id integer primary key autoincrement,year integer,month integer,day integer,high integer,low integer,heart integer,time integer)");
            db.execSQL("create table bloodox_dayavg (id integer primary key autoincrement,year integer,month integer,day integer,spo2 integer,heartall integer,pi double,time integer)");
            // Without this reassignment, a version-1 file would skip the 2-to-3 and 3-to-4 steps.
            oldVersion = 2;
        }
        if (oldVersion == 2) {
            upData_2T3(db);
            oldVersion = 3;
        }
        if (oldVersion == 3) {
            upData_3T4(db);
        }

    }

    /**
     * Rebuilds bloodox and bpm to add the ispush column. Rows keep their id and data_code, every
     * copied row gets ispush 1, and user_tel and objectid are not in the column list, so they come
     * out NULL.
     */
    private void upData_3T4(SQLiteDatabase db) {
        //从血氧表中获取数据
        db.execSQL("alter table bloodox rename to _temp_bloodox");
        String data_createBloodox = "create table bloodox (id integer primary key autoincrement,hour String,day integer,week integer,weekday integer,month integer,year integer,spo2 integer not null,heartall integer not null,pi double not null,user_tel String,data_code integer,objectid String,ispush integer)";
        db.execSQL(data_createBloodox);
        String insertDataBloodox2 = "insert into bloodox(id,hour,day,week,weekday,month,year,spo2,heartall,pi,data_code,ispush) select id,hour,day,week,weekday,month,year,spo2,heartall,pi,data_code,1 from _temp_bloodox";
        db.execSQL(insertDataBloodox2);
        // The temporary table must be dropped so that its name is free. Otherwise a later rebuild
        // that renames into _temp_bloodox would fail because the name is still taken.
        String dropTable2 = "drop table _temp_bloodox";
        db.execSQL(dropTable2);

        //从血压表中获取数据
        db.execSQL("alter table bpm rename to _temp_bpm");
        String data_createBpm = "create table bpm (id integer primary key autoincrement,hour String,day integer,week integer,weekday integer,month integer,year integer,high integer not null,low integer not null,heart integer not null,level integer not null,user_tel String,data_code integer,objectid String,ispush integer)";
        db.execSQL(data_createBpm);
        String insertDataBpm2 = "insert into bpm(id,hour,day,week,weekday,month,year,high,low,heart,level,data_code,ispush) select id,hour,day,week,weekday,month,year,high,low,heart,level,data_code,1 from _temp_bpm";
        db.execSQL(insertDataBpm2);
        String dropTable3 = "drop table _temp_bpm";
        db.execSQL(dropTable3);
    }

    /**
     * Rebuilds bloodox and bpm with the user_tel, data_code and objectid columns. Ids are copied
     * so the autoincrement keys survive, and every copied row gets the literal data_code 0 rather
     * than a value from the old table.
     */
    private void upData_2T3(SQLiteDatabase db) {
        //从血氧表中获取数据
        db.execSQL("alter table bloodox rename to _temp_bloodox");
        String data_createBloodox = "create table bloodox (id integer primary key autoincrement,hour String,day integer,week integer,weekday integer,month integer,year integer,spo2 integer not null,heartall integer not null,pi double not null,user_tel String,data_code integer,objectid String)";
        db.execSQL(data_createBloodox);
        String insertDataBloodox2 = "insert into bloodox(id,hour,day,week,weekday,month,year,spo2,heartall,pi,data_code) select id,hour,day,week,weekday,month,year,spo2,heartall,pi,0 from _temp_bloodox";
        db.execSQL(insertDataBloodox2);
        String dropTable2 = "drop table _temp_bloodox";
        db.execSQL(dropTable2);

        //从血压表中获取数据
        db.execSQL("alter table bpm rename to _temp_bpm");
        String data_createBpm = "create table bpm (id integer primary key autoincrement,hour String,day integer,week integer,weekday integer,month integer,year integer,high integer not null,low integer not null,heart integer not null,level integer not null,user_tel String,data_code integer,objectid String)";
        db.execSQL(data_createBpm);
        String insertDataBpm2 = "insert into bpm(id,hour,day,week,weekday,month,year,high,low,heart,level,data_code) select id,hour,day,week,weekday,month,year,high,low,heart,level,0 from _temp_bpm";
        db.execSQL(insertDataBpm2);
        String dropTable3 = "drop table _temp_bpm";
        db.execSQL(dropTable3);
    }

    /**
     * Defers to the framework default, which throws an SQLiteException when the stored version is
     * higher than the requested one.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Deletes the file named DATABASE_NAME through the Context, whatever name was given to the
     * constructor; returns true only if the file was deleted.
     */
    public boolean deleteDataBase(Context context) {
        return context.deleteDatabase(DATABASE_NAME);
    }

}
