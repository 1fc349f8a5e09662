package com.elrotec.framework.foundation;

import java.io.File;

/**
 * Reads one kind of meta file. A plug-in carries its meta files in the apk's meta/ folder;
 * PluginSettler unpacks them and hands each parser the file of its name.
 */
abstract class MetaFileParser {

    abstract String getMetaFileName();

    /**
     * Called only when that file exists for the plug-in.
     */
    abstract void parse(File metaFile, PluginInfo plugin);
}
