/*
 * Lazily opens a single SQLiteDatabase that is shared process-wide through static fields, and
 * hands it out for reads and writes. It reopens the database after a close. The first call builds
 * DBHelper, which runs onCreate or onUpgrade as needed.
 */
package com.brivevia.healthapplication.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

/**
 * 得到了数据库数据访问方法
 */
public class GetDataBase {
    /**
     * Static, so every caller shares one helper and one connection until close.
     */
    private static DBHelper helper;
    private static SQLiteDatabase db;

    /**
     * 得到一个可以写入的数据库对象,如果 SQLiteDatabase 是打开状态则直接返回
     * <br>否则需要重新打开 SQLiteDatabase  然后返回 SQLiteDatabase   用于数据操作
     */
    public static SQLiteDatabase getWriteDb(Context context) {
        // Whichever getter runs first creates the connection, and both getters return that same
        // object afterwards.
        if (db == null) {
            Log.i("get db context", context.toString());
            helper = new DBHelper(context, DBHelper.DATABASE_NAME, null, DBHelper.DATABASE_VERSION);// 数据库
            db = helper.getWritableDatabase();
        } else if (!db.isOpen()) {
            open(context);
        }
        // 返回数据库
        return db;
    }

    /**
     * 得到一个可以读取的数据库对象 {@link SQLiteDatabase}
     */
    public static SQLiteDatabase getReadDb(Context context) {
        if (db == null) {
            Log.i("get db context", context.toString());
            helper = new DBHelper(context, DBHelper.DATABASE_NAME, null, DBHelper.DATABASE_VERSION);// 数据库
            db = helper.getReadableDatabase();
        } else if (!db.isOpen()) {
            open(context);
        }
        // 返回数据库
        return db;
    }

    /**
     * 打开一个  {@link SQLiteDatabase}对象
     */
    public static SQLiteDatabase open(Context context) {
        // Builds a fresh DBHelper and falls back to a read-only open if the writable open throws
        // SQLiteException.
        try {
            helper = new DBHelper(context, DBHelper.DATABASE_NAME, null, DBHelper.DATABASE_VERSION);// 数据库
            db = helper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = helper.getReadableDatabase();
        }
        return db;
    }

    /**
     * 关闭数据库连接  {@link SQLiteDatabase }
     */
    public static void close() {
        // Leaves db non-null, so the next getter call takes the isOpen branch and reopens through
        // open.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

}
