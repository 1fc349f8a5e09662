package com.elrotec.framework.foundation;

import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a plug-in's service mapping, meta/service_mapping: one service a line, as its name, the
 * API interface it implements and the class that implements it, apart by spaces, e.g.
 * <pre>GamePluginService IServiceGamePlugin com.example.game.GameService</pre>
 * The interface is named as findService names it: relative to com.elrotec.plugable.api
 * ("IServiceGamePlugin", ".standard.ILogger") or in full. Blank lines and lines starting with #
 * are skipped.
 */
class ServiceMappingFileParser extends MetaFileParser {
    private static final String TAG = "ServiceMappingFileParser";

    interface OnServiceListener {
        void onServiceFound(String serviceName, String interfaceName, String className, PluginInfo plugin);
    }

    /**
     * Without a listener the lines are still read and checked, but nothing is reported.
     */
    private OnServiceListener listener;

    void setOnServiceListener(OnServiceListener listener) {
        this.listener = listener;
    }

    @Override
    String getMetaFileName() {
        return "service_mapping";
    }

    @Override
    void parse(File metaFile, PluginInfo plugin) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(metaFile);
            // Read as UTF-8 whatever the device's default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Trimmed first, so leading space yields no empty part; any run of spaces or tabs
                // separates.
                String[] parts = line.split("\\s+");
                // A fourth word or a missing one skips the whole line.
                if (parts.length != 3) {
                    Logger.w(TAG, "Skip service mapping line of " + plugin + ": " + line);
                    continue;
                }
                if (listener != null) {
                    listener.onServiceFound(parts[0], parts[1], parts[2], plugin);
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, "Read service mapping of " + plugin + " failed:", e);
        } finally {
            FileUtil.safeCloseStream(stream);
        }
    }
}
