package com.elrotec.framework.hack;

import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.lang.reflect.InvocationTargetException;

/**
 * Swaps the process's Instrumentation and a context's Resources, through SysHacks.
 */
public class AndroidHack {

    /**
     * Needs SysHacks.defineAndVerify to have succeeded; before that these fields are null.
     */
    public static Instrumentation getInstrumentation() throws InvocationTargetException {
        return SysHacks.ActivityThread_mInstrumentation.get(currentActivityThread());
    }

    /**
     * Replaces it for the whole process; keep getInstrumentation()'s result first to forward calls
     * to it.
     */
    public static void injectInstrumentationHook(Instrumentation instrumentation) throws InvocationTargetException {
        SysHacks.ActivityThread_mInstrumentation.set(currentActivityThread(), instrumentation);
    }

    /**
     * From now on the context (the application, an activity) answers getResources() with these
     * resources: they replace those of the ContextImpl it is built on.
     */
    public static void injectResources(Context context, Resources resources) {
        Context base = context;
        // Unwraps every ContextWrapper layer down to the ContextImpl, whose mResources field is
        // set.
        while (base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        SysHacks.ContextImpl_mResources.set(base, resources);
    }

    private static Object currentActivityThread() throws InvocationTargetException {
        return SysHacks.ActivityThread_currentActivityThread.invoke(null);
    }

    private AndroidHack() {
    }
}
