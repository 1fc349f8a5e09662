package com.elrotec.framework.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtil {

    /**
     * Sets a field however it is declared (private, final). With inherited, the field may be
     * declared in any superclass of the target's class.
     */
    public static void setFieldValue(Object target, String fieldName, Object value, boolean inherited)
            throws IllegalAccessException, NoSuchFieldException {
        // With inherited false, only the target's own class is searched.
        findField(target.getClass(), fieldName, inherited).set(target, value);
    }

    /**
     * Reads a field or, for a path such as "mBase.mPackageInfo", the field of each value in turn.
     */
    public static Object getFieldValue(Object target, String fieldPath, boolean inherited)
            throws IllegalAccessException, NoSuchFieldException {
        Object value = target;
        // Each name is looked up on the runtime class of the previous value. For "a.b", that is
        // the field a of the target, then the field b of that value.
        for (String name : fieldPath.split("\\.")) {
            if (value == null) {
                // A null part way along fails as NoSuchFieldException rather than
                // NullPointerException; a null at the end is returned.
                throw new NoSuchFieldException(fieldPath + " reaches null before " + name);
            }
            value = findField(value.getClass(), name, inherited).get(value);
        }
        return value;
    }

    /**
     * The method of that name and parameter types, declared in the class or in a superclass.
     */
    public static Method getDeclaredMethod(Class<?> clazz, String name, Class<?>[] parameterTypes)
            throws NoSuchMethodException {
        // The nearest declaration wins. The returned method is not made accessible here.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        // The message names the class the search started from.
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }

    private static Field findField(Class<?> clazz, String name, boolean inherited) throws NoSuchFieldException {
        // With inherited false the loop runs once, because c becomes null.
        for (Class<?> c = clazz; c != null; c = inherited ? c.getSuperclass() : null) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "." + name);
    }

    private ReflectionUtil() {
    }
}
