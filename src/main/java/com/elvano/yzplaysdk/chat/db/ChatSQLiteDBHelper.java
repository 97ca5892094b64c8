/*
 * Opens the SQLite database named yzc_chat at schema version 1 through one shared helper; onCreate
 * and onUpgrade do nothing, so this helper creates no tables itself.
 */
package com.elvano.yzplaysdk.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatSQLiteDBHelper extends SQLiteOpenHelper {
    private static ChatSQLiteDBHelper instance ;

    /**
     * The first Context passed is kept, and later calls return that instance and ignore their
     * argument.
     */
    public static ChatSQLiteDBHelper getInstance(Context context) {
        if (null == instance) {
            instance = new ChatSQLiteDBHelper(context);
        } return  instance;
    }

    public ChatSQLiteDBHelper(Context context) {
        super(context, "yzc_chat", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
