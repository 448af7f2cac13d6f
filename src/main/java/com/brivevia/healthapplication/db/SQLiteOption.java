/*
 * Standalone helper for a bloodoxygen table. The caller picks the file name and version, and
 * insert writes one reading per call.
 */
package com.brivevia.healthapplication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteOption extends SQLiteOpenHelper {
    public SQLiteOption(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table bloodoxygen(id integer primary key,hour integer,day integer,week integer,weekday integer,month integer,year integer,spo2 integer not null,heartall integer not null,pi double not null);");
    }

    /**
     * Empty, so raising the version leaves the existing schema untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //插入数据
    public void insert(String table, int hour, int day, int weekday, int week, int month, int year, int spo2, int heartall,
                       double pi) {
        // Parameters arrive as weekday before week, and each is put under its own column name.
        // Each call opens a writable database and closes it after the insert.
        ContentValues values = new ContentValues();
        values.put("hour", hour);
        values.put("day", day);
        values.put("weekday", weekday);
        values.put("week", week);
        values.put("month", month);
        values.put("year", year);
        values.put("spo2", spo2);
        values.put("heartall", heartall);
        values.put("pi", pi);

        //获取SQLiteDatabase实例
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(table, null, values);
        db.close();
    }
}
