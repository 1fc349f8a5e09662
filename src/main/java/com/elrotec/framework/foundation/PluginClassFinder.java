package com.elrotec.framework.foundation;

import com.elrotec.framework.plugable.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds classes in the activated plug-ins. A PluginInfo narrows the search to the plug-ins it
 * matches (with its wildcards); null searches them all, in the order they were activated.
 */
public class PluginClassFinder implements PluginCenter.PluginObserver {
    private static final String TAG = "PluginClassFinder";

    /**
     * Copy-on-write: a lookup walks a snapshot, so a plug-in installed meanwhile never throws
     * ConcurrentModificationException.
     */
    private final List<PluginClassLoader> classLoaders = new CopyOnWriteArrayList<>();

    @Override
    public void onPluginInstalled(PluginClassLoader pluginClassLoader) {
        // Appended as each plug-in is installed; nothing here ever removes one.
        classLoaders.add(pluginClassLoader);
    }

    /**
     * A class that a plug-in defines itself. The interceptors ask this while the host loads a
     * class, so it never goes back to the host's class loader.
     */
    Class<?> findExposedClass(String className, PluginInfo pluginInfo) {
        for (PluginClassLoader classLoader : classLoaders) {
            if (matches(classLoader, pluginInfo)) {
                Class<?> clazz = classLoader.findOwnClass(className);
                if (clazz != null) {
                    return clazz;
                }
            }
        }
        return null;
    }

    /**
     * A class as a plug-in sees it: its own or one its parent, the host, gives it.
     */
    public Class<?> findAllClass(String className, PluginInfo pluginInfo) {
        for (PluginClassLoader classLoader : classLoaders) {
            if (matches(classLoader, pluginInfo)) {
                try {
                    // loadClass asks the host first, so a class both define comes from the host;
                    // the first matching plug-in that loads it wins.
                    return classLoader.loadClass(className);
                } catch (ClassNotFoundException e) {
                    Logger.v(TAG, "Class not in plugin " + classLoader.pluginDetailInfo.getRawName() + ": " + className);
                }
            }
        }
        return null;
    }

    private static boolean matches(PluginClassLoader classLoader, PluginInfo pluginInfo) {
        // Compares with each loader's toInfo(), so PluginInfo.equals decides what a wildcard
        // matches.
        return pluginInfo == null || pluginInfo.equals(classLoader.pluginDetailInfo.toInfo());
    }
}
