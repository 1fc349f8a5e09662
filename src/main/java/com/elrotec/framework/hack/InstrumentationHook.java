package com.elrotec.framework.hack;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Takes the place of the process's Instrumentation once plug-in resources are merged: each
 * activity of the application is created with the resources of the application's base context
 * (the host's and the plug-ins'), then the original instrumentation creates it. The calls that
 * use the instrumentation's own thread (making an activity, finishing) go to the original.
 */
public class InstrumentationHook extends Instrumentation {

    private final Instrumentation original;
    private final Context baseContext;
    private final Application application;

    /**
     * original is the instrumentation this replaces; baseContext must already hold the merged
     * resources.
     */
    public InstrumentationHook(Instrumentation original, Context baseContext, Application application) {
        this.original = original;
        this.baseContext = baseContext;
        this.application = application;
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        // Activities of another Application keep their resources untouched.
        if (activity.getApplication() == application) {
            // Before the original's call, so the activity's onCreate already inflates from the
            // merged resources.
            AndroidHack.injectResources(activity, baseContext.getResources());
        }
        original.callActivityOnCreate(activity, icicle);
    }

    @Override
    public Activity newActivity(ClassLoader classLoader, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // The class loader passed in is used unchanged.
        return original.newActivity(classLoader, className, intent);
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        original.finish(resultCode, results);
    }
}
