/*
 * Sets up a plugin runtime for the host application through a process-wide singleton. On a
 * main-thread init it verifies the reflective helpers and resolves the Application. It then
 * inserts an Interceptor class loader above the app's PathClassLoader by rewriting that loader's
 * "parent" field, shares one PluginClassFinder with the interceptor and the proxy classes, and
 * creates the ServiceCenter that observes exposed classes. Next a PluginCenter loads plugins
 * asynchronously, and its finish callback marks the state finished and notifies every queued init
 * listener. Most public queries and plugin operations return null or do nothing until that state
 * is reached.
 */
package com.elrotec.framework.foundation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elrotec.framework.config.ConfigType;
import com.elrotec.framework.config.CustomizedConfig;
import com.elrotec.framework.hack.AssertionArrayException;
import com.elrotec.framework.hack.SysHacks;
import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.proxy.ProxyManager;
import com.elrotec.framework.utils.PersistenceUtil;
import com.elrotec.framework.utils.ReflectionUtil;
import com.elrotec.framework.utils.ThreadUtil;
import com.elrotec.framework.versionsafe.AvailableAfterVersion;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class Framework {

    public interface OnInitListener {
        void onInit(boolean success);
    }

    public interface OnCommitPluginListener {
        void onCommitResult(boolean success);
    }

    public interface OnServiceFindListener {
        void onFind(Object o);
        void onNotFind();
    }

    private static final String TAG = "Framework";
    /**
     * Init states are -1 before any successful start, 1 while plugins load, and 0 after the load
     * finishes. A failure before loading leaves -1, so a later init call can try again.
     */
    private static final int INIT_STATE_UNINITED = -1;
    private static final int INIT_STATE_PROCESSING = 1;
    private static final int INIT_STATE_FINISHED = 0;

    private static final Framework instance = new Framework();
    public static Framework getInstance() {
        return instance;
    }

    private int initState = INIT_STATE_UNINITED;
    /**
     * Listeners waiting for an init result; notifyInitResult calls each one once and then removes
     * it.
     */
    private final List<OnInitListener> initListeners = new ArrayList<>();
    private Application application;
    private PluginCenter pluginCenter;
    private Interceptor interceptor;
    private CustomizedInterceptor customizedInterceptor;
    private ServiceCenter serviceCenter;

    private Framework() {
    }

    /**
     * Every caller's listener is queued before any check. So a call made while plugins are still
     * loading returns at once and still receives the result when the running load finishes.
     */
    public void init(final Context context, final OnInitListener listener) {
        initListeners.add(listener);

        final long startTime;
        Logger.d(TAG, "Init process go go go!");

        if (initState == INIT_STATE_PROCESSING) {
            Logger.d(TAG, "Another init process is running, notify result later");
            return;
        }
        // The already-finished path reports true to every listener still queued, including the one
        // just added.
        if (initState == INIT_STATE_FINISHED){
            Logger.d(TAG, "Init process already finished");
            notifyInitResult(true);
            return;
        }

        if (context == null) {
            Logger.e(TAG, "Cannot init framework, context is null");
            notifyInitResult(false);
            return;
        }
        if (!ThreadUtil.isMainThread()) {
            Logger.e(TAG, "Init process must run on main thread");
            notifyInitResult(false);
            return;
        }

        startTime = System.currentTimeMillis();

        ThreadUtil.prepareForRun();

        // Short-circuit order matters here: extractApplication's fallback uses the SysHacks
        // members that initHackTool verifies, so it only runs after that check passes.
        if (!initHackTool() || !extractApplication(context)) {
            Logger.e(TAG, "Create reflection tool failed, init process terminated");
            notifyInitResult(false);
            return;
        }

        // Needs the application that extractApplication resolved just above.
        PersistenceUtil.init(application);

        // generateInterceptor returns null without an application, and injectInterceptor treats
        // null as failure, so init then stops with false.
        interceptor = generateInterceptor();

        if (!injectInterceptor(interceptor)) {
            Logger.e(TAG, "Install interceptor failed, init process terminated");
            notifyInitResult(false);
            return;
        }
        // One finder instance is shared by the interceptor, both proxy bases and, in loadPlugin,
        // the PluginCenter observer list, so all of them see the plugins that PluginCenter reports
        // to it.
        final PluginClassFinder classFinder = new PluginClassFinder();
        interceptor.setClassFinder(classFinder);
        ProxyBase.classFinder = classFinder;
        ProxyManager.classFinder = classFinder;

        Context mixContext = new PluginContextWrapper(application);
        serviceCenter = new ServiceCenter(mixContext, classFinder);
        // ServiceCenter receives each exposed class the interceptor resolves, and it also listens
        // to the service mapping parser set up in loadPlugin.
        interceptor.setObserver(serviceCenter);

        // Classes set through config(InterceptClass, ...) before init are applied here directly,
        // which skips the finished-state check of the public interceptClasses.
        @SuppressWarnings("unchecked") final List<String> interceptClasses = (List<String>)CustomizedConfig.getInstance()
                .getConfig(ConfigType.InterceptClass);

        if (interceptClasses != null)
            interceptClassesInner(interceptClasses);

        // Set only after every synchronous step has succeeded; from here until the callback,
        // further init calls just queue their listeners.
        initState = INIT_STATE_PROCESSING;
        loadPlugin(classFinder, new PluginLoadListener() {
            @Override
            public void onLoadFinished() {
                // Runs when PluginCenter reports the load finished; startTime is the final value
                // captured above, so the log shows the total init time in milliseconds.
                Logger.d(TAG, "Load plugin(s) finished, init process is success, last " +
                        (System.currentTimeMillis() - startTime) + " ms");

                initState = INIT_STATE_FINISHED;
                Logger.attachService();

                notifyInitResult(true);
            }
        });
    }

    @AvailableAfterVersion("0.9.8")
    public boolean isInitialized() {
        return initState == INIT_STATE_FINISHED;
    }

    /**
     * Returns null, not an empty list, before init finishes; otherwise it converts each activated
     * plugin's detail record into a PluginInfo.
     */
    public List<PluginInfo> getLoadedPluginInfo() {
        if (initState != INIT_STATE_FINISHED) {
            return null;
        }

        List<PluginInfo> pluginInfoList = new ArrayList<>();
        for (PluginDetailInfo pluginInfo : pluginCenter.getActivatedPluginInfo()) {
            pluginInfoList.add(pluginInfo.toInfo());
        }
        return pluginInfoList;
    }

    public InputStream getLoadedPluginStream(PluginInfo pluginInfo) {
        if (initState != INIT_STATE_FINISHED) {
            return null;
        }
        return pluginCenter.getInstalledPluginStream(pluginInfo);
    }

    public void commitPendingPlugin(File plugin) {
        commitPendingPlugin(plugin, null);
    }

    /**
     * Before init finishes this returns without calling the listener. A missing file reports false
     * immediately. Otherwise the listener is adapted to PluginCenter's callback, and a null
     * listener is passed on as null so no adapter is built.
     */
    @AvailableAfterVersion("0.9.0")
    public void commitPendingPlugin(File plugin, final OnCommitPluginListener listener) {
        if (initState != INIT_STATE_FINISHED) {
            return;
        }
        if (!plugin.exists()) {
            Logger.v(TAG, "Plugin file not exist, no need commit: " + plugin.getName());
            if (listener != null)
                listener.onCommitResult(false);
            return;
        }

        pluginCenter.commitPendingPlugin(plugin, listener == null? null: new PluginCenter.CommitListener() {
            @Override
            public void onResult(boolean result) {
                listener.onCommitResult(result);
            }
        });
    }

    public Object findService(String serviceName, String version) {
        return findService(serviceName, version, 0);
    }

    public Object findService(String serviceName) {
        return findService(null, serviceName);
    }

    public void findService(String serviceName, String version, OnServiceFindListener listener) {
        findService(serviceName, version, listener, 0);
    }

    public void findService(String serviceName, OnServiceFindListener listener) {
        findService(null, serviceName, listener);
    }

    /**
     * Core lookup behind every findService and isServiceAvailable overload. The flag goes to
     * ServiceCenter unchanged, and null is returned both before init finishes and when nothing
     * matches.
     */
    public Object findService(String serviceName, String version, int flag) {
        if (initState == INIT_STATE_FINISHED) {
            return serviceCenter.findService(serviceName, version, flag);
        }
        else {
            return null;
        }
    }

    public Object findService(String serviceName, int flag) {
        return findService(null, serviceName, flag);
    }

    /**
     * Synchronous: with a non-null listener, exactly one of onFind or onNotFind is called before
     * returning, and onNotFind also covers the not-yet-initialized case.
     */
    public void findService(String serviceName, String version,
                            OnServiceFindListener listener, int flag) {
        Object service = findService(serviceName, version, flag);
        if (service != null && listener != null) {
            listener.onFind(service);
        }
        else if (service == null && listener != null) {
            listener.onNotFind();
        }
    }

    public void findService(String serviceName, OnServiceFindListener listener, int flag) {
        findService(null, serviceName, listener, flag);
    }

    public boolean isServiceAvailable(String serviceName, String version) {
        return isServiceAvailable(serviceName, version, 0);
    }

    public boolean isServiceAvailable(String serviceName) {
        return isServiceAvailable(serviceName, 0);
    }

    /**
     * True only when a lookup returns a non-null object, so it is always false before init
     * finishes.
     */
    public boolean isServiceAvailable(String serviceName, String version, int flag) {
        Object service = findService(serviceName, version, flag);
        return service != null;
    }

    public boolean isServiceAvailable(String serviceName, int flag) {
        Object service = findService(serviceName, flag);
        return service != null;
    }

    @AvailableAfterVersion("0.9.3")
    public void status() {
        Logger.d(TAG, "Framework status begin to output");
        Logger.d(TAG, "Version: " + getVersion() + ", init state: " + initState + ", application: " + application);
        // Walks from this class's loader up through each parent. When this class comes from the
        // app's PathClassLoader, the injected Interceptor and any CustomizedInterceptor appear in
        // this chain.
        ClassLoader loader = getClass().getClassLoader();
        String chain = "Classloader chain: " + loader;
        while (loader.getParent() != null) {
            loader = loader.getParent();
            chain += " -> " + loader;

        }
        Logger.d(TAG, chain);

        // Each component is asked for its own status only if it has been created, so calling
        // status before init only logs the first lines.
        if (customizedInterceptor != null) {
            customizedInterceptor.status();
        }
        if (pluginCenter != null) {
            pluginCenter.status();
        }
        if (serviceCenter != null) {
            serviceCenter.status();
        }

        Logger.d(TAG, "Framework status end output");
    }

    @AvailableAfterVersion("0.9.1")
    public boolean checkPluginFormatValidation(File plugin) {
        // Only the file name, not its path, is passed to PluginDetailInfo.fetch, and a null result
        // counts as an invalid format.
        PluginDetailInfo pluginInfo = PluginDetailInfo.fetch(plugin.getName(), true);
        if (pluginInfo == null) {
            Logger.i(TAG, "Plugin file format is not valid: " + plugin.getName());
            return false;
        }
        return true;
    }

    /**
     * Stores a setting in CustomizedConfig; the InterceptClass entry is read during init, so it
     * must be set before init to be applied there.
     */
    @AvailableAfterVersion("0.9.1")
    public void config(ConfigType type, Object value) {
        CustomizedConfig.getInstance().setConfig(type, value);
    }

    /**
     * Ignored until init finishes and for a null list; classes needed during init go through
     * config(InterceptClass, ...) instead.
     */
    @AvailableAfterVersion("0.7.0")
    public void interceptClasses(List<String> class2intercepts) {
        if (initState != INIT_STATE_FINISHED) {
            return;
        }
        if (class2intercepts == null)
            return;

        interceptClassesInner(class2intercepts);
    }

    @AvailableAfterVersion("0.7.1")
    public void interceptClass(String class2intercept) {
        if (initState != INIT_STATE_FINISHED) {
            return;
        }
        List<String> class2intercepts = new ArrayList<>();
        class2intercepts.add(class2intercept);
        interceptClassesInner(class2intercepts);
    }

    /**
     * Returns null before init finishes. An existing PluginContextWrapper is returned as is, so
     * wrappers are never nested.
     */
    public Context convertForPlugin(Context original) {
        if (initState != INIT_STATE_FINISHED) {
            return null;
        }

        return (original instanceof PluginContextWrapper)?
                original: new PluginContextWrapper(original);
    }

    @AvailableAfterVersion("0.9.6")
    public void startActivity(Context context, Intent intent) {
        if (context == null) {
            Logger.w(TAG, "Activity can not be started, original context is null.");
            return;
        }
        if (intent == null) {
            Logger.w(TAG, "Activity can not be started, intent is null.");
            return;
        }

        Intent proxyIntent = ProxyActivityBase.generateProxyIntent(context, intent);
        if (proxyIntent == null) {
            context.startActivity(intent);
        }
        else {
            context.startActivity(proxyIntent);
        }
    }

    @AvailableAfterVersion("0.9.6")
    public void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (activity == null) {
            Logger.w(TAG, "Activity can not be started for result, original activity is null.");
            return;
        }
        if (intent == null) {
            Logger.w(TAG, "Activity can not be started for result, intent is null.");
            return;
        }

        Intent proxyIntent = ProxyActivityBase.generateProxyIntent(activity, intent);
        if (proxyIntent == null) {
            activity.startActivityForResult(intent, requestCode);
        }
        else {
            activity.startActivityForResult(proxyIntent, requestCode);
        }
    }

    @AvailableAfterVersion("0.9.6")
    public void startService(Context context, Intent intent) {
        if (context == null) {
            Logger.w(TAG, "Service can not be started, original context is null.");
            return;
        }
        if (intent == null) {
            Logger.w(TAG, "Service can not be started, intent is null.");
            return;
        }

        Intent proxyIntent = ProxyServiceBase.generateProxyIntent(context, intent);
        if (proxyIntent == null) {
            context.startService(intent);
        }
        else {
            context.startService(proxyIntent);
        }
    }

    /**
     * Lazily creates one CustomizedInterceptor and splices it between the Interceptor and that
     * Interceptor's parent: it takes that parent as its own, records the Interceptor as its child,
     * and then the Interceptor's "parent" field is rewritten to point at it. The chain becomes
     * PathClassLoader -> Interceptor -> CustomizedInterceptor -> original parent. Reflection
     * errors are only logged, and the field stays assigned either way, so creation happens at most
     * once.
     */
    private void interceptClassesInner(List<String> class2intercepts) {
        Logger.d(TAG, "Add intercept classes: " + class2intercepts);

        if (interceptor == null) {
            Logger.d(TAG, "Add intercept classes failed, no interceptor found. ");
            return;
        }

        if (customizedInterceptor == null) {
            Logger.d(TAG, "Create and install customized interceptor");
            customizedInterceptor = new CustomizedInterceptor(interceptor.getParent());
            customizedInterceptor.setChildClassLoader(interceptor);
            customizedInterceptor.setClassFinder(interceptor.getClassFinder());
            try {
                ReflectionUtil.setFieldValue(customizedInterceptor.getChildClassLoader(),
                        "parent", customizedInterceptor, true);
            } catch (IllegalAccessException e) {
                Logger.e(TAG, "Install customized interceptor failed, illegal access");
            } catch (NoSuchFieldException e) {
                Logger.e(TAG, "Install customized interceptor failed, no such field");
            }
        }

        customizedInterceptor.addInterceptClasses(class2intercepts);
    }

    //Generate a interceptor that will be inserted when class finding
    private Interceptor generateInterceptor() {
        if (application == null) {
            Logger.w(TAG, "generate interceptor failed, no application found.");
            return null;
        }

        ClassLoader pathClassLoader = getPathClassLoader(application.getClassLoader());

        Interceptor interceptor = new Interceptor(pathClassLoader.getParent());
        interceptor.setChildClassLoader(pathClassLoader);

        return interceptor;
    }

    /**
     * Walks up the parents recursively and returns the first PathClassLoader, or null when the
     * chain ends without one.
     */
    private ClassLoader getPathClassLoader(ClassLoader classLoader) {
        if (classLoader == null)
            return null;

        if (classLoader instanceof PathClassLoader) {
            Logger.d(TAG, "Get PathClassLoader success: " + classLoader);
            return classLoader;
        }

        return getPathClassLoader(classLoader.getParent());
    }

    /**
     * The wiring must come before load: the mapping parser reports to ServiceCenter and the class
     * finder observes PluginCenter. load then calls the listener once loading finishes.
     */
    private void loadPlugin(PluginClassFinder classFinder, PluginLoadListener pluginLoadListener) {
        ServiceMappingFileParser serviceMappingFileParser = new ServiceMappingFileParser();
        serviceMappingFileParser.setOnServiceListener(serviceCenter);

        pluginCenter = new PluginCenter(application);
        pluginCenter.addObserver(classFinder);
        pluginCenter.addMetaFileParser(serviceMappingFileParser);

        pluginCenter.load(pluginLoadListener);
    }

    /**
     * Copies and clears the list before calling anyone. A listener that calls init from its
     * callback then adds to a fresh list instead of the one being iterated, and each listener is
     * notified only once.
     */
    private void notifyInitResult(boolean result) {
        List<OnInitListener> onInitListeners = new ArrayList<>();
        onInitListeners.addAll(initListeners);
        initListeners.clear();

        for (OnInitListener listener : onInitListeners) {
            listener.onInit(result);
        }
    }

    private boolean initHackTool() {
        try {
            SysHacks.defineAndVerify();
        } catch (AssertionArrayException e) {
            Logger.e(TAG, "Init reflection tool failed: ", e);
            return false;
        }
        return true;
    }

    /**
     * Prefers the application context; otherwise it asks ActivityThread for the current
     * application through the reflective SysHacks method. A null result counts as failure.
     */
    private boolean extractApplication(Context context) {
        Context appContext = context.getApplicationContext();

        if (appContext instanceof Application) {
            application = (Application) appContext;
            return true;
        }

        Logger.v(TAG, "Cannot get application from context, try get from activity thread");

        try {
            application =  (Application) SysHacks.ActivityThread_currentApplication.
                    invoke(SysHacks.ActivityThread.getmClass());
            return application != null;
        } catch (InvocationTargetException e) {
            Logger.e(TAG, "Extract application from system failed:", e);
            return false;
        }
    }

    /**
     * Sets the PathClassLoader's "parent" field to the interceptor, so any class the app loader
     * delegates upward reaches the Interceptor first. For example, app code loading
     * com.elrotec.plugable.api.Foo goes PathClassLoader -> Interceptor, which asks the plugin
     * finder before the original parent.
     */
    private boolean injectInterceptor(Interceptor interceptor) {
        try {
            if (interceptor == null) {
                Logger.w(TAG, "Inject interceptor failed, no interceptor");
                return false;
            }

            ReflectionUtil.setFieldValue(interceptor.getChildClassLoader(), "parent",
                    interceptor, true);
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "Inject interceptor failed, illegal access");
            return false;
        } catch (NoSuchFieldException e) {
            Logger.e(TAG, "Inject interceptor failed, no such field");
            return false;
        }

        return true;
    }

    /**
     * Reads the application's package info through the field path "mBase.mPackageInfo" and
     * replaces its mClassLoader with the given loader; returns false if either field cannot be
     * reached.
     */
    protected boolean substituteClassLoader(ClassLoader classLoader) {
        try {
            Object packageInfo = ReflectionUtil.getFieldValue(application, "mBase.mPackageInfo", true);
            ReflectionUtil.setFieldValue(packageInfo, "mClassLoader", classLoader, true);
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "Substitute classloader failed, illegal access");
            return false;
        } catch (NoSuchFieldException e) {
            Logger.e(TAG, "Substitute classloader failed, no such field");
            return false;
        }

        return true;
    }

    /**
     * Fixed version string, which status also prints.
     */
    @AvailableAfterVersion("0.4.0")
    public String getVersion() {
        return "0.9.10";
    }
}
