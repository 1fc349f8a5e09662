package com.elrotec.framework.foundation;

/**
 * Told when PluginCenter has installed, settled and activated the plug-ins.
 */
interface PluginLoadListener {
    /**
     * Takes no argument: nothing about which plug-ins loaded is passed.
     */
    void onLoadFinished();
}
