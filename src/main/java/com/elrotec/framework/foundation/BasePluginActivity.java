package com.elrotec.framework.foundation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

/**
 * The base of a plug-in's activity. ProxyActivityBase, the activity Android runs, makes it, wires
 * it to itself and calls its lifecycle methods (onCreate(Bundle), onResume(), ...) by name.
 */
public class BasePluginActivity extends ContextWrapper {

    /**
     * The activity Android runs for this one: its window, intent and results.
     */
    protected Activity proxy;
    /**
     * The extras of the intent that started this activity.
     */
    protected Bundle extras;

    /**
     * Made with no base context: the Context calls of ContextWrapper have nothing to delegate to
     * until setBaseContext runs.
     */
    public BasePluginActivity() {
        super(null);
    }

    void setProxy(Activity proxy) {
        this.proxy = proxy;
    }

    /**
     * ContextWrapper takes one base context only; a second call throws IllegalStateException.
     */
    void setBaseContext(Context base) {
        attachBaseContext(base);
    }

    void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
