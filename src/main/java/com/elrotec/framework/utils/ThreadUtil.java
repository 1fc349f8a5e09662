package com.elrotec.framework.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    /**
     * Made lazily and only once.
     */
    private static Handler mainHandler;

    public static boolean isMainThread() {
        // A thread without a looper has myLooper null, so it answers false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Makes the handler of the main thread, on which runOnUiThread posts.
     */
    public static void prepareForRun() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Runs at once on the main thread; from another thread, posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            // Runs synchronously, so its effect is done when this returns.
            runnable.run();
        } else {
            prepareForRun();
            mainHandler.post(runnable);
        }
    }

    public static void runOnNewBackgroundThread(Runnable runnable) {
        // Starts a new thread on every call; there is no pool.
        new Thread(runnable, "odin-background").start();
    }

    private ThreadUtil() {
    }
}
