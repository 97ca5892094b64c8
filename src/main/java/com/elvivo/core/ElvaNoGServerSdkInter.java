/*
 * Exposes game-server and role operations to Lua and passes them on to GSController. Each static
 * entry point gets the lazily created singleton and calls the instance method of the same name
 * with a trailing underscore. That method reads its arguments from a JSON string, one key at a
 * time, through the getXFromJstr helpers. Asynchronous answers come back through anonymous
 * callbacks. Each callback formats a Lua chunk "return {type = N, param = {...}}" and hands it to
 * pushMessage for the listener registered with setMessageListener. init passes the activity to
 * ManagerBase.init, and every controller call is given getContext().
 */
package com.elvivo.core;

import android.util.Log;

import com.elvano.gserver.GSController;
import com.elvano.gserver.GSDeleteCallBack;
import com.elvano.gserver.GSRolesCallBack;
import com.elvano.gserver.GServerCallBack;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSGameServer;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game servers and roles for Lua. Results come back as:
 * type 1 servers {total, servers = {{serverId, serverName, status}, ...}}, type 2 server query failed
 * {code, message}, type 3 roles {roles = {{serverId, roleId, roleName, roleLevel, loginTime}, ...}},
 * type 4 role query failed {code, message}, type 5 delete done {success, code, message}.
 */
public class ElvaNoGServerSdkInter extends ManagerBase {
    private static final String TAG = "cocos2dx";

    /**
     * Created on the first getInstance call and then shared by every static entry point below.
     */
    static ElvaNoGServerSdkInter s_Instance = null;

    public static ElvaNoGServerSdkInter getInstance() {
        if (s_Instance == null)
            s_Instance = new ElvaNoGServerSdkInter();
        return s_Instance;
    }

    @Override
    public void init(Cocos2dxActivity context) {
        Log.e(TAG, "ElvaNoGServerSdkInter init");
        super.init(context);
    }

    /**
     * The Lua function id becomes the target of every later pushMessage; the string "1" is the
     * answer Lua receives.
     */
    public String setMessageListener_(int luaFunc) {
        setMsgListener(luaFunc);
        return "1";
    }

    /**
     * String.valueOf turns a null into the text "null", so a missing field reaches Lua as the
     * string "null" and not as nil. The text is escaped and then wrapped in double quotes; for
     * example, Two "new" arrives as "Two \"new\"".
     */
    private static String lua(String str) {
        return "\"" + ScanInter.escapeLuaString(String.valueOf(str)) + "\"";
    }

    /**
     * Shared by the server-query failure (type 2) and the role-query failure (type 4); only the
     * message is quoted.
     */
    private void pushFailure(int type, int code, String message) {
        pushMessage(String.format("return {type = %d, param = {code = %d, message = %s}}", type, code, lua(message)));
    }

    /**
     * Reads appKey, opId, userId, page (default 1), size (default 20) and sign; a missing string
     * key is passed as null.
     */
    public void queryGameServers_(String jstr) {
        GSController.getInstance().queryGameServers(getContext(), getStrFromJstr(jstr, "appKey"),
                getStrFromJstr(jstr, "opId"), getStrFromJstr(jstr, "userId"), getIntFromJstr(jstr, "page", 1),
                getIntFromJstr(jstr, "size", 20), new GServerCallBack() {
                    @Override
                    public void onSuccess(int total, List<GSGameServer> servers) {
                        StringBuilder list = new StringBuilder();
                        // Each entry ends with ", ", which a Lua table constructor accepts, so
                        // "{a, b, }" is valid and an empty page gives "servers = {}".
                        for (GSGameServer server : servers) {
                            list.append(String.format("{serverId = %s, serverName = %s, status = %d}, ",
                                    lua(server.getServerId()), lua(server.getServerName()), server.getStatus()));
                        }
                        // total is the count the callback reports, not the length of this page;
                        // for example, page 2 of size 2 over three servers gives total = 3 with
                        // one entry.
                        pushMessage(String.format("return {type = 1, param = {total = %d, servers = {%s}}}", total, list));
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        pushFailure(2, code, message);
                    }
                }, getStrFromJstr(jstr, "sign"));
    }

    /**
     * Unlike the server query, no sign is read here; isMix goes through the lenient boolean rule
     * of getBoolFromJstr.
     */
    public void queryGameRoles_(String jstr) {
        GSController.getInstance().queryGameRoles(getContext(), getStrFromJstr(jstr, "gameId"),
                getStrFromJstr(jstr, "opId"), getStrFromJstr(jstr, "userId"), getStrFromJstr(jstr, "opGameId"),
                getBoolFromJstr(jstr, "isMix"), new GSRolesCallBack() {
                    @Override
                    public void onSuccess(List<GSGameRole> roles) {
                        StringBuilder list = new StringBuilder();
                        for (GSGameRole role : roles) {
                            list.append(String.format("{serverId = %s, roleId = %s, roleName = %s, roleLevel = %d, loginTime = %d}, ",
                                    lua(role.getServerId()), lua(role.getRoleId()), lua(role.getRoleName()),
                                    role.getRoleLevel(), role.getLoginTime()));
                        }
                        pushMessage(String.format("return {type = 3, param = {roles = {%s}}}", list));
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        pushFailure(4, code, message);
                    }
                });
    }

    /**
     * Shared by create, update, delete and enterGame; roleLevel defaults to 1, and the login time
     * is always now, in whole seconds (integer division of the millisecond clock).
     */
    private GSGameRole getRoleFromJstr(String jstr) {
        return new GSGameRole(getStrFromJstr(jstr, "gameId"), getStrFromJstr(jstr, "opId"),
                getStrFromJstr(jstr, "userId"), getStrFromJstr(jstr, "serverId"), getStrFromJstr(jstr, "roleId"),
                getStrFromJstr(jstr, "roleName"), getIntFromJstr(jstr, "roleLevel", 1),
                System.currentTimeMillis() / 1000);
    }

    public void createRole_(String jstr) {
        // The creation time is a second, separate seconds timestamp; no callback is given, so Lua
        // hears nothing back from create, update or enterGame.
        GSController.getInstance().createRole(getContext(), getRoleFromJstr(jstr), System.currentTimeMillis() / 1000,
                getBoolFromJstr(jstr, "isMix"));
    }

    public void updateRole_(String jstr) {
        GSController.getInstance().updateRole(getContext(), getRoleFromJstr(jstr), getBoolFromJstr(jstr, "isMix"));
    }

    /**
     * Delete is the only role write with a callback, and it answers with type 5 whether or not it
     * succeeds.
     */
    public void deleteRole_(String jstr) {
        GSController.getInstance().deleteRole(getContext(), getRoleFromJstr(jstr), getBoolFromJstr(jstr, "isMix"),
                new GSDeleteCallBack() {
                    @Override
                    public void onComplete(boolean success, int code, String message) {
                        // %b prints true or false, which Lua reads as booleans.
                        pushMessage(String.format("return {type = 5, param = {success = %b, code = %d, message = %s}}",
                                success, code, lua(message)));
                    }
                });
    }

    public void enterGame_(String jstr) {
        GSController.getInstance().enterGame(getContext(), getRoleFromJstr(jstr), getBoolFromJstr(jstr, "isMix"));
    }

    public void setUpdateInterval_(String jstr) {
        // Falls back to 60 when the key is absent or unreadable; any int, negative ones included,
        // is passed on unchanged.
        GSController.getInstance().setUpdateInterval(getIntFromJstr(jstr, "interval", 60));
    }

    /**
     * Static entry points for Lua; each one forwards to the singleton.
     */
    public static String setMessageListener(int luaFunc) { return getInstance().setMessageListener_(luaFunc); }
    public static void queryGameServers(String jstr) { getInstance().queryGameServers_(jstr); }
    public static void queryGameRoles(String jstr) { getInstance().queryGameRoles_(jstr); }
    public static void createRole(String jstr) { getInstance().createRole_(jstr); }
    public static void updateRole(String jstr) { getInstance().updateRole_(jstr); }
    public static void deleteRole(String jstr) { getInstance().deleteRole_(jstr); }
    public static void enterGame(String jstr) { getInstance().enterGame_(jstr); }
    public static void setUpdateInterval(String jstr) { getInstance().setUpdateInterval_(jstr); }

    /**
     * Returns null when the JSON cannot be read or the key is missing.
     */
    public String getStrFromJstr(String jstr, String keyStr) {
        try {
            // A fresh JSONObject is parsed for each key, so a call that reads six keys parses the
            // same text six times.
            return new JSONObject(jstr).getString(keyStr);
        } catch (JSONException e) {
            return null;
        }
    }

    public int getIntFromJstr(String jstr, String keyStr, int defVale) {
        try {
            // A missing key, a value that cannot be read as an int, or unreadable JSON all yield
            // defVale; for example, {"interval":600} gives 600 and {} gives the default.
            return new JSONObject(jstr).getInt(keyStr);
        } catch (JSONException e) {
            return defVale;
        }
    }

    /**
     * true, "true" and 1 count as true; anything else, a missing key included, as false.
     */
    public boolean getBoolFromJstr(String jstr, String keyStr) {
        try {
            // opt returns null for a missing key without throwing, so only a parse failure reaches
            // the catch. The comparisons are exact: "TRUE", "1" and 1.0 all give false.
            Object value = new JSONObject(jstr).opt(keyStr);
            return Boolean.TRUE.equals(value) || "true".equals(value) || Integer.valueOf(1).equals(value);
        } catch (JSONException e) {
            return false;
        }
    }
}
