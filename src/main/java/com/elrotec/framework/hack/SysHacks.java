package com.elrotec.framework.hack;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The Android internals the framework reaches by reflection, found and checked once by
 * defineAndVerify before the framework uses any of them.
 */
public class SysHacks {

    public static HackedClass ActivityThread;
    public static HackedMethod ActivityThread_currentApplication;
    public static HackedMethod ActivityThread_currentActivityThread;
    public static HackedField ActivityThread_mInstrumentation;
    public static HackedClass ContextImpl;
    public static HackedField ContextImpl_mResources;

    /**
     * Set only after every lookup succeeded; a failed call leaves it false, so the next call looks
     * everything up again.
     */
    private static boolean defined = false;

    /**
     * Finds every internal; throws with the list of those not found.
     */
    public static synchronized void defineAndVerify() throws AssertionArrayException {
        if (defined) {
            return;
        }
        List<String> failures = new ArrayList<>();
        // A missing class still yields a HackedClass, so its members fail too and all land in one
        // list.
        ActivityThread = HackedClass.of("android.app.ActivityThread", failures);
        ActivityThread_currentApplication = ActivityThread.method("currentApplication", failures);
        ActivityThread_currentActivityThread = ActivityThread.method("currentActivityThread", failures);
        ActivityThread_mInstrumentation = ActivityThread.field("mInstrumentation", failures);
        ContextImpl = HackedClass.of("android.app.ContextImpl", failures);
        // e.g. with ContextImpl missing the list holds "android.app.ContextImpl" and
        // "null.mResources".
        ContextImpl_mResources = ContextImpl.field("mResources", failures);
        if (!failures.isEmpty()) {
            throw new AssertionArrayException(failures);
        }
        defined = true;
    }

    public static class HackedClass {
        private final Class<?> mClass;

        private HackedClass(Class<?> clazz) {
            mClass = clazz;
        }

        static HackedClass of(String name, List<String> failures) {
            try {
                return new HackedClass(Class.forName(name));
            } catch (ClassNotFoundException e) {
                failures.add(name);
                return new HackedClass(null);
            }
        }

        public Class<?> getmClass() {
            return mClass;
        }

        HackedField field(String name, List<String> failures) {
            try {
                // getDeclaredField finds only fields of that exact class, not inherited ones; a
                // null class throws NullPointerException, caught below.
                Field field = mClass.getDeclaredField(name);
                // Lets get and set reach private fields.
                field.setAccessible(true);
                return new HackedField(field);
            } catch (NoSuchFieldException | NullPointerException e) {
                failures.add(mClass + "." + name);
                return null;
            }
        }

        HackedMethod method(String name, List<String> failures, Class<?>... parameterTypes) {
            try {
                // The parameter types must match exactly; none given means the no-argument
                // overload.
                Method method = mClass.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return new HackedMethod(method);
            } catch (NoSuchMethodException | NullPointerException e) {
                failures.add(mClass + "." + name + "()");
                return null;
            }
        }
    }

    public static class HackedField {
        private final Field field;

        private HackedField(Field field) {
            this.field = field;
        }

        /**
         * The field's value in instance (null for a static field), of the type the caller expects.
         */
        @SuppressWarnings("unchecked")
        public <T> T get(Object instance) {
            try {
                // Unchecked: a wrong T fails with ClassCastException where the caller assigns the
                // result.
                return (T) field.get(instance);
            } catch (IllegalAccessException e) {
                // Not expected after setAccessible(true); rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }

        public void set(Object instance, Object value) {
            try {
                field.set(instance, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class HackedMethod {
        private final Method method;

        private HackedMethod(Method method) {
            this.method = method;
        }

        /**
         * Calls the method on receiver; for a static method the receiver is ignored.
         */
        public Object invoke(Object receiver, Object... args) throws InvocationTargetException {
            try {
                // An exception the method itself throws reaches the caller as
                // InvocationTargetException.
                return method.invoke(receiver, args);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private SysHacks() {
    }
}
