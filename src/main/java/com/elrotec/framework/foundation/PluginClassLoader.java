package com.elrotec.framework.foundation;

import dalvik.system.DexClassLoader;

/**
 * The class loader of one installed plug-in: its apk, with the host's class loader as parent.
 */
class PluginClassLoader extends DexClassLoader {

    final PluginDetailInfo pluginDetailInfo;

    PluginClassLoader(PluginDetailInfo pluginDetailInfo, String apkPath, String optimizedDir,
                      String libraryDir, ClassLoader parent) {
        super(apkPath, optimizedDir, libraryDir, parent);
        this.pluginDetailInfo = pluginDetailInfo;
    }

    /**
     * A class the plug-in itself defines, without asking the parent; null when it has none.
     */
    Class<?> findOwnClass(String className) {
        // A class this loader already defined is returned as is instead of being looked up in the
        // dex again.
        Class<?> clazz = findLoadedClass(className);
        if (clazz != null) {
            return clazz;
        }
        try {
            return findClass(className);
        } catch (ClassNotFoundException e) {
            // Not in this apk; the parent is never asked here.
            return null;
        }
    }
}
