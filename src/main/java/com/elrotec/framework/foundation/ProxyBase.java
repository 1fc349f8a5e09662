package com.elrotec.framework.foundation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elrotec.framework.config.ConfigType;
import com.elrotec.framework.config.CustomizedConfig;
import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.utils.ReflectionUtil;
import com.elrotec.framework.utils.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * <pre>
 * 基本功能：   代理类基类
 * 功能说明：   ProxyComponents的基类,主要用以抽象通用的方法
 * 功能列表：   generateProxyIntent - 静态方法，将输入的Component生成的Intent转化成为代理组件的Intent
 *              checkActivityConsistence - 检查Activity是否为恢复重建，必要时重启应用
 *              getComponentClass - get the component class with the specified name
 *              generateRemoteComponent - 生成真正执行的远程组件实例
 *              onLifeCycleMethod - 通用的生命周期方法，调用反射方法实现功能
 *              smartTransmitException - 转移在自定义方法中抛出的运行时异常
 *              needTransmitException - 判断是否需要传递异常
 *              registerMethod - 注册方法，用于生命周期的反射方法重用
 *              getRegisteredMethod - 根据方法名获取注册的方法实例
 */
public class ProxyBase {
    /**
     * The local used tag.
     */
    private static final String TAG = "ProxyBase";

    /**
     * The extra Actual Class name.s.
     */
    private static final String EXTRA_CLASS = "extra.class";

    /**
     * The extra bundle name.
     */
    private static final String EXTRA_BUNDLE = "extra.bundle";

    /**
     * The actual class name.
     */
    private String remoteClassName = null;

    /**
     * The component in remote process
     */
    public Object remoteComponent = null;

    /**
     * The extra bundle data
     */
    public Bundle extraBundle = null;

    /**
     * The method cache.
     */
    private HashMap<String, Method> lifeCycleMethods = new HashMap<>();

    /**
     * The plugin class finder.
     */
    /*package*/
    static PluginClassFinder classFinder = null;

    /**
     * Gets the remote class name.
     *
     * @return the remote class name
     */
    public String getRemoteClassName() {
        return remoteClassName;
    }

    /**
     * Creates the proxy intent, NO check, be careful.
     * 该Intent携带了启动真正代理组件的所需信息：
     * 1）启动代理组件Intent：该Intent不能通过Context.startActivity直接启动，因为ClassLoader无法加载真实的远程类内容，需要启动自定义的ClassLoader；
     * 2）启动真实组件的关键信息：className + bundle；
     * 在进入代理组件的时候，我们解析代理组件启动所携带的Intent信息，然后通过生成远程组件实例，进而实现统一管理远程组件的生命周期；
     * 备注：这里生成的Intent没有做验证和修正（修正Intent的Flag），这里不会检查传递过来的两个参数；
     * 从逻辑上，传递进来的参数，我们认为是已经校验且被处理过的。
     *
     * @param source  the source context for target intent
     * @param intent  the intent from user
     * @param proxyCls the proxy class to start.
     * @return the proxy intent
     */
    public static Intent generateProxyIntent(Context source, Intent intent, Class proxyCls) {
        // step 1: get the basic params from user.
        String remoteClassName = intent.getComponent().getClassName();
        // May be null when the caller set no extras; the proxy then carries a null bundle.
        Bundle extras = intent.getExtras();

        // step 2: create the proxy Intent.
        Intent proxyIntent = new Intent();
        proxyIntent.setClass(source, proxyCls);
        // Extra key names are shared with generateRemoteComponent, which reads them back; renaming
        // one side breaks the other.
        proxyIntent.putExtra(EXTRA_CLASS, remoteClassName);
        proxyIntent.putExtra(EXTRA_BUNDLE, extras);

        return proxyIntent;
    }

    /**
     * Check the activity is actually alive, instead of restoration.
     *
     * @param activity          the activity to be checked
     * @param savedInstanceData the savedInstanceData at the moment of be created.
     * @return is actually alive, other than just restoration, false for just created.
     */
    public static boolean checkActivityConsistence(Activity activity, Bundle savedInstanceData) {
        // means activity is creating normaly, not restoration.
        if (savedInstanceData == null) {
            // A fresh create, not a restore after process death, is always allowed to proceed.
            return true;
        }
        // this is a restoration, we check the configuration to make the decision.
        CustomizedConfig customizedCfg = CustomizedConfig.getInstance();
        Boolean isRestart = (Boolean) customizedCfg.getConfig(ConfigType.RestartWhenActivityReinitialized);

        // Without the option set, restores proceed even if the framework is not initialized.
        if (isRestart != null && isRestart) {
            if (Framework.getInstance().isInitialized()) {
                return true;
            }
            // framework not initialized, restart from the launch activity.
            Intent intent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
            // getLaunchIntentForPackage returns null when the app has no launcher activity, which
            // would make this line throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
            Logger.w(TAG, "Activity re-initialized with inconformity");
            return false;
        }
        // default return.
        return true;
    }

    /**
     * Gets the component class.
     *
     * @param componentName the component name
     * @return the component class
     */
    private static Class getComponentClass(String componentName) {
        Class remoteComponentCls = null;
        // classFinder is a static set elsewhere; until it is set, every component lookup fails
        // here.
        if (classFinder == null || StringUtil.isEmpty(componentName)) {
            Logger.e(TAG, "Cannot get component class: " + componentName + ", classFinder: " + classFinder);
            return remoteComponentCls;
        }
        remoteComponentCls = classFinder.findAllClass(componentName, null);
        if (remoteComponentCls == null) {
            Logger.e(TAG, "Cannot find component class: " + componentName);
            return remoteComponentCls;
        }
        return remoteComponentCls;
    }

    /**
     * Generate the remoteComponent instance of specific class.
     *
     * @param proxyIntent 启动远程组件的代理Intent，其中携带了被组件 + bundle
     * @return the instance of the specific class.
     */
    public Object generateRemoteComponent(Intent proxyIntent) {
        // first check the "real" intent instance.
        if (proxyIntent == null) {
            return null;
        }
        remoteClassName = proxyIntent.getStringExtra(EXTRA_CLASS);
        extraBundle = proxyIntent.getBundleExtra(EXTRA_BUNDLE);
        Logger.d(TAG, "Begin to generate remote component, remoteClassName: " + remoteClassName + ", extraBundle: " + extraBundle);
        Class remoteComponentCls = getComponentClass(remoteClassName);
        // if the remoteComponentCls is null, quit other logic.
        if (remoteComponentCls == null) {
            Logger.e(TAG, "Generate remote component failed, remoteComponentCls is null.");
            return null;
        }
        // step 1: create the remoteComponent instance.
        try {
            // Requires a public no-arg constructor; exceptions thrown by that constructor are not
            // caught here.
            remoteComponent = remoteComponentCls.newInstance();
        } catch (InstantiationException e) {
            Logger.e(TAG, "Generate remote component failed, instantiation exception");
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "Generate remote component failed, illegal access");
        }
        // On a caught failure this returns whatever remoteComponent held before, null on a fresh
        // ProxyBase.
        return remoteComponent;
    }

    /**
     * Execute the specified customized method, used by proxy to simulate the lifecycle method.
     *
     * @param methodName the method name
     * @param paramTypes the param types
     * @param params     the params
     * @return the object
     */
    public Object onLifeCycleMethod(String methodName, Class[] paramTypes, Object[] params) {
        if (remoteComponent == null) {
            Logger.e(TAG, "No remote component created, can not execute life cycle method: " + methodName);
            return null;
        }
        // param check.
        Class[] emptyParamTypes = new Class[0];
        Object[] emptyParams = new Object[0];
        // If either array is null, both are replaced, so a lookup always pairs types and values of
        // the same length.
        if (paramTypes == null || params == null) {
            paramTypes = emptyParamTypes;
            params = emptyParams;
        }
        // get the registered method.
        Method method = getRegisteredMethod(methodName);
        // The cache is keyed by name only, so two overloads with the same name would share the
        // first method that succeeded.
        if (method != null) {
            try {
                return method.invoke(remoteComponent, params);
            } catch (Exception e) {
                Logger.w(TAG, "Invoke method [" + methodName + "] failed:", e);
                smartTransmitException(e, methodName);
                return null;
            }
        }

        // no registered method, new a method instance for this kind of signature.
        try {
            // getDeclaredMethod on the concrete class may miss methods declared only in a
            // superclass, depending on ReflectionUtil.
            method = ReflectionUtil.getDeclaredMethod(remoteComponent.getClass(), methodName, paramTypes);
            method.setAccessible(true);
            Object ret = method.invoke(remoteComponent, params);
            // register the method instance.
            registerMethod(methodName, method);
            return ret;
        } catch (NoSuchMethodException e) {
            // A plugin not overriding a lifecycle method is expected, so this is logged at info
            // level and yields null.
            Logger.i(TAG, "Invoke method [" + methodName + "] failed, NoSuchMethodException in remote: " + remoteClassName);
        } catch (Exception e) {
            Logger.i(TAG, "Invoke method [" + methodName + "] failed, exception in remote: " + remoteClassName + ", remoteComponent: " + remoteComponent, e);
            smartTransmitException(e, methodName);
        }

        // default return.
        return null;
    }

    /**
     * Register a method.
     *
     * @param methodName   the method name
     * @param methodObject the method object
     */
    private void registerMethod(String methodName, Method methodObject) {
        // The map is never null after construction; these checks only guard against a null method.
        if (lifeCycleMethods == null || methodObject == null) {
            return;
        }
        // only when the name is not registered before do the register.
        if (!lifeCycleMethods.containsKey(methodName)) {
            lifeCycleMethods.put(methodName, methodObject);
        }
    }

    /**
     * Get the Method object that match the mothod name.
     *
     * @param methodName the method name
     * @return the registered method, return null if the given method is not registed.
     */
    private Method getRegisteredMethod(String methodName) {
        if (lifeCycleMethods == null) {
            return null;
        }

        if (lifeCycleMethods.containsKey(methodName)) {
            return lifeCycleMethods.get(methodName);
        }

        return null;
    }

    /**
     * Smart transmit exception.
     *
     * @param e          the exception
     * @param methodName the method name
     */
    private void smartTransmitException(Exception e, String methodName) {
        // unwrap the runtime exception thrown inside the reflectively invoked method.
        if (e instanceof InvocationTargetException && ((InvocationTargetException) e).getCause() instanceof RuntimeException) {
            e = (RuntimeException) ((InvocationTargetException) e).getCause();
        }
        // check the exception type.
        if (!(e instanceof RuntimeException)) {
            // Checked exceptions, including reflection wrappers around non-runtime plugin errors,
            // are always swallowed.
            return;
        }
        // check the conditions that whether need to transmit
        RuntimeException runtimeException = (RuntimeException) e;
        boolean needTransmit = needTransmitException(runtimeException, methodName);
        // do the transmit
        if (needTransmit) {
            // Rethrown so the proxy crashes the same way the plugin code would have.
            throw runtimeException;
        }
    }

    /**
     * Checks if is need transmit exception.
     *
     * @param e          the exception
     * @param methodName the method name
     * @return true, if is need transmit exception
     */
    private boolean needTransmitException(Exception e, String methodName) {
        // check the methodName is occurred in the stack.
        StackTraceElement[] traceElementArray = e.getStackTrace();
        if (traceElementArray == null) {
            Logger.v(TAG, "Cannot get stack trace from exception, method: " + methodName + ", class: " + remoteComponent.getClass().getName(), e);
            return false;
        }
        // Matches by method name only, so a frame from any class with the same method name also
        // counts.
        for (int index = 0; index < traceElementArray.length; index++) {
            if (traceElementArray[index].getMethodName().equals(methodName)) {
                Logger.v(TAG, "Exception is throw from customized method: " + methodName + ", class: " + remoteComponent.getClass().getName(), e);
                return true;
            }
        }
        // default return false
        return false;
    }
}
