/*
 * Wraps a single SqliteHelper over the database file at Contans.PATH_DB, created on first use
 * through getDbInstance, and passes SQL straight through for writes and raw queries.
 */
package com.brivevia.healthapplication.db;

import android.content.Context;
import android.database.Cursor;

import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.utils.Contans;

import java.io.File;

/**
 * Runs SQL on the exam database at Contans.PATH_DB (table RESIDENT_HEALTH_DATA_EXAM, made by
 * SqliteHelper), for the running application.
 */
public class SqliteOperater {
    private static SqliteOperater dbInstance;
    private final Context context;
    private final SqliteHelper helper;

    private SqliteOperater(Context context) {
        this.context = context;
        // mkdirs runs before the helper is made so the folder for the database file exists; its
        // false result when the folder is already there is ignored.
        new File(Contans.BASE_PATH).mkdirs();
        helper = new SqliteHelper(context, Contans.PATH_DB, null, 1);
    }

    public static synchronized SqliteOperater getDbInstance() {
        // The instance is rebuilt whenever the context it holds is not the current MyApplication
        // instance.
        if (dbInstance == null || dbInstance.context != MyApplication.getInstance()) {
            dbInstance = new SqliteOperater(MyApplication.getInstance());
        }
        return dbInstance;
    }

    public void insertBySql2(String sql, Object[] bindArgs) {
        // execSQL suits statements that return no rows; bindArgs fill the placeholders in order.
        helper.getWritableDatabase().execSQL(sql, bindArgs);
    }

    /**
     * The caller owns the returned Cursor and has to close it.
     */
    public Cursor queryBySql(String sql, String[] selectionArgs) {
        return helper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }
}
