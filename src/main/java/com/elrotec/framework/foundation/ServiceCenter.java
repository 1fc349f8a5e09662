package com.elrotec.framework.foundation;

import android.content.Context;

import com.elrotec.framework.plugable.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The services the plug-ins provide, as their service mappings name them. A service is made the
 * first time it is asked for (with the plug-in context when its class takes a Context) and kept.
 */
class ServiceCenter implements ServiceMappingFileParser.OnServiceListener, Interceptor.InterceptObserver {
    private static final String TAG = "ServiceCenter";
    private static final String API_PACKAGE = "com.elrotec.plugable.api";

    private static class Service {
        final String name;
        final String interfaceName;
        final String className;
        final PluginInfo plugin;
        Object instance;

        Service(String name, String interfaceName, String className, PluginInfo plugin) {
            this.name = name;
            this.interfaceName = interfaceName;
            this.className = className;
            this.plugin = plugin;
        }
    }

    private final Context context;
    private final PluginClassFinder classFinder;
    /**
     * A list, not a map: several plug-ins may map the same name, and the first one that can be
     * created serves.
     */
    private final List<Service> services = new ArrayList<>();
    /**
     * The API classes the host took from plug-ins, by name: a service must implement the
     * interface the host sees.
     */
    private final Map<String, Class<?>> exposedClasses = new HashMap<>();

    ServiceCenter(Context context, PluginClassFinder classFinder) {
        this.context = context;
        this.classFinder = classFinder;
    }

    @Override
    public synchronized void onServiceFound(String serviceName, String interfaceName, String className, PluginInfo plugin) {
        services.add(new Service(serviceName, fullName(interfaceName), className, plugin));
        Logger.d(TAG, "Service found: " + serviceName + " (" + interfaceName + ") " + className + " in " + plugin);
    }

    @Override
    public synchronized void onExposedClassFound(Class clazz) {
        // Keyed by full name, the form fullName produces, so create finds the interface by it.
        exposedClasses.put(clazz.getName(), clazz);
    }

    /**
     * The service of that name (of any name when null) that implements the interface, or null
     * when no plug-in provides one. No flag is defined yet.
     */
    synchronized Object findService(String serviceName, String interfaceName, int flag) {
        String fullInterfaceName = fullName(interfaceName);
        for (Service service : services) {
            if (!service.interfaceName.equals(fullInterfaceName)
                    || (serviceName != null && !serviceName.equals(service.name))) {
                continue;
            }
            // Created under the lock, so a service is made at most once; a failed creation stays
            // null and is tried again on the next call.
            if (service.instance == null) {
                service.instance = create(service);
            }
            if (service.instance != null) {
                return service.instance;
            }
        }
        return null;
    }

    synchronized void status() {
        for (Service service : services) {
            Logger.d(TAG, "Service: " + service.name + " (" + service.interfaceName + ") " + service.className
                    + " in " + service.plugin + (service.instance == null ? "" : ", created"));
        }
    }

    private Object create(Service service) {
        Class<?> clazz = classFinder.findAllClass(service.className, service.plugin);
        if (clazz == null) {
            Logger.w(TAG, "Service class not found: " + service.className);
            return null;
        }
        try {
            Class<?> interfaceClass = exposedClasses.get(service.interfaceName);
            if (interfaceClass == null) {
                // Not taken from a plug-in: the framework's own class loader supplies it, without
                // running its static initializer.
                interfaceClass = Class.forName(service.interfaceName, false, ServiceCenter.class.getClassLoader());
            }
            // A class implementing another copy of the interface, from another loader, is refused
            // here rather than failing at the caller's cast.
            if (!interfaceClass.isAssignableFrom(clazz)) {
                Logger.w(TAG, "Service class " + service.className + " does not implement " + service.interfaceName);
                return null;
            }
            // Only public constructors count, and the parameter must be exactly Context; otherwise
            // the public no-argument one is used.
            for (Constructor<?> constructor : clazz.getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length == 1 && types[0] == Context.class) {
                    return constructor.newInstance(context);
                }
            }
            return clazz.newInstance();
        } catch (Exception e) {
            Logger.e(TAG, "Create service " + service.className + " failed:", e);
            return null;
        }
    }

    /**
     * "IServiceGamePlugin" and ".standard.ILogger" are names in com.elrotec.plugable.api.
     */
    private static String fullName(String interfaceName) {
        // The added dot keeps a name like "com.elrotec.plugable.apiX.Foo" from passing as already
        // full.
        if (interfaceName.startsWith(API_PACKAGE + ".")) {
            return interfaceName;
        }
        // e.g. "IServiceGamePlugin" becomes "com.elrotec.plugable.api.IServiceGamePlugin" and
        // ".standard.ILogger" becomes "com.elrotec.plugable.api.standard.ILogger".
        return API_PACKAGE + (interfaceName.startsWith(".") ? "" : ".") + interfaceName;
    }
}
