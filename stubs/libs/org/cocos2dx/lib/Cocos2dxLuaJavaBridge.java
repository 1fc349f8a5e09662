/*
 * Stands in for org.cocos2dx.lib.Cocos2dxLuaJavaBridge of the Cocos2d-x engine (a game engine with
 * native code and a Lua runtime): a plain stand-in letting the code run, called members only.
 * No game runs: there is no GL renderer and no Lua state.
 */
package org.cocos2dx.lib;

import android.util.Log;

/**
 * With no Lua state, each call is logged and goes no further.
 */
public final class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    private Cocos2dxLuaJavaBridge() {
    }

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
    }

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.d(TAG, "callLuaGlobalFunctionWithString " + luaFunctionName + " " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.d(TAG, "releaseLuaFunction " + luaFunctionId);
    }
}
