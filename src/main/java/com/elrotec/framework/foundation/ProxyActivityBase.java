package com.elrotec.framework.foundation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.proxy.ProxyManager;
import com.elrotec.framework.versionsafe.AvailableAfterVersion;

/**
 * <pre>
 * 基本功能：   Activity代理基类
 *            实际运行的插件Activity由该类统一管理与维护，
 *            生命周期方法通过反射转发给插件中的BasePluginActivity。
 */
public class ProxyActivityBase extends Activity {
    /**
     * The tag.
     */
    private static final String TAG = "ProxyActivityBase";

    /**
     * The proxy base.
     */
    private ProxyBase base = new ProxyBase();

    /**
     * Creates the proxy Intent.
     *
     * @param source the source context
     * @param intent the source intent
     * @return the created proxy Intent.
     */
    public static Intent generateProxyIntent(Context source, Intent intent) {
        // A null result means no proxy is mapped for this intent, and callers get null instead of
        // an intent.
        Class proxyClass = ProxyManager.getInstance().getProxyClass(intent);
        if (proxyClass == null) {
            return null;
        }

        Intent proxyIntent = ProxyBase.generateProxyIntent(source, intent, proxyClass);
        if (!(source instanceof Activity)) {
            // Starting an activity from a non-Activity context requires NEW_TASK, otherwise
            // Android throws at startActivity.
            proxyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return proxyIntent;
    }

    /**
     * Gets the {@link com.elrotec.framework.foundation.MixedResources}.
     */
    @Override
    public Resources getResources() {
        // Falls back to the host's own resources until MixedResources has been set up.
        if (MixedResources.getResource() == null) {
            return super.getResources();
        }

        return MixedResources.getResource();
    }

    /**
     * Gets the assets of the {@link com.elrotec.framework.foundation.MixedResources}.
     */
    @Override
    public AssetManager getAssets() {
        if (MixedResources.getResource() == null) {
            return super.getAssets();
        }

        return MixedResources.getResource().getAssets();
    }

    /**
     * Override method of Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run even on the early-return paths below, or the platform throws
        // SuperNotCalledException.
        super.onCreate(savedInstanceState);

        // checking is the app need jump to startup activity.
        if (!ProxyBase.checkActivityConsistence(this, savedInstanceState)) {
            return;
        }

        Object remoteComponent = base.generateRemoteComponent(getIntent());
        // check the remote component is null.
        if (remoteComponent == null) {
            Logger.w(TAG, "Cannot create plugin activity, remote component is null");
            return;
        } else {
            Logger.d(TAG, "Proxy activity created, remote component: " + base.getRemoteClassName() + ", proxy: " + this.getClass());
        }

        // Any other type is left unset, so the later lifecycle calls still invoke methods of that
        // name on it through reflection.
        if (!(remoteComponent instanceof BasePluginActivity)) {
            Logger.w(TAG, "Cannot create activity, remote component is not kind of BasePluginActivity");
            return;
        }

        // init remote component
        final BasePluginActivity target = (BasePluginActivity) remoteComponent;
        // The plugin activity must be wired to this proxy as context before its onCreate runs.
        target.setProxy(this);
        target.setBaseContext(this);
        target.setExtras(base.extraBundle);

        // invoke the life cycle method for the remote plugin activity.
        base.onLifeCycleMethod("onCreate", new Class[]{Bundle.class}, new Object[]{savedInstanceState});
    }

    /**
     * Override method of Activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        base.onLifeCycleMethod("onActivityResult", new Class[]{int.class, int.class, Intent.class}, new Object[]{requestCode, resultCode, data});
    }

    /**
     * Override method of Activity.
     */
    @AvailableAfterVersion("0.6.7")
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        base.onLifeCycleMethod("onRequestPermissionsResult", new Class[]{int.class, String[].class, int[].class}, new Object[]{requestCode, permissions, grantResults});
    }

    /**
     * Override method of Activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        base.onLifeCycleMethod("onStart", null, null);
    }

    /**
     * Override method of Activity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        base.onLifeCycleMethod("onRestart", null, null);
    }

    /**
     * Override method of Activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        base.onLifeCycleMethod("onResume", null, null);
    }

    /**
     * Override method of Activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        base.onLifeCycleMethod("onPause", null, null);
    }

    /**
     * Override method of Activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        base.onLifeCycleMethod("onStop", null, null);
    }

    /**
     * Override method of Activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        base.onLifeCycleMethod("onDestroy", null, null);
    }

    /**
     * Override method of Activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called, so the default Back handling only happens if the plugin
        // does it; a missing or failing method returns false.
        Boolean ret = (Boolean) base.onLifeCycleMethod("onKeyDown", new Class[]{int.class, KeyEvent.class}, new Object[]{keyCode, event});
        return (ret != null && ret);
    }

    /**
     * Override method of Activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        base.onLifeCycleMethod("onConfigurationChanged", new Class[]{Configuration.class}, new Object[]{newConfig});
    }

    /**
     * Override method of Activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        base.onLifeCycleMethod("onSaveInstanceState", new Class[]{Bundle.class}, new Object[]{outState});
    }
}
