/*
 * Stands in for org.cocos2dx.lib.Cocos2dxGLSurfaceView of the Cocos2d-x engine (a game engine with
 * native code and a Lua runtime): a plain stand-in letting the code run, called members only.
 * No game runs: there is no GL renderer and no Lua state.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

/**
 * The game's view; with no renderer it stays blank.
 */
public class Cocos2dxGLSurfaceView extends View {
    private boolean mMultipleTouchEnabled = true;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setMultipleTouchEnabled(boolean enabled) {
        mMultipleTouchEnabled = enabled;
    }
}
