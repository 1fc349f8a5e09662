package com.elrotec.framework.foundation;

import android.app.Application;
import android.content.Context;

import com.elrotec.framework.utils.FileUtil;

import java.io.File;

/**
 * <pre>
 * 基本功能：   插件存储路径查询助手
 */
class PluginFileHelper {
    /**
     * Used as a path separator string; Java's File constructors here join segments themselves, so
     * this constant is only for callers building paths by hand.
     */
    public static final String FILE_SEPARATOR = "/";

    /**
     * Child of the base dir that holds installed plugin apks and their per-plugin root dirs.
     */
    private static final String INSTALLED_PLUGIN_PLACE_DIR = "deified";
    /**
     * Child of the base dir that holds plugin files waiting to be installed.
     */
    private static final String PENDING_PLUGIN_PLACE_DIR = "pending";
    private static final String INSTALLED_LIBS_SUB_DIR = "lib";
    private static final String INSTALLED_METAFILES_SUB_DIR = "meta";
    /**
     * The Constant PLUGIN_PLACE_BASE_DIR.
     */
    private static final String PLUGIN_PLACE_BASE_DIR = "odin";
    /**
     * The application.
     */
    private Application application = null;
    /**
     * The plugin base dir.
     */
    private File pluginBaseDir = null;
    /**
     * The installed plugin dir.
     */
    private File installedPluginDir = null;
    /**
     * The pending plugin dir.
     */
    private File pendingPluginDir = null;
    /**
     * The intermediate plugin dir.
     */
    private File intermediatePluginDir = null;

    /**
     * Instantiates a new plugin file helper.
     *
     * @param application the application
     */
    PluginFileHelper(Application application) {
        // Directories are resolved lazily on first use, so construction touches no storage.
        this.application = application;
    }

    /**
     * Gets the plugin base dir.
     *
     * @return the plugin base dir
     */
    private File getPluginBaseDir() {
        // Cached after the first call; the directory is created once and not checked again, so
        // deleting it at runtime is not noticed.
        if (pluginBaseDir != null) {
            return pluginBaseDir;
        }
        // Context.getDir prefixes the name with "app_", so the real folder is app_odin in the
        // app's private data dir.
        pluginBaseDir = application.getDir(PLUGIN_PLACE_BASE_DIR, Context.MODE_PRIVATE);
        FileUtil.makeSureFullDirExisted(pluginBaseDir);
        return pluginBaseDir;
    }

    /**
     * Gets the plugin inner dir.
     *
     * @param dir     the dir
     * @param dirName the dir name
     * @return the plugin inner dir
     */
    private File getPluginInnerDir(File dir, String dirName) {
        // Returns the cached dir unchanged; the caller must store the result back into its field
        // for the cache to work.
        if (dir != null) {
            return dir;
        }
        // The inner dir always sits directly under the base dir, so base creation happens first.
        dir = new File(getPluginBaseDir(), dirName);
        FileUtil.makeSureFullDirExisted(dir);
        return dir;
    }

    /**
     * Gets the installed plugin dir.
     *
     * @return the installed plugin dir
     */
    File getInstalledPluginDir() {
        // Assigning the result back is what makes the lazy cache stick; without it the dir would
        // be rebuilt each call.
        installedPluginDir = getPluginInnerDir(installedPluginDir, INSTALLED_PLUGIN_PLACE_DIR);
        return installedPluginDir;
    }

    /**
     * Gets the pending plugin dir.
     *
     * @return the pending plugin dir
     */
    File getPendingPluginDir() {
        pendingPluginDir = getPluginInnerDir(pendingPluginDir, PENDING_PLUGIN_PLACE_DIR);
        return pendingPluginDir;
    }

    /**
     * Appends the apk suffix, e.g. rawName "foo" gives "foo.apk" inside the installed dir.
     */
    File getInstalledPluginFileByRawName(String rawName) {
        StringBuilder builder = new StringBuilder();
        builder.append(rawName).append(".apk");
        return getInstalledPluginFileByFullName(builder.toString());
    }

    /**
     * Gets the installed plugin file by full name.
     *
     * @param fullName the full name
     * @return the installed plugin file by full name
     */
    File getInstalledPluginFileByFullName(String fullName) {
        // Only the parent dir is created; the returned file itself may not exist.
        return new File(getInstalledPluginDir(), fullName);
    }

    /**
     * Gets the pending plugin file by full name.
     *
     * @param fullName the full name
     * @return the pending plugin file by full name
     */
    File getPendingPluginFileByFullName(String fullName) {
        return new File(getPendingPluginDir(), fullName);
    }

    /**
     * Gets the installed plugin root dir.
     *
     * @param pluginInfo the plugin detail info
     * @return the installed plugin root dir
     */
    File getInstalledPluginRootDir(PluginDetailInfo pluginInfo) {
        // The root dir shares the raw name with the apk, e.g. "foo" next to "foo.apk", and is not
        // created here.
        return new File(getInstalledPluginDir(), pluginInfo.getRawName());
    }

    /**
     * Gets the installed plugin lib dir.
     *
     * @param pluginInfo the plugin detail info
     * @return the installed plugin lib dir
     */
    File getInstalledPluginLibDir(PluginDetailInfo pluginInfo) {
        // Not created here; the caller must make the directory before writing native libs into it.
        return new File(getInstalledPluginRootDir(pluginInfo), INSTALLED_LIBS_SUB_DIR);
    }

    /**
     * Gets the installed plugin metadata dir.
     *
     * @param pluginInfo the plugin detail info
     * @return the installed plugin metadata dir
     */
    File getInstalledPluginMetaDir(PluginDetailInfo pluginInfo) {
        return new File(getInstalledPluginRootDir(pluginInfo), INSTALLED_METAFILES_SUB_DIR);
    }
}
