package com.elrotec.framework.foundation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Decides what to install: for each plug-in name, the newest file among the raw resources, the
 * assets and the pending folder (the first of them on a tie), when it is newer than the installed
 * one or none is installed.
 */
class PluginVersionArbitrator {

    private List<PluginDetailInfo> rawPlugins;
    private List<PluginDetailInfo> assetsPlugins;
    private List<PluginDetailInfo> pendingPlugins;
    private Map<String, PluginDetailInfo> installedPlugins;

    void setDataSource(List<PluginDetailInfo> rawPlugins, List<PluginDetailInfo> assetsPlugins,
                       List<PluginDetailInfo> pendingPlugins, HashMap<String, PluginDetailInfo> installedPlugins) {
        this.rawPlugins = rawPlugins;
        this.assetsPlugins = assetsPlugins;
        this.pendingPlugins = pendingPlugins;
        this.installedPlugins = installedPlugins;
    }

    List<PluginInstallOperation> arbitratePluginOperation() {
        // Linked so the operations follow the order names were first seen: raw, then assets, then
        // pending.
        Map<String, PluginDetailInfo> latest = new LinkedHashMap<>();
        // Always filled together with latest, so the get below never unboxes null.
        Map<String, Integer> sources = new HashMap<>();
        collect(rawPlugins, PluginInstallOperation.INSTALL_FROM_RAW, latest, sources);
        collect(assetsPlugins, PluginInstallOperation.INSTALL_FROM_ASSETS, latest, sources);
        collect(pendingPlugins, PluginInstallOperation.INSTALL_FROM_PENDING, latest, sources);

        List<PluginInstallOperation> operations = new ArrayList<>();
        for (PluginDetailInfo candidate : latest.values()) {
            int source = sources.get(candidate.getPluginName());
            PluginDetailInfo installed = installedPlugins.get(candidate.getPluginName());
            // No installed copy: install whatever the sources offer, whatever its version.
            if (installed == null) {
                operations.add(PluginInstallOperation.newInstall(candidate, source));
            } else if (installed.judgeLatestVersion(candidate) != installed) {
                operations.add(PluginInstallOperation.updateInstall(installed, candidate, source));
            }
        }
        return operations;
    }

    private static void collect(List<PluginDetailInfo> plugins, int source,
                                Map<String, PluginDetailInfo> latest, Map<String, Integer> sources) {
        for (PluginDetailInfo plugin : plugins) {
            PluginDetailInfo current = latest.get(plugin.getPluginName());
            // A later source replaces the candidate only when judgeLatestVersion picks it over the
            // current one.
            if (current == null || current.judgeLatestVersion(plugin) != current) {
                latest.put(plugin.getPluginName(), plugin);
                sources.put(plugin.getPluginName(), source);
            }
        }
    }
}
