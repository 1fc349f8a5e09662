package com.elrotec.framework.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The framework's own preferences file, opened when the framework starts.
 */
public class PersistenceUtil {

    /**
     * null until init runs.
     */
    private static SharedPreferences preferences;

    public static void init(Application application) {
        // MODE_PRIVATE keeps the file to this app only.
        preferences = application.getSharedPreferences("odin_framework", Context.MODE_PRIVATE);
    }

    private PersistenceUtil() {
    }
}
