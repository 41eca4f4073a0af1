// Stand-in for the Cocos2d-x Lua VM bridge (not served here): there is no Lua VM, so each call and
// each release is logged and kept in order in CALLS, where a run can read what reached Lua.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /** "call <id> <value>" for each call, "release <id>" for each release, oldest first. */
    public static final List<String> CALLS = new ArrayList<String>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return keep("call " + luaFunctionId + " " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return keep("release " + luaFunctionId);
    }

    private static synchronized int keep(String call) {
        Log.i("Cocos2dxLuaJavaBridge", call);
        CALLS.add(call);
        return 0;
    }
}
