/*
 * Installs itself as the process-wide handler for uncaught exceptions. It reports each crash
 * through postErrorData under the key "throwable", then passes the crash on to the handler that
 * was installed before it. Crashes are reported only after init has run, and later init calls keep
 * the first instance.
 */
package com.zennono.hula.core.tools;

import android.content.Context;

import com.zennono.hula.core.App;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExceptionHandler extends ErrorHandler implements Thread.UncaughtExceptionHandler {
    private static ExceptionHandler mHandler;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static void init(Context context) {
        if (mHandler == null) {
            mHandler = new ExceptionHandler(context);
        }
    }

    public ExceptionHandler(Context context) {
        // The previous default is saved before it is replaced, so normal crash handling still runs
        // after the report.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (e != null) {
            postErrorData(App.getContext(), "throwable", getThrowable(e));
            // Give the error report some time to be sent before the default handler runs
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        // If no handler was set before, this step is skipped and the thread just ends after the
        // report.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * Records toString() and one string per stack frame with class, method, file and line. Only
     * e's own frames are included, not those of its cause.
     */
    private JSONObject getThrowable(Throwable e) {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("throwable", e.toString());
            JSONArray array = new JSONArray();
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                String item = "className=" + stackTraceElement.getClassName() + "\n"
                        + "methodName=" + stackTraceElement.getMethodName() + "\n"
                        + "fileName=" + stackTraceElement.getFileName() + "\n"
                        + "line=" + stackTraceElement.getLineNumber();
                array.put(item);
            }
            obj.putOpt("stackTrace", array);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return obj;
    }
}
