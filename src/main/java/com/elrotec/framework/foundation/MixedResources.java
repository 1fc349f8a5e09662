/*
 * Builds one Resources object whose AssetManager holds each plugin path plus the host APK, then
 * installs it into the application through AndroidHack. The instance is kept in a static field for
 * later lookup. Its configuration is read from the Resources the base context held before the
 * swap.
 */
package com.elrotec.framework.foundation;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.elrotec.framework.hack.AndroidHack;
import com.elrotec.framework.hack.SysHacks;
import com.elrotec.framework.plugable.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

public class MixedResources extends Resources {
    private static final String TAG = "MixedResource";
    /**
     * Set by inject and read through getResource; null until inject has constructed it.
     */
    private static MixedResources resource;
    private Resources originResource = null;

    private MixedResources(AssetManager assetManager, DisplayMetrics displayMetrics,
                           Configuration configuration) {
        super(assetManager, displayMetrics, configuration);
    }

    public static void inject(Application application, Collection<String> plugins) {
        AssetManager assetManager;

        try {
            // Created reflectively because AssetManager's constructor and addAssetPath are hidden
            // from the public Android API.
            assetManager = AssetManager.class.newInstance();

            Method addAssetMethod = assetManager.getClass().getMethod("addAssetPath",
                    String.class);

            // Each plugin string is passed as an asset path, and the return value of addAssetPath
            // is ignored.
            for (String plugin : plugins) {
                addAssetMethod.invoke(assetManager, plugin);
            }

            // The host APK path is added after all plugin paths, so host assets stay reachable
            // through the mixed manager.
            addAssetMethod.invoke(assetManager, application.getApplicationInfo().sourceDir);

            // Display metrics and configuration are taken from the application's current Resources
            // at the moment of injection.
            resource = new MixedResources(assetManager, application.getResources()
                    .getDisplayMetrics(),
                    application.getResources().getConfiguration());
            // Read before injectResources runs, so it still holds the application's previous
            // Resources.
            resource.originResource = SysHacks.ContextImpl_mResources.get(application.getBaseContext());

            AndroidHack.injectResources(application, resource);
        } catch (InstantiationException e) {
            Logger.e(TAG, "Mixed host resource and plugin resource failed:", e);
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "Mixed host resource and plugin resource failed:", e);
        } catch (NoSuchMethodException e) {
            Logger.e(TAG, "Mixed host resource and plugin resource failed:", e);
        } catch (InvocationTargetException e) {
            Logger.e(TAG, "Mixed host resource and plugin resource failed:", e);
        } catch (Exception e) {
            Logger.e(TAG, "Mixed host resource and plugin resource failed:", e);
        }
    }

    public static MixedResources getResource(){
        return resource;
    }

    @Override
    public Configuration getConfiguration() {
        if (originResource != null) {
            return originResource.getConfiguration();
        }
        return super.getConfiguration();
    }
}
