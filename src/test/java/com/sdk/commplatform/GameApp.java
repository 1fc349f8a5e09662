package com.sdk.commplatform;

import android.app.Application;

import dalvik.system.PathClassLoader;

/**
 * The game's application as the SDK's example and tests run it under Robolectric. On Android an
 * app's classes come from a PathClassLoader, whose parent the plug-in framework re-points to its
 * class interceptor when it starts. Robolectric's class loader is no PathClassLoader, and the JVM
 * hides a class loader's parent from reflection; so this app's class loader is a PathClassLoader
 * that keeps its parent in a field of its own, as Android's ClassLoader does, and loads through it.
 */
public class GameApp extends Application {

    private ClassLoader classLoader;

    @Override
    public ClassLoader getClassLoader() {
        // Created once and kept, so every caller and the framework's re-pointing share the same
        // loader.
        if (classLoader == null) {
            classLoader = new AppClassLoader(super.getClassLoader());
        }
        return classLoader;
    }

    private static class AppClassLoader extends PathClassLoader {
        /**
         * A field of its own named parent, as in Android's ClassLoader, so re-pointing it by
         * reflection changes where loading goes.
         */
        private ClassLoader parent;

        AppClassLoader(ClassLoader parent) {
            super("", parent);
            this.parent = parent;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Always delegates to whatever parent holds now, so after re-pointing, classes come
            // through the interceptor. resolve is ignored.
            return parent.loadClass(name);
        }
    }
}
