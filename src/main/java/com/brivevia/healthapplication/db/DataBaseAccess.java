/*
 * Maps EcgDatas and BgmData beans to rows of ecg_data and bgm_data, and maps rows back into lists.
 * Every call goes through the one shared SQLiteDatabase in GetDataBase. Most methods close that
 * connection before returning, and the next call reopens it. Column names come from HealDataBase,
 * and rows are read by column name, so the table's column order does not matter.
 */
package com.brivevia.healthapplication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.bean.BgmData;
import com.brivevia.healthapplication.bean.EcgDatas;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库插入    修改   查询  方法
 */
public class DataBaseAccess {
    private static SQLiteOpenHelper helper;

    /**
     * 保存ECG数据
     */
    public static long insertEcg(Context context, EcgDatas data) {
        long result;
        // Each getter's value is stored as is. All six columns are NOT NULL, so a null from any
        // getter makes insert fail and return -1 instead of a row id.
        ContentValues value = new ContentValues();
        // 测量时间
        value.put(HealDataBase.EcgData.DATE, data.getDate());
        // 测量结果   心率正常    心率不齐
        value.put(HealDataBase.EcgData.NANALYSIS, data.getnAnalysis());
        // 平均心率
        value.put(HealDataBase.EcgData.NAVERAGEHR, data.getnAverageHR());
        // ECG  数据
        value.put(HealDataBase.EcgData.ECGDATA, data.getEcgData());
        // 保存时间
        value.put(HealDataBase.EcgData.TIME_TO_SAVE, data.getTimeToSave());
        // 类型
        value.put(HealDataBase.EcgData.TYPE, data.getType());
        BleLog.e("zbg", "---->ecg insert" + value);
        // 保存数据
        result = GetDataBase.getWriteDb(context).insert(DBHelper.DATABASE_TABLE_ECG, null, value);
        // Closes the shared connection right after the insert; the next getWriteDb or getReadDb
        // call sees it closed and reopens it.
        close(context);
        return result;
    }

    /**
     * 保存血糖数据     保存一条血糖数据
     */
    public static long insertBgm(Context context, BgmData data) {
        long result;
        ContentValues value = new ContentValues();
        value.put(HealDataBase.BgmData.DATE, data.getDate()); // 测量数据
        value.put(HealDataBase.BgmData.UNIT, data.getUnitType()); // 类型
        value.put(HealDataBase.BgmData.RATE, data.getRate());  // 数据
        value.put(HealDataBase.BgmData.CS, data.getCs());
        value.put(HealDataBase.BgmData.TIME_TO_TEST, data.getTimeToTest());  // 测量时间
        value.put(HealDataBase.BgmData.TIME_TO_SAVE, data.getTimeSave());   // 保存时间
        result = GetDataBase.getWriteDb(context).insert(DBHelper.DATABASE_TABLE_BGM, null, value);
        close(context);
        return result;
    }

    /**
     * 查询ECG 数据
     */
    public static List<EcgDatas> queryEcgData(Context context) {
        // A null selection and null columns return every row and column; "_id desc" puts the
        // newest row first.
        Cursor cur = GetDataBase.getReadDb(context).query(DBHelper.DATABASE_TABLE_ECG, null, null,
                null, null, null, "_id desc");    //最新的在上
        // convertToEcg closes both the cursor and the connection itself. It returns null, not an
        // empty list, when the table is empty, so callers must check for null.
        List<EcgDatas> gData = convertToEcg(context, cur);
        close(context);
        return gData;
    }

    /**
     * SQLite  查询  获取Cursor对象
     * <br>// 此表查询所有  数据
     */
    public static List<BgmData> queryAllBgmData(Context context) {
        Cursor cur = GetDataBase.getReadDb(context).query(DBHelper.DATABASE_TABLE_BGM, null, null,
                null, null, null, "_id desc");    //最新的在上
        // When rows exist, convertToBgm leaves the cursor open, which is why it is closed here.
        List<BgmData> data = convertToBgm(context, cur);

        cur.close();
        DataBaseAccess.close(context);
        return data;
    }

    //更新
    public static void updateValues(Context context, BgmData datas, long id) {
        // Changes only the test time, and only on rows whose save time equals the bean's save
        // time; every row sharing that save time is updated. The connection is left open
        // afterwards.
        ContentValues values = new ContentValues();
        values.put(HealDataBase.BgmData.TIME_TO_TEST, datas.getTimeToTest());
        String timeSave = datas.getTimeSave();
        String where = HealDataBase.BgmData.TIME_TO_SAVE + " = ?";
        Log.i("tag", where);
        // 没有保存时间时不匹配任何记录
        if (timeSave == null) {
            return;
        }
        GetDataBase.getReadDb(context).update(DBHelper.DATABASE_TABLE_BGM, values, where, new String[]{timeSave});
    }

    /**
     * ECG   查询的数据
     */
    private static List<EcgDatas> convertToEcg(Context context, Cursor result) {
        // The row count is read first and the cursor is moved once per row. An empty table, or a
        // cursor that cannot move to its first row, closes the cursor and yields null.
        int nResult = result.getCount();
        if (nResult == 0 || !result.moveToFirst()) {
            result.close();
            return null;
        }
        List<EcgDatas> GData = new ArrayList<>();   // 当前查询的数据 EcgData   所有数据

        for (int i = 0; i < nResult; i++) {
            EcgDatas dat = new EcgDatas();

            dat.setDate(result.getString(result.getColumnIndex(HealDataBase.EcgData.DATE)));     // 保存测量时间
            dat.setnAverageHR(result.getString(result.getColumnIndex(HealDataBase.EcgData.NAVERAGEHR)));  // 平均心率
            dat.setnAnalysis(result.getString(result.getColumnIndex(HealDataBase.EcgData.NANALYSIS)));   // 分析结果
            dat.setEcgData(result.getString(result.getColumnIndex(HealDataBase.EcgData.ECGDATA)));   // ECG原始数据
            dat.setTimeToSave(result.getString(result.getColumnIndex(HealDataBase.EcgData.TIME_TO_SAVE))); // 保存时间
            dat.setType(result.getString(result.getColumnIndex(HealDataBase.EcgData.TYPE)));     // 类型

            GData.add(dat);
            result.moveToNext();
        }
        result.close();
        close(context);
        return GData;
    }

    /**
     * BGM  查询的数据
     */
    private static List<BgmData> convertToBgm(Context context, Cursor result) {
        // Same traversal as convertToEcg, but on success the cursor and connection are left open
        // for the caller to close.
        int nResult = result.getCount();
        if (nResult == 0 || !result.moveToFirst()) {
            result.close();
            return null;
        }
        List<BgmData> GData = new ArrayList<>();

        for (int i = 0; i < nResult; i++) {
            BgmData dat = new BgmData();

            dat.setDate(result.getString(result.getColumnIndex(HealDataBase.BgmData.DATE)));
            dat.setUnitType(result.getString(result.getColumnIndex(HealDataBase.BgmData.UNIT)));
            dat.setRate(result.getString(result.getColumnIndex(HealDataBase.BgmData.RATE)));
            dat.setCs(result.getString(result.getColumnIndex(HealDataBase.BgmData.CS)));
            dat.setTimeSave(result.getString(result.getColumnIndex(HealDataBase.BgmData.TIME_TO_SAVE)));
            dat.setTimeToTest(result.getString(result.getColumnIndex(HealDataBase.BgmData.TIME_TO_TEST)));
            // add
            GData.add(dat);
            result.moveToNext();
        }
        return GData;
    }

    /**
     * Records are appended back to back with no separator; a null or empty list yields an empty
     * string.
     */
    public static String toString(List<BgmData> datas) {
        StringBuilder sb = new StringBuilder();
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                BgmData data = datas.get(i);
                sb.append("date:" + data.getTimeSave() + "  " + "unit:" + data.getUnitType()
                        + "  " + "rate:" + data.getRate() + "  " + "cs:" + data.getCs() + " "
                        + "TIME_TO_TEST:" + data.getTimeToTest());
            }
        }
        return sb.toString();
    }

    /**
     * Delegates to GetDataBase.close; the context argument is not consulted.
     */
    public static void close(Context context) {
        GetDataBase.close(); // 关闭 SQLiteDatabase
    }

}
