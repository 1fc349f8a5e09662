/*
 * Stands in for org.cocos2dx.lib.Cocos2dxHelper of the Cocos2d-x engine (a game engine with
 * native code and a Lua runtime): a plain stand-in letting the code run, called members only.
 * No game runs: there is no GL renderer and no Lua state.
 */
package org.cocos2dx.lib;

import android.os.Process;

public final class Cocos2dxHelper {

    private Cocos2dxHelper() {
    }

    public static void terminateProcess() {
        Process.killProcess(Process.myPid());
    }
}
