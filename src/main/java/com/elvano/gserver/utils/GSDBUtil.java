/*
 * Keeps a user's game roles in one SQLite table through a single helper per process. Rows are
 * keyed by game, opId, user, server and role id. Flags record whether a row was created, sent to
 * the server (updated), confirmed on a standing server (legal) and deleted. Writers update by that
 * key and insert when no row matched. Each method is synchronized on the one instance so reads and
 * writes do not interleave. Queries return rows newest login first, and booleans are stored as 0
 * or 1 and read back by comparing with 1.
 */
package com.elvano.gserver.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvano.gserver.entity.GSDBRole;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of roles. A role is one row per game, channel, user, server and role id.
 * Pending rows (updated = 0) are those not yet sent to the server.
 */
public class GSDBUtil extends SQLiteOpenHelper {
    private static final String DB_NAME = "gserver_roles.db";
    private static final String TABLE = "roles";
    /**
     * This is the where clause of the primary key; key(role) supplies its five arguments in the
     * same order.
     */
    private static final String KEY = "game_id = ? AND op_id = ? AND user_id = ? AND server_id = ? AND role_id = ?";
    private static GSDBUtil instance;

    private GSDBUtil(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * The helper keeps the application context, so no activity is held for the life of the
     * process; contexts passed on later calls are ignored.
     */
    public static synchronized GSDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new GSDBUtil(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The flag columns default to 0, so a plain insert leaves a role not created, pending, not
        // legal and not deleted.
        db.execSQL("CREATE TABLE " + TABLE + " (game_id TEXT, op_id TEXT, user_id TEXT, server_id TEXT, role_id TEXT, "
                + "role_name TEXT, role_level INTEGER, device_id TEXT, is_mix INTEGER, login_time INTEGER, "
                + "created INTEGER DEFAULT 0, updated INTEGER DEFAULT 0, legal INTEGER DEFAULT 0, "
                + "deleted INTEGER DEFAULT 0, PRIMARY KEY (game_id, op_id, user_id, server_id, role_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String[] key(GSDBRole role) {
        return new String[] {role.gameId, role.opId, role.userId, role.serverId, role.roleId};
    }

    /**
     * Selection arguments are strings, so booleans are compared as "1" or "0".
     */
    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    private List<GSDBRole> query(String where, String[] args) {
        List<GSDBRole> roles = new ArrayList<GSDBRole>();
        // A null column list selects every column, which are then read by name.
        Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "login_time DESC");
        while (c.moveToNext()) {
            GSDBRole role = new GSDBRole();
            role.gameId = c.getString(c.getColumnIndexOrThrow("game_id"));
            role.opId = c.getString(c.getColumnIndexOrThrow("op_id"));
            role.userId = c.getString(c.getColumnIndexOrThrow("user_id"));
            role.serverId = c.getString(c.getColumnIndexOrThrow("server_id"));
            role.roleId = c.getString(c.getColumnIndexOrThrow("role_id"));
            role.roleName = c.getString(c.getColumnIndexOrThrow("role_name"));
            role.roleLevel = c.getInt(c.getColumnIndexOrThrow("role_level"));
            role.deviceId = c.getString(c.getColumnIndexOrThrow("device_id"));
            role.mix = c.getInt(c.getColumnIndexOrThrow("is_mix")) == 1;
            role.loginTime = c.getLong(c.getColumnIndexOrThrow("login_time"));
            role.created = c.getInt(c.getColumnIndexOrThrow("created")) == 1;
            role.updated = c.getInt(c.getColumnIndexOrThrow("updated")) == 1;
            role.legal = c.getInt(c.getColumnIndexOrThrow("legal")) == 1;
            role.deleted = c.getInt(c.getColumnIndexOrThrow("deleted")) == 1;
            roles.add(role);
        }
        c.close();
        return roles;
    }

    /**
     * The user's roles whose servers were confirmed and that are not deleted, newest login first.
     */
    public synchronized List<GSDBRole> queryLegalData(String gameId, String opId, String userId, boolean isMix) {
        return query("game_id = ? AND op_id = ? AND user_id = ? AND is_mix = ? AND legal = 1 AND deleted = 0",
                new String[] {gameId, opId, userId, flag(isMix)});
    }

    /**
     * Removes the user's roles that are not in keep; all of them when keep is null.
     */
    public synchronized void clearRoles(String gameId, String opId, String userId, boolean isMix, List<GSDBRole> keep) {
        String[] user = new String[] {gameId, opId, userId, flag(isMix)};
        // Loads every row of the user, deleted or not, then deletes by full key those that are
        // missing from keep.
        for (GSDBRole role : query("game_id = ? AND op_id = ? AND user_id = ? AND is_mix = ?", user)) {
            boolean kept = false;
            if (keep != null) {
                for (GSDBRole k : keep) {
                    // Only server and role id are compared, since the user columns already match.
                    // Example: with (s1,r1) and (s2,r2) stored and keep [(s1,r1)], only (s2,r2) is
                    // deleted. An empty keep removes all of them, as null does.
                    kept |= role.serverId.equals(k.serverId) && role.roleId.equals(k.roleId);
                }
            }
            if (!kept) {
                getWritableDatabase().delete(TABLE, KEY, key(role));
            }
        }
    }

    /**
     * Stores the roles the server answered; a stored role keeps whether its server was confirmed.
     */
    public synchronized void saveOrUpdate(List<GSDBRole> roles) {
        for (GSDBRole role : roles) {
            ContentValues values = values(role);
            // update returns the number of matched rows; 0 means the key is new, so the row is
            // inserted. values() leaves out created and legal, so an update keeps them as stored
            // and an insert takes their defaults of 0.
            if (getWritableDatabase().update(TABLE, values, KEY, key(role)) == 0) {
                getWritableDatabase().insert(TABLE, null, values);
            }
        }
    }

    /**
     * Stores a role of the game; legal tells whether its server is known to stand.
     */
    public synchronized void saveOrUpdate(GSDBRole role, boolean legal) {
        ContentValues values = values(role);
        // legal is written every time, so this call can also clear it.
        values.put("legal", legal);
        // created is only ever set here and never cleared: a stored 1 stays when role.created is
        // false.
        if (role.created) {
            values.put("created", true);
        }
        if (getWritableDatabase().update(TABLE, values, KEY, key(role)) == 0) {
            getWritableDatabase().insert(TABLE, null, values);
        }
    }

    /**
     * Covers the key and every column except created and legal, which callers set themselves.
     */
    private static ContentValues values(GSDBRole role) {
        ContentValues values = new ContentValues();
        values.put("game_id", role.gameId);
        values.put("op_id", role.opId);
        values.put("user_id", role.userId);
        values.put("server_id", role.serverId);
        values.put("role_id", role.roleId);
        values.put("role_name", role.roleName);
        values.put("role_level", role.roleLevel);
        values.put("device_id", role.deviceId);
        values.put("is_mix", role.mix);
        values.put("login_time", role.loginTime);
        values.put("updated", role.updated);
        values.put("deleted", role.deleted);
        return values;
    }

    /**
     * Marks the user's roles on a confirmed server legal and answers them.
     */
    public synchronized List<GSDBRole> updateLegal(String gameId, String opId, String userId, String serverId) {
        // The filter ignores is_mix, so the user's rows on that server are marked whatever their
        // mix flag; deleted rows are left unmarked.
        String where = "game_id = ? AND op_id = ? AND user_id = ? AND server_id = ? AND deleted = 0";
        String[] args = new String[] {gameId, opId, userId, serverId};
        ContentValues values = new ContentValues();
        values.put("legal", true);
        getWritableDatabase().update(TABLE, values, where, args);
        // The rows are read back with the same filter after the update, so every row returned has
        // legal set.
        return query(where, args);
    }

    /**
     * The pending rows of a game and channel: those not yet sent to the server.
     */
    public synchronized List<GSDBRole> queryUpdateData(String gameId, String opId) {
        // Spans all users of the game and opId and includes deleted rows whose deletion has not
        // yet been sent.
        return query("game_id = ? AND op_id = ? AND updated = 0", new String[] {gameId, opId});
    }

    public synchronized void saveUpdated(List<GSDBRole> roles, boolean updated) {
        for (GSDBRole role : roles) {
            saveUpdated(role, updated);
        }
    }

    /**
     * Changes only the updated flag of the row with the role's key; if no row matches, nothing
     * changes.
     */
    public synchronized void saveUpdated(GSDBRole role, boolean updated) {
        ContentValues values = new ContentValues();
        values.put("updated", updated);
        getWritableDatabase().update(TABLE, values, KEY, key(role));
    }

    /**
     * Marks the role deleted; the row stays so that its deletion is known.
     */
    public synchronized void deleteRole(GSDBRole role) {
        ContentValues values = new ContentValues();
        values.put("deleted", true);
        // updated is taken from the role, so a role passed with updated false makes the deletion
        // pending.
        values.put("updated", role.updated);
        values.put("login_time", role.loginTime);
        getWritableDatabase().update(TABLE, values, KEY, key(role));
    }

    /**
     * Only updates an existing row; for an unknown key nothing is stored.
     */
    public synchronized void saveLoginTime(String gameId, String opId, String userId, String serverId, String roleId,
                                           long loginTime) {
        ContentValues values = new ContentValues();
        values.put("login_time", loginTime);
        getWritableDatabase().update(TABLE, values, KEY, new String[] {gameId, opId, userId, serverId, roleId});
    }
}
