package com.elrotec.framework.foundation;

import android.app.Application;
import android.os.Build;

import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Readies each activated plug-in: unpacks its meta files (the apk's meta/ folder) and its native
 * libraries (lib/ABI/, for the first ABI of the device that it has), hands the meta files to the
 * parsers, and makes its class loader. A plug-in whose apk cannot be read is left out.
 */
class PluginSettler {
    private static final String TAG = "PluginSettler";
    private static final String META_PREFIX = "meta/";
    private static final String LIB_PREFIX = "lib/";

    interface OnSettleListener {
        void onSettled(List<PluginClassLoader> pluginClassLoaders);
    }

    /**
     * Shared with the caller: a plug-in that fails to unpack is removed from this very map.
     */
    private final HashMap<String, PluginDetailInfo> activatedPlugins;
    private final PluginFileHelper fileHelper;
    private final Application application;
    /**
     * Run in the order added, for every plug-in whose meta folder has the parser's file.
     */
    private final List<MetaFileParser> parsers = new ArrayList<>();

    PluginSettler(HashMap<String, PluginDetailInfo> activatedPlugins, PluginFileHelper fileHelper,
                  Application application) {
        this.activatedPlugins = activatedPlugins;
        this.fileHelper = fileHelper;
        this.application = application;
    }

    void addMetaFileParser(MetaFileParser parser) {
        parsers.add(parser);
    }

    void settlePluginFiles(OnSettleListener listener) {
        List<PluginClassLoader> classLoaders = new ArrayList<>();
        Iterator<PluginDetailInfo> plugins = activatedPlugins.values().iterator();
        while (plugins.hasNext()) {
            PluginDetailInfo plugin = plugins.next();
            File apk = fileHelper.getInstalledPluginFileByFullName(plugin.getFullName());
            File metaDir = fileHelper.getInstalledPluginMetaDir(plugin);
            File libDir = fileHelper.getInstalledPluginLibDir(plugin);
            try {
                unpack(apk, metaDir, libDir);
            } catch (IOException e) {
                Logger.e(TAG, "Settle plugin failed, leave it out: " + plugin.getFullName(), e);
                // Through the iterator, so the map can shrink while it is walked; the plug-in gets
                // no class loader.
                plugins.remove();
                continue;
            }
            // The installed plug-in folder doubles as the optimized-dex folder; libDir is given
            // even when no library was unpacked.
            PluginClassLoader classLoader = new PluginClassLoader(plugin, apk.getAbsolutePath(),
                    fileHelper.getInstalledPluginDir().getAbsolutePath(), libDir.getAbsolutePath(),
                    application.getClassLoader());
            for (MetaFileParser parser : parsers) {
                File metaFile = new File(metaDir, parser.getMetaFileName());
                if (metaFile.isFile()) {
                    parser.parse(metaFile, plugin.toInfo());
                }
            }
            classLoaders.add(classLoader);
        }
        // Called exactly once, with an empty list when no plug-in settled.
        listener.onSettled(classLoaders);
    }

    private static void unpack(File apk, File metaDir, File libDir) throws IOException {
        ZipFile zip = new ZipFile(apk);
        try {
            String abiPrefix = libraryPrefix(zip);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Entries containing ".." are skipped so no file lands outside metaDir or libDir.
                if (entry.isDirectory() || name.contains("..")) {
                    continue;
                }
                // e.g. "meta/service_mapping" becomes metaDir/service_mapping and
                // "lib/arm64-v8a/libgame.so" becomes libDir/libgame.so; other entries are ignored.
                if (name.startsWith(META_PREFIX)) {
                    extract(zip, entry, new File(metaDir, name.substring(META_PREFIX.length())));
                } else if (abiPrefix != null && name.startsWith(abiPrefix)) {
                    extract(zip, entry, new File(libDir, name.substring(abiPrefix.length())));
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * "lib/ABI/" for the first of the device's ABIs the apk has libraries for, or null.
     */
    private static String libraryPrefix(ZipFile zip) {
        // SUPPORTED_ABIS is in the device's order of preference: listing arm64-v8a then
        // armeabi-v7a, an apk with both yields "lib/arm64-v8a/", and only that folder is unpacked.
        for (String abi : Build.SUPPORTED_ABIS) {
            String prefix = LIB_PREFIX + abi + "/";
            // The whole entry list is scanned again for each ABI.
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                if (entries.nextElement().getName().startsWith(prefix)) {
                    return prefix;
                }
            }
        }
        return null;
    }

    private static void extract(ZipFile zip, ZipEntry entry, File target) throws IOException {
        // Creates nested folders too, as "meta/a/b" keeps its path below metaDir.
        FileUtil.makeSureFullDirExisted(target.getParentFile());
        InputStream input = null;
        OutputStream output = null;
        try {
            input = zip.getInputStream(entry);
            // An existing file is overwritten. A failed copy propagates and drops the plug-in;
            // both streams are closed either way.
            output = new FileOutputStream(target);
            FileUtil.copyStream(input, output);
        } finally {
            FileUtil.safeCloseStream(input);
            FileUtil.safeCloseStream(output);
        }
    }
}
