package com.elrotec.framework.proxy;

import android.content.ComponentName;
import android.content.Intent;

import com.elrotec.framework.foundation.BasePluginActivity;
import com.elrotec.framework.foundation.BasePluginService;
import com.elrotec.framework.foundation.PluginClassFinder;
import com.elrotec.framework.foundation.ProxyActivityBase;
import com.elrotec.framework.foundation.ProxyServiceBase;
import com.elrotec.framework.plugable.Logger;

/**
 * Which host component runs a plug-in's activity or service. The host declares
 * ProxyActivityBase and ProxyServiceBase in its manifest; any number of plug-in activities run in
 * ProxyActivityBase, and one plug-in service at a time in ProxyServiceBase, until it is destroyed.
 */
public class ProxyManager {
    /**
     * The single instance whose lock both synchronized methods share, so checking and claiming
     * proxiedService happen as one step.
     */
    private static final String TAG = "ProxyManager";
    private static final ProxyManager instance = new ProxyManager();

    /**
     * Static and settable from outside; while it is null every intent gets no proxy.
     */
    public static PluginClassFinder classFinder = null;

    /**
     * The plug-in service class that ProxyServiceBase runs, or null.
     */
    private String proxiedService = null;

    public static ProxyManager getInstance() {
        return instance;
    }

    /**
     * The proxy for the plug-in component the intent names, or null when the intent names no
     * plug-in component (or the service proxy runs another service).
     */
    public synchronized Class getProxyClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || classFinder == null) {
            return null;
        }
        // A class the finder cannot resolve gets no proxy.
        Class<?> target = classFinder.findAllClass(component.getClassName(), null);
        if (target == null) {
            return null;
        }
        if (BasePluginActivity.class.isAssignableFrom(target)) {
            return ProxyActivityBase.class;
        }
        if (BasePluginService.class.isAssignableFrom(target)) {
            // Asking again for the recorded service keeps the proxy; a different service is
            // refused until the record is cleared.
            if (proxiedService != null && !proxiedService.equals(target.getName())) {
                Logger.w(TAG, "Proxy service is running " + proxiedService + ", cannot run " + target.getName());
                return null;
            }
            proxiedService = target.getName();
            return ProxyServiceBase.class;
        }
        return null;
    }

    /**
     * Clears the record whatever proxy is passed, so the next plug-in service can take
     * ProxyServiceBase.
     */
    public synchronized void releaseProxyService(ProxyServiceBase proxy) {
        proxiedService = null;
    }
}
