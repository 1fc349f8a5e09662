/*
 * Finds, installs and activates plugin APKs whose names parse through PluginDetailInfo.fetch. load
 * first works on a background thread. It trims the installed directory to one version per plugin,
 * collects candidates from res/raw, an assets index, the pending directory and the installed
 * directory, and applies the copy, move and delete operations that PluginVersionArbitrator
 * decides. It then moves to the UI thread, where it records every installed APK in
 * activatedPlugins, injects their resources and an instrumentation hook, and lets PluginSettler
 * build class loaders. Observers are notified, dex files lose other-read permission, and the
 * listener is told. commitPendingPlugin and getInstalledPluginStream read activatedPlugins, so
 * until load fills it they see no plugin as active.
 */
package com.elrotec.framework.foundation;

import android.app.Application;
import android.app.Instrumentation;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.elrotec.framework.config.ConfigType;
import com.elrotec.framework.config.CustomizedConfig;
import com.elrotec.framework.hack.AndroidHack;
import com.elrotec.framework.hack.InstrumentationHook;
import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.utils.FileUtil;
import com.elrotec.framework.utils.StringUtil;
import com.elrotec.framework.utils.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the plugin lifecycle state; the plugin manager talks to it through its package-private
 * methods.
 */
class PluginCenter {
    private static final String TAG = "PluginCenter";

    /**
     * notifyObserver calls these in the order they were added, once per class loader. An observer
     * added after the settle callback has run misses that load's plugins.
     */
    private final List<PluginObserver> observers = new ArrayList<PluginObserver>(); // notify observer when plugin is installed

    private Application application = null;

    /**
     * Keyed by plugin name without version, for example odin_plugin_push. parsePluginResources
     * fills it, and the same instance is handed to PluginSettler, which reads what has been put
     * into it.
     */
    private final HashMap<String, PluginDetailInfo> activatedPlugins = new HashMap<String, PluginDetailInfo>();

    private PluginFileHelper fileHelper = null;

    private PluginSettler settler = null;

    /**
     * Gets its four candidate sources on each installPlugins call and returns the install
     * operations.
     */
    private final PluginVersionArbitrator arbitrator = new PluginVersionArbitrator();

    /**
     * Read once here; when true, built-in raw and asset candidates are kept only if their resource
     * can actually be opened.
     */
    private boolean checkBuildInPluginExistence;

    PluginCenter(Application context) {
        application = context;
        fileHelper = new PluginFileHelper(context);
        settler = new PluginSettler(activatedPlugins, fileHelper, context);
        Boolean checkFileExistence = (Boolean) CustomizedConfig.getInstance().getConfig(
                ConfigType.CheckBuildInPluginExistence);
        // A missing config entry counts as false, and so does any value that is not Boolean true.
        checkBuildInPluginExistence = (checkFileExistence == null) ? false : (checkFileExistence.equals(true));
    }

    /**
     * Add an observer that is notified when a plugin is activated
     * @param observer observer
     */
    void addObserver(PluginObserver observer) {
        observers.add(observer);
    }

    /**
     * Only forwards the parser to the settler, so it must be added before load reaches the settle
     * step.
     */
    void addMetaFileParser(MetaFileParser handler) {
        settler.addMetaFileParser(handler);
    }

    /**
     * Order matters: installed copies must be final before parsePluginResources reads the
     * installed directory, and activatedPlugins must be filled before settling uses it. The
     * listener fires only from inside the settle callback.
     */
    void load(final PluginLoadListener listener) {
        ThreadUtil.runOnNewBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Runs before installPlugins so the arbitrator sees at most one installed version
                // per plugin name.
                cleanRedundantPlugins(fileHelper.getInstalledPluginDir());
                installPlugins();
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Works on the files that installPlugins left in the installed directory,
                        // so it must follow it.
                        parsePluginResources();
                        settler.settlePluginFiles(new PluginSettler.OnSettleListener() {
                            @Override
                            public void onSettled(List<PluginClassLoader> pluginClassLoaders) {
                                activatePlugins(pluginClassLoaders);
                                changeOptimizedDexPermission();
                                listener.onLoadFinished();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Returns the map's live values view, so later changes to activatedPlugins show through it.
     */
    Collection<PluginDetailInfo> getActivatedPluginInfo() {
        return activatedPlugins.values();
    }

    void commitPendingPlugin(File pending, CommitListener listener) {
        // true means the name must end in .apk; a pending file whose name does not parse is
        // deleted rather than kept.
        final PluginDetailInfo detailInfo = PluginDetailInfo.fetch(pending.getName(), true);
        if (detailInfo == null) {
            boolean delete = pending.delete();
            Logger.i(TAG, "Commit plugin failed, name is invalid: " + pending.getName()
                    + ", delete plugin: " + delete);
            notifyCommitResult(listener, false);
            return;
        }
        final PluginDetailInfo origin = activatedPlugins.get(detailInfo.getPluginName());
        // judgeLatestVersion returns its receiver on a tie, so an equal version is deleted, not
        // committed. Example: activated 1x3x4, pending 1x4x0 gives other, so it is committed. For
        // a pending release 1x3x4 against an activated snapshot 1x3x4, the release date 99999999
        // beats any eight-digit snapshot date, so the release is committed.
        if (origin == null || origin != origin.judgeLatestVersion(detailInfo)) {
            commitPlugin(pending, detailInfo, listener);
        } else {
            boolean delete = pending.delete();
            Logger.i(TAG, "No need commit, plugin version is older than the activated one: " + pending.getName()
                    + ", delete plugin: " + delete);
            notifyCommitResult(listener, false);
        }
    }

    void status() {
        Logger.d(TAG, "Plugin center status begin to output");
        Collection<PluginDetailInfo> detailInfos = activatedPlugins.values();
        for (PluginDetailInfo detailInfo : detailInfos) {
            Logger.d(TAG, "Activated: " + detailInfo.toInfo());
        }
        Logger.d(TAG, "Plugin center status end output");
    }

    /**
     * A null listener is allowed and simply gets no result.
     */
    private void notifyCommitResult(CommitListener listener, boolean result) {
        if (listener == null) {
            return;
        }
        listener.onResult(result);
    }

    private void commitPlugin(File pendingPlugin, PluginDetailInfo detailInfo, final CommitListener listener) {
        // The file only lands in the pending directory; the next load's installPlugins moves it
        // into the installed directory.
        File target = fileHelper.getPendingPluginFileByFullName(detailInfo.getFullName());
        FileUtil.safeAsyncMove(pendingPlugin, target, new FileUtil.MoveListener() {
            @Override
            public void onMove(boolean completely) {
                notifyCommitResult(listener, completely);
            }
        });
    }

    /**
     * Keeps the highest version of each plugin name. Example: it meets push_1x3x4.apk, then
     * push_1x4x0.apk. The second wins, so every file whose name starts with odin_plugin_push_1x3x4
     * is deleted, companion files with that raw name included. On a tie the file met first stays.
     */
    private void cleanRedundantPlugins(File pluginDir) {
        Map<String, PluginDetailInfo> temp = new HashMap<String, PluginDetailInfo>();
        File[] pendingPlugins = pluginDir.listFiles();
        for (File file : pendingPlugins) {
            PluginDetailInfo detailInfo = PluginDetailInfo.fetch(file.getName(), true);
            if (detailInfo == null) {
                continue;
            }
            PluginDetailInfo origin = temp.get(detailInfo.getPluginName());
            if (origin == null) {
                temp.put(detailInfo.getPluginName(), detailInfo);
                continue;
            }
            PluginDetailInfo latest = origin.judgeLatestVersion(detailInfo);
            if (latest == origin) {
                FileUtil.deleteFilesWithPrefix(pluginDir, detailInfo.getRawName());
                Logger.v(TAG, "Clean redundant plugin: " + detailInfo.getRawName() + ", remain: " + origin.getRawName());
                continue;
            }
            FileUtil.deleteFilesWithPrefix(pluginDir, origin.getRawName());
            temp.put(detailInfo.getPluginName(), detailInfo);
            Logger.v(TAG, "Clean redundant plugin: " + origin.getRawName() + ", remain: " + detailInfo.getRawName());
        }
    }

    /**
     * Raw plugins are addressed by raw name because resource names carry no .apk. Asset and
     * pending plugins are addressed by full file name.
     */
    private void installPlugins() {
        List<PluginDetailInfo> source1 = new ArrayList<PluginDetailInfo>();
        getAllRawPluginInfos(source1);
        List<PluginDetailInfo> source2 = new ArrayList<PluginDetailInfo>();
        getAllAssetsPluginInfos(source2);
        List<PluginDetailInfo> source3 = new ArrayList<PluginDetailInfo>();
        HashMap<String, PluginDetailInfo> source4 = new HashMap<String, PluginDetailInfo>();
        // The installed source is a map keyed by plugin name, while the other three are lists that
        // may hold several versions of one plugin.
        getAllPluginInfos(fileHelper.getPendingPluginDir(), source3);
        getAllPluginInfos(fileHelper.getInstalledPluginDir(), source4);
        Logger.i(TAG, "Begin to install plugin, get " + source1.size() + " plugin(s) from raw, "
                + source2.size() + " plugin(s) from assets, "
                + source3.size() + " plugin(s) from pending, "
                + source4.size() + " plugin(s) from installed");
        arbitrator.setDataSource(source1, source2, source3, source4);
        List<PluginInstallOperation> operations = arbitrator.arbitratePluginOperation();
        for (PluginInstallOperation operation : operations) {
            // Uninstall must come first: its rule deletes every version of the plugin name, and it
            // would also remove the file installed just below.
            if (operation.needUninstall) {
                uninstall(operation.origin.getPluginName());
            }
            if (operation.fromRaw()) {
                installRawPlugin(operation.latest.getRawName());
            } else if (operation.fromAssets()) {
                installAssetPlugin(operation.latest.getFullName());
            } else {
                installPendingPlugin(operation.latest.getFullName());
            }
        }
    }

    /**
     * Runs after settling, for each activated plugin, on the file named rawName plus .dex in the
     * installed directory.
     */
    private void changeOptimizedDexPermission() {
        String installDir = fileHelper.getInstalledPluginDir().getAbsolutePath();
        Collection<PluginDetailInfo> infos = activatedPlugins.values();
        for (PluginDetailInfo info : infos) {
            FileUtil.removeFileOtherReadPermission(installDir, info.getRawName() + DEX_FILES_SUFFIX);
        }
    }

    private void parsePluginResources() {
        File pluginDir = fileHelper.getInstalledPluginDir();
        // Every parsable APK in the installed directory is put into the map. With two versions of
        // one name, the one listed last would win, which is why cleanRedundantPlugins runs first.
        getAllPluginInfos(pluginDir, activatedPlugins);
        List<String> pluginPaths = new ArrayList<String>();
        Collection<PluginDetailInfo> infos = activatedPlugins.values();
        for (PluginDetailInfo info : infos) {
            pluginPaths.add(pluginDir.getAbsolutePath() + "/" + info.getFullName());
        }
        // Absolute paths such as installedDir/odin_plugin_push_1x3x4.apk are merged into the
        // application's resources.
        MixedResources.inject(application, pluginPaths);
        injectInstrument();
    }

    /**
     * Only notifies and logs; the loaders themselves come from PluginSettler.
     */
    private void activatePlugins(List<PluginClassLoader> pluginClassLoaders) {
        // setup plugins
        for (PluginClassLoader classLoader : pluginClassLoaders) {
            notifyObserver(classLoader);
            Logger.i(TAG, "Activate the plugin: " + classLoader.pluginDetailInfo.toInfo());
        }
    }

    private void uninstall(final String name) {
        FileUtil.deleteFilesWithRule(fileHelper.getInstalledPluginDir(), new FileUtil.FileNameMatchRule() {
            @Override
            public boolean match(String fileName) {
                // Example for name odin_plugin_push, length 16: odin_plugin_push_1x3x4.apk has its
                // last underscore at index 16, so it matches. odin_plugin_push_extra_1x0x0.apk has
                // the same prefix, but its last underscore is at 22, so a plugin whose name
                // extends another is spared.
                if (!(fileName.startsWith(name + "_"))) {
                    return false;
                }
                int pos = fileName.lastIndexOf("_");
                if (name.length() == pos) {
                    return true;
                }
                return false;
            }
        });
    }

    private void installPendingPlugin(String pluginName) {
        File pendingDir = fileHelper.getPendingPluginDir();
        File src = new File(pendingDir, pluginName);
        File dst = fileHelper.getInstalledPluginFileByFullName(pluginName);
        // The result is only logged; if the rename fails, the file stays in the pending directory
        // for a later load.
        boolean result = src.renameTo(dst);
        Logger.i(TAG, "Install pending plugin finished: " + dst.getName() + ", result: " + result);
    }

    private void installAssetPlugin(String pluginName) {
        InputStream input = null;
        OutputStream output = null;
        try {
            AssetManager assetManager = application.getAssets();
            // Asset plugins are stored under their full name, for example
            // odin_plugin_push_1x3x4.apk, and copied to a file of the same name.
            input = assetManager.open(pluginName);
            File outFile = fileHelper.getInstalledPluginFileByFullName(pluginName);
            output = new FileOutputStream(outFile);
            FileUtil.copyStream(input, output);
        } catch (IOException e) {
            Logger.e(TAG, "Install asset plugin failed, io error");
        } finally {
            FileUtil.safeCloseStream(input);
            FileUtil.safeCloseStream(output);
        }
    }

    private void installRawPlugin(String pluginName) {
        InputStream input = null;
        OutputStream output = null;
        try {
            Resources resources = application.getResources();
            // getIdentifier returns 0 when no such raw resource exists; openRawResource then
            // throws Resources.NotFoundException, which is caught below.
            int resId = resources.getIdentifier(pluginName, "raw", application.getPackageName());
            input = resources.openRawResource(resId);
            File outFile = fileHelper.getInstalledPluginFileByRawName(pluginName);
            output = new FileOutputStream(outFile);
            FileUtil.copyStream(input, output);
        } catch (FileNotFoundException e) {
            Logger.e(TAG, "Install raw plugin failed, file not found");
        } catch (IOException e) {
            Logger.e(TAG, "Install raw plugin failed, io error");
        } catch (Resources.NotFoundException e) {
            Logger.e(TAG, "Install raw plugin failed, res not found");
        } finally {
            FileUtil.safeCloseStream(input);
            FileUtil.safeCloseStream(output);
        }
    }

    private boolean checkAssetsPluginExistence(String pluginName) {
        InputStream stream = null;
        try {
            AssetManager assetManager = application.getAssets();
            // Existence is tested by opening the asset and closing it again; the file is not read.
            stream = assetManager.open(pluginName);
            return true;
        } catch (IOException e) {
            Logger.i(TAG, "Asset plugin file is not existed: " + pluginName);
            return false;
        } finally {
            FileUtil.safeCloseStream(stream);
        }
    }

    private boolean checkRawPluginExistence(String pluginName) {
        InputStream input = null;
        try {
            Resources resources = application.getResources();
            int resId = resources.getIdentifier(pluginName, "raw", application.getPackageName());
            // Only a missing resource is caught, and that leads to the false return after the
            // finally block.
            input = resources.openRawResource(resId);
            return true;
        } catch (Resources.NotFoundException e) {
            Logger.i(TAG, "Raw plugin file is not existed: " + pluginName);
        } finally {
            FileUtil.safeCloseStream(input);
        }
        return false;
    }

    private void getAllAssetsPluginInfos(List<PluginDetailInfo> infos) {
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            // Each line of this asset is trimmed and parsed as a raw name without .apk. If the
            // index is missing, the list stays empty.
            stream = application.getAssets().open("odin_plugin_addressing");
            reader = new BufferedReader(new InputStreamReader(stream));
            String pluginName;
            while ((pluginName = reader.readLine()) != null) {
                PluginDetailInfo detailInfo = PluginDetailInfo.fetch(pluginName.trim(), false);
                if (detailInfo == null) {
                    continue;
                }
                if (checkBuildInPluginExistence && !checkAssetsPluginExistence(detailInfo.getFullName())) {
                    continue;
                }
                infos.add(detailInfo);
                Logger.v(TAG, "Get plugin name from assets index file: " + detailInfo.getRawName());
            }
        } catch (IOException e) {
            Logger.v(TAG, "Cannot read assets index file");
        } finally {
            FileUtil.safeCloseStream(stream);
        }
    }

    /**
     * Get all information of all raw plugins in res/raw
     */
    private void getAllRawPluginInfos(List<PluginDetailInfo> infos) {
        ClassLoader loader = application.getClassLoader();
        String packageNameFromConfig = (String) CustomizedConfig.getInstance().getConfig(
                ConfigType.PackageNameForRawPlugin);
        // An empty or missing config value falls back to the application's own package, so R$raw
        // is loaded from that package.
        String moduleName = StringUtil.isEmpty(packageNameFromConfig) ?
                application.getPackageName() : packageNameFromConfig;
        String className = moduleName + ".R$raw";
        try {
            Class<?> classRaw = loader.loadClass(className);
            // Each public field name of R$raw is a resource name. For example, field
            // odin_plugin_push_1x3x4 parses as plugin odin_plugin_push, version 1.3.4.
            Field[] fields = classRaw.getFields();
            for (int i = 0; i < fields.length; i++) {
                PluginDetailInfo detailInfo = PluginDetailInfo.fetch(fields[i].getName(), false);
                if (detailInfo == null) {
                    continue;
                }
                if (checkBuildInPluginExistence && !checkRawPluginExistence(detailInfo.getRawName())) {
                    continue;
                }
                infos.add(detailInfo);
                Logger.v(TAG, "Get plugin from raw: " + detailInfo.getRawName());
            }
        } catch (ClassNotFoundException e) {
            // If the R$raw class is missing, no raw candidates are added and installation goes on
            // with the other sources.
            Logger.e(TAG, "Get raw info failed:", e);
        }
    }

    /**
     * List overload: keeps every parsable version, for the pending source given to the arbitrator.
     */
    private void getAllPluginInfos(File pluginDir, List<PluginDetailInfo> infos) {
        File[] list = pluginDir.listFiles();
        for (File pluginFile : list) {
            PluginDetailInfo detailInfo = PluginDetailInfo.fetch(pluginFile.getName(), true);
            if (detailInfo == null) {
                continue;
            }
            infos.add(detailInfo);
        }
    }

    /**
     * Map overload: a later file with the same plugin name replaces an earlier one.
     */
    private void getAllPluginInfos(File pluginDir, HashMap<String, PluginDetailInfo> infos) {
        File[] list = pluginDir.listFiles();
        for (File pluginFile : list) {
            PluginDetailInfo detailInfo = PluginDetailInfo.fetch(pluginFile.getName(), true);
            if (detailInfo == null) {
                continue;
            }
            infos.put(detailInfo.getPluginName(), detailInfo);
        }
    }

    private void notifyObserver(PluginClassLoader classloader) {
        for (PluginObserver observer : observers) {
            observer.onPluginInstalled(classloader);
        }
    }

    /**
     * Wraps the current Instrumentation in InstrumentationHook and puts the wrapper in its place.
     * A failure is only logged, so loading still completes without the hook.
     */
    private void injectInstrument() {
        try {
            Instrumentation originalInstr = AndroidHack.getInstrumentation();
            InstrumentationHook proxyInstr = new InstrumentationHook(originalInstr, application.getBaseContext(), application);
            AndroidHack.injectInstrumentationHook(proxyInstr);
        } catch (Exception e) {
            Logger.e(TAG, "Inject instrument failed:", e);
        }
    }

    /**
     * Returns null when info or its name is null, when the plugin is not activated, or when its
     * installed file is missing. Otherwise it returns an open stream, which the caller must close.
     */
    InputStream getInstalledPluginStream(PluginInfo info) {
        if (info == null || info.name == null) {
            return null;
        }
        PluginDetailInfo detailInfo = activatedPlugins.get(info.name);
        if (detailInfo == null) {
            return null;
        }
        File pluginFile = fileHelper.getInstalledPluginFileByFullName(detailInfo.getFullName());
        if (!pluginFile.exists()) {
            return null;
        }
        try {
            return new FileInputStream(pluginFile);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Gets one call per settled plugin class loader, from activatePlugins.
     */
    interface PluginObserver {
        void onPluginInstalled(PluginClassLoader pluginClassLoader);
    }

    /**
     * Receives true only when a pending plugin was moved completely into the pending directory.
     */
    interface CommitListener {
        void onResult(boolean result);
    }

    private static final String DEX_FILES_SUFFIX = ".dex";
    private static final String TEMP_PENDING_FILES_SUFFIX = ".tmppd";

}
