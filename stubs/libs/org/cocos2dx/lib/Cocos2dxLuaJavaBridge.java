/*
 * Stands in for org.cocos2dx.lib.Cocos2dxLuaJavaBridge of the Cocos2d-x engine (a game engine with
 * native code and a Lua runtime): called members only, plus the game's side of the bridge. No
 * Lua runs: a game's script is whoever calls callStaticMethod (a test, the start command), with
 * LuaFunctions for the Lua functions it hands over; Java's answers reach them by handler id or
 * global name, as Lua's would.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    /** A Lua function as Java reaches it: called with one string. */
    public interface LuaFunction {
        void call(String value);
    }

    private static final Map<Integer, LuaFunction> sFunctions = new ConcurrentHashMap<>();
    private static final Map<String, LuaFunction> sGlobals = new ConcurrentHashMap<>();
    private static final AtomicInteger sLastId = new AtomicInteger();

    private Cocos2dxLuaJavaBridge() {
    }

    /**
     * The game's call into Java (Lua's luaj.callStaticMethod): the public static method of that
     * name and number of arguments, each LuaFunction handed over as a new handler id. Gives what
     * the method returns. Lua runs on the game's thread, so that is where a game calls from.
     */
    public static Object callStaticMethod(String className, String methodName, Object... args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof LuaFunction) {
                int id = sLastId.incrementAndGet();
                sFunctions.put(id, (LuaFunction) args[i]);
                values[i] = id;
            } else {
                values[i] = args[i];
            }
        }
        try {
            // The first public static method with that name and count is taken, where Lua's luaj
            // matches a signature string.
            for (Method method : Class.forName(className).getMethods()) {
                if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == values.length) {
                    return method.invoke(null, values);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + methodName, e);
        }
        throw new IllegalArgumentException("no static " + className + "." + methodName);
    }

    /** The game's global Lua function of that name (null takes it away). */
    public static void setGlobalFunction(String name, LuaFunction function) {
        if (function == null) {
            sGlobals.remove(name);
        } else {
            sGlobals.put(name, function);
        }
    }

    /**
     * Returns nothing here, where the engine's native method gives an int.
     */
    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
        LuaFunction function = sFunctions.get(luaFunctionId);
        if (function != null) {
            function.call(value);
        }
    }

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.d(TAG, "callLuaGlobalFunctionWithString " + luaFunctionName + " " + value);
        LuaFunction function = sGlobals.get(luaFunctionName);
        if (function != null) {
            function.call(value);
        }
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.d(TAG, "releaseLuaFunction " + luaFunctionId);
        sFunctions.remove(luaFunctionId);
    }
}
