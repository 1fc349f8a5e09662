package com.elrotec.framework.plugable;

import android.util.Log;

/**
 * The framework's log: each line goes to android.util.Log and, once attachService has run, to
 * the standard logger service a plug-in provides.
 */
public class Logger {

    /**
     * Where the lines go beside android.util.Log.
     */
    abstract static class LoggerBridge {
        abstract void v(String tag, String message);

        abstract void d(String tag, String message);

        abstract void i(String tag, String message);

        abstract void w(String tag, String message);

        abstract void e(String tag, String message);

        abstract void v(String tag, String message, Throwable t);

        abstract void i(String tag, String message, Throwable t);

        abstract void w(String tag, String message, Throwable t);

        abstract void e(String tag, String message, Throwable t);
    }

    /**
     * Volatile: a bridge set by attachService on one thread is seen by logging calls on every
     * thread.
     */
    private static volatile LoggerBridge bridge = null;

    /**
     * Called once the framework has loaded its plug-ins, so that their logger service is found.
     */
    public static void attachService() {
        // Each call replaces the bridge with a new one; lines logged before the first call go to
        // android.util.Log only.
        bridge = new StandardLoggerBridge();
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
        // Read once, so the null check and the call use the same bridge even if attachService runs
        // meanwhile.
        LoggerBridge b = bridge;
        if (b != null) b.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
        LoggerBridge b = bridge;
        if (b != null) b.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
        LoggerBridge b = bridge;
        if (b != null) b.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
        LoggerBridge b = bridge;
        if (b != null) b.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
        LoggerBridge b = bridge;
        if (b != null) b.e(tag, message);
    }

    public static void v(String tag, String message, Throwable t) {
        // Same pattern at every level: android.util.Log always gets the line first.
        Log.v(tag, message, t);
        LoggerBridge b = bridge;
        if (b != null) b.v(tag, message, t);
    }

    public static void i(String tag, String message, Throwable t) {
        Log.i(tag, message, t);
        LoggerBridge b = bridge;
        if (b != null) b.i(tag, message, t);
    }

    public static void w(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
        LoggerBridge b = bridge;
        if (b != null) b.w(tag, message, t);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
        LoggerBridge b = bridge;
        if (b != null) b.e(tag, message, t);
    }
}
