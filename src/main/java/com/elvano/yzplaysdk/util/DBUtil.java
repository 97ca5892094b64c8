/*
 * Stores and reads chat messages as ChatBean rows in SQLite, one table per name the caller passes,
 * through a single static ChatSQLiteDBHelper. getInstance must run before any other method,
 * because it sets the helper that every method uses. insert creates its table on demand, while
 * update, delete, getMaxKey and getTableSize check isTableExists first. Most methods open their
 * own database handle and close it in a finally block, so no connection outlives a call. After
 * insert and update, printAllRecord logs every row of the table.
 */
package com.elvano.yzplaysdk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.elvano.yzplaysdk.chat.db.ChatSQLiteDBHelper;
import com.elvano.yzplaysdk.chat.entity.ChatBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBUtil {
    /**
     * Shared by every call on the singleton. It is null until getInstance has run once.
     */
    private static ChatSQLiteDBHelper dbHelper;
    /**
     * Created eagerly and never replaced. All of its state lives in the static dbHelper.
     */
    private static DBUtil instance = new DBUtil();


    private DBUtil() {

    }

    public static DBUtil getInstance(Context context) {
        // A new helper replaces the old one on every call. Using the application context keeps the
        // helper from holding on to an Activity.
        dbHelper = new ChatSQLiteDBHelper(context.getApplicationContext());
        return instance;
    }

    private void createTableIfNotExist(String table) {

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        try {
            // The table name is concatenated into the SQL because placeholders cannot bind
            // identifiers. key is an autoincrement primary key, and width and height default to 0
            // when an insert leaves them out.
            String sql = "create table if not exists " + table + "(key Integer primary key autoincrement,content Text(5530),state Integer,content_type Integer,msg_type Text(20),time long,image_url Text(200),width Integer DEFAULT 0,height Integer DEFAULT 0,notice Text(200))";

            database.execSQL(sql);
        } catch (Exception e) {
            // A failure is only printed, so the insert that follows still runs and hits its own
            // catch if the table is missing.
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }


    /**
     * 保存消息bean到数据库
     *
     * @param chatBean
     */
    public void insert(String tableName, ChatBean chatBean, int state) {
        LogUtil.d("socket save bean : " + chatBean.toString());

        // Runs before the insert so that the first message for a new table name creates that
        // table.
        createTableIfNotExist(tableName);

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        try {
            String sql = "insert into "+tableName+"(key, content, state, content_type, msg_type, time, image_url, width, height, notice) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // Values are bound in the same order as the column list. state comes from the
            // parameter, not from chatBean, and key is written explicitly, so a key that already
            // exists breaks the primary key and lands in the catch below.
            database.execSQL(sql, new Object[]{chatBean.getKey(), chatBean.getContent(), state, chatBean.getContentType(), chatBean.getMsgType(), chatBean.getTime(), chatBean.getImageUrl(), chatBean.getWidth(), chatBean.getHeight(), chatBean.getNotice()});

            LogUtil.d("socket save bean success !! bean : " + chatBean.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        // Runs even when the insert failed, and logs the whole table as it now stands.
        printAllRecord(tableName);

    }


    public void update(String tableName, ChatBean chatBean) {

        LogUtil.d("test-sendError  model update in database : ChatBean = " + chatBean);
        LogUtil.d("socket update msg ------");

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Unlike insert, update never creates the table. When the table is missing it closes the
        // handle and returns without writing anything.
        if (!isTableExists(database, tableName)) {
            database.close();
            return;
        }
        try {

            String sql = "UPDATE " + tableName + " SET state = ?, time = ?, notice = ? WHERE key = ?";
            // Only state, time and notice change, and the row is matched by key. If no row has
            // that key, nothing changes and no error is raised.
            database.execSQL(sql, new Object[]{chatBean.getState(), chatBean.getTime(), chatBean.getNotice(), chatBean.getKey()});

            LogUtil.d("socket update msg success !!! -- chatBean = " + chatBean.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        printAllRecord(tableName);
    }

    public void delete(String tableName, ChatBean chatBean) {

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        if (!isTableExists(database, tableName)) {
            database.close();
            return;
        }

        try {

            // Rows are matched by timestamp, not by key, so every row that shares chatBean's time
            // is removed.
            String sql = "DELETE FROM " + tableName + " WHERE time = ?";
            database.execSQL(sql, new Object[]{chatBean.getTime()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    public List<ChatBean> getHistoryList(String tableName, int offset, int limit) {

        SQLiteDatabase database = dbHelper.getReadableDatabase();

        // This check only logs. The query still runs, its failure is caught below, and an empty
        // list comes back.
        if (!isTableExists(database, tableName)) {
            LogUtil.d("query for history failed, haven't this table in database yet");
        }

        // Rows are sorted newest-key-first before paging, so offset counts back from the latest
        // message. For example, offset 0 with limit 20 gives the 20 highest keys, and offset 20
        // gives the 20 before those.
        String sql = "SELECT * FROM " + tableName + " ORDER BY key DESC limit " + offset + ", " + limit + ";";

        List<ChatBean> list = new ArrayList<>();
        Cursor cursor = null;

        try {

            cursor = database.rawQuery(sql, null);
            ChatBean chatBean;
            while (cursor.moveToNext()) {

                chatBean = new ChatBean();
                // key and time are read as strings and parsed. A null in either makes the parse
                // throw, which ends the loop, and the rows read before it are still returned.
                int key = Integer.valueOf(cursor.getString(cursor.getColumnIndex("key")));
                chatBean.setKey(key);
                String content = cursor.getString(cursor.getColumnIndex("content"));
                chatBean.setContent(content);
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                chatBean.setState(state);
                int contentType = cursor.getInt(cursor.getColumnIndex("content_type"));
                chatBean.setContentType(contentType);
                String msgType = cursor.getString(cursor.getColumnIndex("msg_type"));
                chatBean.setMsgType(msgType);
                long timestamp = Long.valueOf(cursor.getString(cursor.getColumnIndex("time")));
                chatBean.setTime(timestamp);
                int width = cursor.getInt(cursor.getColumnIndex("width"));
                chatBean.setWidth(width);
                int height = cursor.getInt(cursor.getColumnIndex("height"));
                chatBean.setHeight(height);

                // getColumnIndex returns -1 for an unknown column. In that case image_url is left
                // unset instead of read.
                int imageUrlIndex = cursor.getColumnIndex("image_url");
                if (imageUrlIndex != -1) {
                    String imageUrl = cursor.getString(imageUrlIndex);
                    chatBean.setImageUrl(imageUrl);
                }

                int noticeIndex = cursor.getColumnIndex("notice");
                // No index check is made here. A table without a notice column makes getString
                // throw, which the catch turns into a truncated list.
                String notice = cursor.getString(noticeIndex);
                chatBean.setNotice(notice);
                list.add(chatBean);

                LogUtil.d("history, " + chatBean.toString());
            }
        } catch (Exception e) {
            LogUtil.d("query for history failed, some exception occur when quering database");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }

        // Turns the descending page into oldest-first order. For example, keys 30 down to 11 come
        // back as 11 up to 30.
        Collections.reverse(list);

        LogUtil.d("table Name = " + tableName);
        return list;
    }

    /**
     * Debug dump used after insert and update. It does not check that the table exists, so a
     * missing table only produces the logged failure message.
     */
    public void printAllRecord(String tableName) {
        String sql = "SELECT * FROM " + tableName;

        SQLiteDatabase database = dbHelper.getReadableDatabase();

        LogUtil.d("DB print All Message");
        LogUtil.d("keycontentstatecontent_typemsg_typetime");
        Cursor cursor = null;
        try {

            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {

                int key = Integer.valueOf(cursor.getString(cursor.getColumnIndex("key")));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                int contentType = cursor.getInt(cursor.getColumnIndex("content_type"));
                String msgType = cursor.getString(cursor.getColumnIndex("msg_type"));
                long timestamp = Long.valueOf(cursor.getString(cursor.getColumnIndex("time")));

                LogUtil.d("printAllRecord\t" + key + "\t" + content + "\t" + state + "\t" + contentType + "\t" + msgType + "\t" + timestamp);
                LogUtil.d("-----------------------------------------");
            }
        } catch (Exception e) {
            LogUtil.d("query for history failed, some exception occur when quering database");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }

    }

    public long getTableSize(String table) {
        // Returns 0 for a missing table instead of letting queryNumEntries fail on it.
        if (isTableExists(dbHelper.getReadableDatabase(), table)) {
            return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), table);
        }
        return 0;
    }

    public int getMaxKey(String table) {
        // Stays 0 when the table does not exist or the query fails.
        int max = 0;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        if (isTableExists(database, table)) {
            String sql = "SELECT MAX(key) FROM " + table;
            Cursor cursor = null;

            try {

                cursor = database.rawQuery(sql, null);
                // MAX yields a single row even for an empty table, so moveToFirst decides only
                // whether column 0 is read.
                if (cursor.moveToFirst()) {
                    max = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                database.close();
            }
        }
        return max;
    }

    public boolean isTableExists(SQLiteDatabase database, String table) {
        // Looks up the exact name in sqlite_master with a bound parameter. Any row found means the
        // table exists. The database passed in is left open, and the caller closes it.
        String searchTableSql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cur = database.rawQuery(searchTableSql, new String[]{String.valueOf(table)});
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.close();
                return true;
            }
            cur.close();
            return false;
        } else {
            return false;
        }
    }

}
