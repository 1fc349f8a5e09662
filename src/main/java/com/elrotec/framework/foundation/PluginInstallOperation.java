package com.elrotec.framework.foundation;

/**
 * <pre>
 * 基本功能：   插件安装描述类
 */
class PluginInstallOperation {
    /**
     * Install from the raw apk
     */
    static final int INSTALL_FROM_RAW = 0;

    /**
     * Install from the apk in assets.
     */
    static final int INSTALL_FROM_ASSETS = 1;

    /**
     * Install from the pending plugin files.
     */
    static final int INSTALL_FROM_PENDING = 2;

    /**
     * The operation type, true for update/uninstall, false for install,.
     */
    boolean needUninstall;

    /**
     * The origin plugin info need to uninstalled.
     */
    PluginDetailInfo origin;

    /**
     * The new plugin info attempting to install.
     */
    PluginDetailInfo latest;

    /**
     * The install source, one of the INSTALL_FROM_* constants.
     */
    int installSource = 2;

    /**
     * Checks if is from the raw apk.
     *
     * @return true, if is from the raw apk
     */
    boolean fromRaw() {
        // The default installSource of 2 equals INSTALL_FROM_PENDING, so a bare instance counts as
        // neither raw nor assets.
        return installSource == INSTALL_FROM_RAW;
    }

    /**
     * Checks if is from the apk in assets.
     *
     * @return true, if is from the apk in assets
     */
    boolean fromAssets() {
        return installSource == INSTALL_FROM_ASSETS;
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    String description() {
        StringBuilder builder = new StringBuilder();
        // "u" marks an update that uninstalls the origin first, "i" a fresh install.
        builder.append("[type:").append(needUninstall ? "u" : "i");
        // origin is null for fresh installs, so it prints "-"; latest has no such guard and must
        // be set.
        builder.append(", old:").append(origin == null ? "-" : origin.getRawName());
        builder.append(", new:").append(latest.getRawName());
        builder.append(", source:").append(installSource).append("]");
        return builder.toString();
    }

    /**
     * New install operation, means doing a fresh install.
     *
     * @param latest        the latest plugin info
     * @param installSource the install source
     * @return the plugin install description
     */
    static PluginInstallOperation newInstall(PluginDetailInfo latest, int installSource) {
        PluginInstallOperation description = new PluginInstallOperation();
        // origin stays null, which description relies on to print "-".
        description.needUninstall = false;
        description.latest = latest;
        description.installSource = installSource;
        return description;
    }

    /**
     * Update install operation, means uninstalling the origin before installing the latest.
     *
     * @param origin        the origin plugin info
     * @param latest        the latest plugin info
     * @param installSource the install source
     * @return the plugin install description
     */
    static PluginInstallOperation updateInstall(PluginDetailInfo origin, PluginDetailInfo latest, int installSource) {
        PluginInstallOperation description = new PluginInstallOperation();
        // Callers must pass a non-null origin here, since an update uninstalls it first.
        description.needUninstall = true;
        description.origin = origin;
        description.latest = latest;
        description.installSource = installSource;
        return description;
    }
}
