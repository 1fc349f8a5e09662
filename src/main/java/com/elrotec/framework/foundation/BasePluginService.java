package com.elrotec.framework.foundation;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

/**
 * The base of a plug-in's service. ProxyServiceBase, the service Android runs, makes it, wires it
 * to itself and calls its lifecycle methods (onStartCommand, onBind, ...) by name.
 */
public class BasePluginService extends ContextWrapper {

    /**
     * The service Android runs for this one.
     */
    protected Service proxy;
    /**
     * The extras of the intent that started this service.
     */
    protected Bundle extras;

    /**
     * Made with no base context: Context calls fail until setBaseContext has run.
     */
    public BasePluginService() {
        super(null);
    }

    void setProxy(Service proxy) {
        this.proxy = proxy;
    }

    /**
     * Call once; ContextWrapper throws IllegalStateException when a base context is already set.
     */
    void setBaseContext(Context base) {
        attachBaseContext(base);
    }

    void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
