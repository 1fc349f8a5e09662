package com.elrotec.framework.foundation;

import com.elrotec.framework.plugable.Logger;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The class loader the framework puts above the Interceptor for the host classes named in
 * ConfigType.InterceptClass: such a class comes from the plug-in that defines it, when one does.
 */
class CustomizedInterceptor extends Interceptor {
    private static final String TAG = "CustomizedInterceptor";

    /**
     * Synchronized because names can be added while classes load; the linked set keeps the order
     * status() logs them in.
     */
    private final Set<String> interceptClasses = Collections.synchronizedSet(new LinkedHashSet<String>());

    CustomizedInterceptor(ClassLoader parent) {
        super(parent);
    }

    void addInterceptClasses(List<String> classNames) {
        interceptClasses.addAll(classNames);
    }

    void status() {
        Logger.d(TAG, "Intercepted classes: " + interceptClasses);
    }

    @Override
    protected Class<?> loadClass(String className, boolean andResolve) throws ClassNotFoundException {
        // A class not named here, a missing finder or no plug-in defining the class all fall
        // through to the Interceptor's own loading.
        if (interceptClasses.contains(className) && getClassFinder() != null) {
            Class<?> clazz = getClassFinder().findExposedClass(className, null);
            if (clazz != null) {
                return clazz;
            }
        }
        return super.loadClass(className, andResolve);
    }
}
