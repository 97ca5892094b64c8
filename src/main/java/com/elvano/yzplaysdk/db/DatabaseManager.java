/*
 * Shares one SQLiteDatabase across callers with a reference count. Each get call raises the count,
 * each closeDatabase lowers it, and the database closes when the count reaches zero. Every get
 * must be paired with one closeDatabase, and the synchronized methods keep the count consistent
 * across threads.
 */
package com.elvano.yzplaysdk.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库连接管理：多个线程共用一个打开的数据库，最后一个使用者结束时关闭
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCount = 0;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * The helper from the first call is kept; helpers passed later are ignored.
     */
    public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager(helper);
        }
        return instance;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        openCount++;
        // Reopens when the database is absent or closed, and still counts the caller either way.
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * The helper's writable database serves reads too, so readers and writers share one connection.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        // The count is raised inside getWritableDatabase, so a read also needs its own
        // closeDatabase.
        return getWritableDatabase();
    }

    public synchronized void closeDatabase() {
        openCount--;
        // The database closes only when the count reaches exactly zero, which lets the next get
        // reopen it.
        if (openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
