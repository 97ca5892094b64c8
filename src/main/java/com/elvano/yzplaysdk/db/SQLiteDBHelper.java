/*
 * Builds the SDK's local SQLite schema: tables for system messages, pushed messages, chat records,
 * guild chat records and a chat directory, with indexes on time and on some id and status columns.
 * getInstance hands out one shared helper. SQLiteOpenHelper calls onCreate only when the database
 * file is first created.
 */
package com.elvano.yzplaysdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvano.yzplaysdk.util.LogUtil;

/**SQLite3 数据库的建表*/
public class SQLiteDBHelper extends SQLiteOpenHelper {
    /**
     * The shared helper, built by the first getInstance call.
     */
    private static SQLiteDBHelper instance = null;

    /**
     * Only the first call's context is used. Later calls return the same helper whatever context
     * they pass.
     */
    public static SQLiteDBHelper getInstance(Context context) {
        if (null == instance) {
            instance = new SQLiteDBHelper(context);
        }
        return instance;
    }

    public SQLiteDBHelper(Context context) {
        // Sets the database file name and schema version 1. onCreate runs only for a new file, so
        // schema changes for existing installs depend on this number rising and on onUpgrade.
        super(context, "yzPlaySdk", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d("dbonCreate");
        /*
         yzplay_sys 系统消息table
            */
        db.execSQL("create table if not exists yzplay_sys(uid integer default 0,type integer default 0,key varchar(50) default '',time integer default 0,content varchar(550) default '',sys_type integer default 0,params varchar(500) default '',sid integer default 0,receive_type integer default 0,status integer default 0)");
        db.execSQL("create index if not exists uid on yzplay_sys(uid)");
        db.execSQL("create index if not exists key on yzplay_sys(key)");
        db.execSQL("create index if not exists time on yzplay_sys(time)");
        db.execSQL("create index if not exists status on yzplay_sys(status)");
        /*
         yzplay_msg 推送消息table
            */
        db.execSQL("create table if not exists yzplay_msg(uid integer default 0,type integer default 0,key varchar(50) default '',time integer default 0,content varchar(550) default '',params varchar(500) default '',status integer default 0)");
        db.execSQL("create index if not exists uid on yzplay_msg(uid)");
        db.execSQL("create index if not exists key on yzplay_msg(key)");
        db.execSQL("create index if not exists time on yzplay_msg(time)");
        db.execSQL("create index if not exists status on yzplay_msg(status)");

        /*
         yzplay_chat_v2 聊天记录table
            */
        db.execSQL("create table if not exists yzplay_chat_v2(chat_uid integer default 0,target_uid integer default 0,f_uid integer default 0,uid integer default 0,time integer default 0,content varchar(550) default '',params varchar(500) default '',status integer default 0)");
        db.execSQL("create index if not exists uid on yzplay_chat_v2(uid)");
        db.execSQL("create index if not exists time on yzplay_chat_v2(time)");
        db.execSQL("create index if not exists status on yzplay_chat_v2(status)");


        /*
         yzplay_guild 公会聊天记录table
            */
        db.execSQL("create table if not exists yzplay_guild(g_id integer default 0,time integer default 0,content varchar(550) default '',f_uid integer default 0,uid integer default 0,params varchar(500) default '',status integer default 0)");
        db.execSQL("create index if not exists g_id on yzplay_guild(g_id)");
        db.execSQL("create index if not exists time on yzplay_guild(time)");
        db.execSQL("create index if not exists status on yzplay_guild(status)");

        /*
         聊天目录，主键为 (chat_uid, target_uid, type)
         */
        db.execSQL("create table if not exists yzplay_chat_index(chat_uid integer default 0,target_uid integer default 0,type integer default 0,content varchar(550) default '',f_uid integer default 0,uid integer default 0,time integer default 0,primary key(chat_uid,target_uid,type))");
        db.execSQL("create index if not exists yzplay_cht_index on yzplay_chat_index(time)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
