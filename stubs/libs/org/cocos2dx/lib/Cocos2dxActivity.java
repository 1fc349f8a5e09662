/*
 * Stands in for org.cocos2dx.lib.Cocos2dxActivity of the Cocos2d-x engine (a game engine with
 * native code and a Lua runtime): a plain stand-in letting the code run, called members only.
 * No game runs: there is no GL renderer and no Lua state.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.WindowManager;

public class Cocos2dxActivity extends Activity {
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private HandlerThread mGLThread;
    private Handler mGLHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A HandlerThread stands in for the GL thread the real activity's view queues tasks on.
        mGLThread = new HandlerThread("GLThread");
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    /**
     * Whether the system navigation buttons stay shown over the game.
     */
    public void setEnableVirtualButton(boolean enabled) {
        if (enabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mGLSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mGLSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    /**
     * Runs the task on the game's own thread, where the engine's calls belong.
     */
    public void runOnGLThread(Runnable task) {
        mGLHandler.post(task);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGLThread.quitSafely();
    }
}
