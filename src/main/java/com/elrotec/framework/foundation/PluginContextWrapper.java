package com.elrotec.framework.foundation;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * A context for plug-in code: the wrapped context with the host's and the plug-ins' resources.
 */
class PluginContextWrapper extends ContextWrapper {

    PluginContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Resources getResources() {
        // Until MixedResources holds merged resources, the wrapped context's own are used.
        if (MixedResources.getResource() == null) {
            return super.getResources();
        }
        return MixedResources.getResource();
    }

    @Override
    public AssetManager getAssets() {
        if (MixedResources.getResource() == null) {
            return super.getAssets();
        }
        // Assets come from the same merged Resources, so they match what getResources() returns.
        return MixedResources.getResource().getAssets();
    }
}
