package com.elrotec.framework.foundation;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.IBinder;

import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.proxy.ProxyManager;

/**
 * <pre>
 * 基本功能：   Service代理基类
 *            实际运行的插件Service由该类统一管理与维护，
 *            生命周期方法通过反射转发给插件中的BasePluginService。
 * 功能说明：   1) onStartCommand - 首次启动时生成远程组件，然后转发onStartCommand；
 *              2) onBind - 绑定服务，服务需已启动；
 *              3) onUnbind - 解除服务绑定；
 *              4) onRebind - 重新绑定服务；
 *              5) onDestroy - 停止服务，释放代理
 */
public class ProxyServiceBase extends Service {
    /**
     * The local used tag.
     */
    private static final String TAG = "ProxyService";

    /**
     * The service base.
     */
    private ProxyBase base = null;

    /**
     * Get the actual service class name in plugin.
     */
    public String getActualServiceClassName() {
        // Null until a first onStartCommand succeeds and again after onDestroy.
        return base != null ? base.getRemoteClassName() : null;
    }

    /**
     * Creates the proxy intent.
     *
     * @param source  the source context
     * @param service the real service's intent
     * @return the proxy intent
     */
    public static Intent generateProxyIntent(Context source, Intent service) {
        Class proxyClass = ProxyManager.getInstance().getProxyClass(service);
        if (proxyClass == null) {
            return null;
        }

        return ProxyBase.generateProxyIntent(source, service, proxyClass);
    }

    /**
     * Gets the Resources.
     *
     * @return the resources for Service
     * @see android.content.ContextWrapper#getResources()
     */
    @Override
    public Resources getResources() {
        if (MixedResources.getResource() == null) {
            return super.getResources();
        }

        return MixedResources.getResource();
    }

    /**
     * Gets the AssetManager instance.
     *
     * @return the assets
     * @see android.content.ContextWrapper#getAssets()
     */
    @Override
    public AssetManager getAssets() {
        if (MixedResources.getResource() == null) {
            return super.getAssets();
        }

        return MixedResources.getResource().getAssets();
    }

    /**
     * On Service started, generate and initialize the remote component.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Remote component creation happens only on the first start; later starts reuse it and
        // just forward onStartCommand.
        super.onStartCommand(intent, flags, startId);
        // Make sure the INITIAL start we do the following processing.
        if (base == null) {
            // create the ProxyServiceBase base object instance.
            base = new ProxyBase();

            // get the real remote component.
            Object remoteComponent = base.generateRemoteComponent(intent);
            // check the remoteComponent
            if (remoteComponent == null) {
                Logger.w(TAG, "Generate remote component failed, remote component is null");
                // Reset so a later start can try again instead of using a half-built base.
                base = null;
                return Service.START_NOT_STICKY;
            }
            if (!(remoteComponent instanceof BasePluginService)) {
                Logger.w(TAG, "Generate remote component failed, remote component is not kind of BasePluginService");
                base = null;
                return Service.START_NOT_STICKY;
            }
            // init remote component
            final BasePluginService target = (BasePluginService) remoteComponent;
            target.setProxy(this);
            target.setBaseContext(this);
            target.setExtras(base.extraBundle);
        }

        // execute the onStartCommand method.
        Logger.d(TAG, "Proxy service started, remote component: " + base.getRemoteClassName() + ", proxy: " + this.getClass());
        base.onLifeCycleMethod("onStartCommand", new Class[]{Intent.class, int.class, int.class}, new Object[]{intent, flags, startId});
        // Always non-sticky, so the system does not restart this proxy with a null intent that
        // could not be resolved.
        return Service.START_NOT_STICKY;
    }

    /**
     * On Service stoped, we call the "onDestroy" method of the actual obj.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // make sure the service has been created completely.
        if (base == null) {
            Logger.w(TAG, "Service not successfully start, destroy nothing: " + this);
            return;
        }
        // execute the onDestroy method.
        base.onLifeCycleMethod("onDestroy", null, null);
        // The proxy mapping is released only after the plugin's onDestroy has run.
        ProxyManager.getInstance().releaseProxyService(this);
        // Cleared so that binds arriving after destruction are refused by the null checks.
        base = null;
    }

    /**
     * On service rebind, we call the "onRebind" method of the actual obj.
     */
    @Override
    public void onRebind(Intent intent) {
        // check the service has been started
        if (base == null) {
            Logger.w(TAG, "Service must be started before rebind: " + this);
            return;
        }
        // execute the onRebind method.
        base.onLifeCycleMethod("onRebind", new Class[]{Intent.class}, new Object[]{intent});
    }

    /**
     * On Service Binded, we call the "onBind" method of the actual obj.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // check the service has been started
        if (base == null) {
            // Only started services are supported; bindService without a prior start returns no
            // binder.
            Logger.w(TAG, "Service must be started before bind: " + this);
            return null;
        }
        // execute the onBind method.
        return (IBinder) base.onLifeCycleMethod("onBind", new Class[]{Intent.class}, new Object[]{intent});
    }

    /**
     * On Service Unbinded, we call the "onUnbind"
     * method of the actual obj.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // check the service has been started
        if (base == null) {
            Logger.w(TAG, "Service must be started before unbind: " + this);
            return false;
        }
        // execute the onUnbind method; a missing or failing method yields null.
        Boolean result = (Boolean) base.onLifeCycleMethod("onUnbind", new Class[]{Intent.class}, new Object[]{intent});
        return (result != null && result);
    }
}
