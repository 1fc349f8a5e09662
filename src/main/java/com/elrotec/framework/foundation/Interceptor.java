/*
 * Class loader placed in the app's delegation chain. It serves classes whose names start with
 * "com.elrotec.plugable.api" from the plugin class finder and reports each one to an observer;
 * every other name, and any miss, goes through normal parent delegation.
 */
package com.elrotec.framework.foundation;

class Interceptor extends ClassLoader {

    public interface InterceptObserver {
        void onExposedClassFound(Class clazz);
    }
    private InterceptObserver observer = null;
    private PluginClassFinder classFinder = null;
    private ClassLoader childClassLoader;

    public Interceptor(ClassLoader parent) {
        super(parent);
    }

    void setClassFinder(PluginClassFinder classFinder) {
        this.classFinder = classFinder;
    }

    PluginClassFinder getClassFinder() {
        return classFinder;
    }

    void setObserver(InterceptObserver observer) {
        this.observer = observer;
    }

    ClassLoader getChildClassLoader() {
        return childClassLoader;
    }

    void setChildClassLoader(ClassLoader childClassLoader) {
        this.childClassLoader = childClassLoader;
    }

    private void notifyObserver(Class clazz) {
        if (observer != null) {
            observer.onExposedClassFound(clazz);
        }
    }

    @Override
    protected Class<?> loadClass(String className, boolean andResolve)
            throws ClassNotFoundException {
        // Until setClassFinder is called the finder is null and this lookup is skipped.
        if (className.startsWith("com.elrotec.plugable.api") && classFinder != null) {
            Class clazz = classFinder.findExposedClass(className, null);
            if (clazz != null) {
                notifyObserver(clazz);
                return clazz;
            }
        }

        // Standard delegation to the parent given in the constructor, which Framework sets to the
        // PathClassLoader's original parent.
        return super.loadClass(className, andResolve);
    }
}
