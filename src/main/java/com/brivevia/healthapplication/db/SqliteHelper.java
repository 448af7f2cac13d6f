/*
 * Creates the RESIDENT_HEALTH_DATA_EXAM table, with the file name and version supplied by the
 * caller.
 */
package com.brivevia.healthapplication.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqliteHelper extends SQLiteOpenHelper {
    private static final String TAG = "SqliteHelper";

    public SqliteHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e(TAG,"onCreate");
        db.execSQL(return_RESIDENT_HEALTH_DATA_EXAM());
    }

    /**
     * Reruns onCreate, whose IF NOT EXISTS leaves an existing table unchanged; a version bump
     * therefore adds the table only if it is missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
        Log.e(TAG,"onUpgrade");

    }

    /**
     * ID is a char primary key without autoincrement, so callers must supply it, and a second row
     * with the same ID is rejected.
     */
    private String return_RESIDENT_HEALTH_DATA_EXAM(){
        return " CREATE TABLE IF NOT EXISTS RESIDENT_HEALTH_DATA_EXAM(" +
                "ID char(20) primary key," +
                "residentId char(150)," +
                "documentSerialNumber char(150)," +
                "itemCode char(20)," +
                "itemName char(20)," +
                "valueType char(20)," +
                "value char(20)," +
                "descValue char(20)," +
                "unit char(20)," +
                "createTime char(50)," +
                "CLAZZ text)";
    }
}
