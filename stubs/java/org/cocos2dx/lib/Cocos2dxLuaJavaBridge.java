/*
 * Stand-in for the Cocos2d-x engine's Lua bridge. No Lua VM runs here: each string a Lua function
 * would receive is logged and kept per function id, so a run can read what Lua got.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
    private static final Map<Integer, List<String>> sReceived = new HashMap<Integer, List<String>>();

    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Cocos2dxLuaJavaBridge", "lua function " + luaFunctionId + " <- " + value);
        List<String> list = sReceived.get(luaFunctionId);
        if (list == null) {
            list = new ArrayList<String>();
            sReceived.put(luaFunctionId, list);
        }
        list.add(value);
        return 0;
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        Log.i("Cocos2dxLuaJavaBridge", "lua function " + luaFunctionId + " released");
        return 0;
    }

    /** What the Lua function with this id has received so far, oldest first. */
    public static synchronized List<String> received(int luaFunctionId) {
        List<String> list = sReceived.get(luaFunctionId);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }
}
