/*
 * Wraps an object in a JDK dynamic proxy so that each interface call passes through an
 * InterceptionHandler, whose default invoke forwards the call to the wrapped object by reflection.
 * Both proxy overloads store the object in the handler before building the proxy, so a handler
 * serves one delegatee at a time, and reusing it for another object replaces the first.
 */
package com.elrotec.framework.hack;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Interception<p/>
 * Interception Unit
 *
 */
public class Interception {

    // marker interface for objects that are already proxied
    private interface Intercepted {
    }

    public static <T> T proxy(Object obj, Class<T> clazz, InterceptionHandler<T> handler) 
        throws IllegalArgumentException {
        // An object already returned by this overload implements the private marker, so it is
        // handed back unwrapped and the handler is left untouched.
        if (obj instanceof Intercepted) {
            return (T) obj;
        }

        handler.setDelegatee((T) obj);
        // The marker interface is added next to clazz so that the check above recognises this
        // proxy if it is passed in again.
        T proxied = (T) Proxy.newProxyInstance(Interception.class.getClassLoader(), new Class<?>[] {
                clazz, Intercepted.class
        }, handler);
        return proxied;
    }

    public static <T> T proxy(Object obj, InterceptionHandler<T> handler, Class<?>...interfaces) 
        throws IllegalArgumentException {

        handler.setDelegatee((T) obj);
        // Only the given interfaces are implemented here, without the marker, so proxies from this
        // overload are wrapped again if passed to the first overload.
        T proxied = (T) Proxy.newProxyInstance(Interception.class.getClassLoader(), interfaces,
                handler);
        return proxied;
    }

    public static abstract class InterceptionHandler<T> implements InvocationHandler {
        private T mDelegatee;

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                return method.invoke(delegatee(), args);
            } catch (IllegalArgumentException exception) {
                throw exception;
            } catch (IllegalAccessException exception) {
                throw exception;
            } catch (InvocationTargetException exception) {
                // Rethrows the delegatee's own exception, so callers see it rather than the
                // reflective wrapper.
                throw exception.getTargetException();
            }
        }

        protected T delegatee() {
            return mDelegatee;
        }

        void setDelegatee(T delegatee) {
            mDelegatee = delegatee;
        }
    }

    private Interception() {
    }

}
