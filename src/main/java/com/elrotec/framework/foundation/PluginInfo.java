package com.elrotec.framework.foundation;

import com.elrotec.framework.versionsafe.AvailableAfterVersion;

/**
 * <pre>
 * 基本功能：   插件信息类（轻量级信息）
 * 功能说明：   只包含插件名称、版本号以及快照信息。
 *            注意：
 *                1）name与version支持通配符"*"：
 *                   eg. PluginInfo.createWildcard("com.elrotec.my.plugin")，表示任意版本的插件
 *                   eg. PluginInfo.create("com.elrotec.my.plugin", "1.0")，表示特定版本的插件
 *                   eg. PluginInfo.createWildcard()，表示任意插件
 */
public class PluginInfo {
    /**
     * The wildcard.
     */
    private static final String wildcard = "*";
    /**
     * Snapshot
     */
    private boolean isSnapshot = false;
    /**
     * Snapshot version
     */
    private String snapshotVersion;
    /**
     * The plugin name, such as "com.elrotec.my.plugin".
     */
    public String name;
    /**
     * The plugin version, such as "1.0".
     */
    public String version;

    /**
     * Creates the PluginInfo instance.
     *
     * @param name    the plugin name
     * @param version the plugin version
     * @return the plugin info
     */
    @AvailableAfterVersion("0.9.1")
    public static PluginInfo create(String name, String version) {
        // Neither argument is checked, yet equals calls methods on both fields, so a null name or
        // version makes later comparisons throw.
        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.name = name;
        pluginInfo.version = version;
        return pluginInfo;
    }

    /**
     * A snapshot carries an extra version string that only strictEquals and toString look at.
     */
    @AvailableAfterVersion("0.9.2")
    public static PluginInfo createSnapshot(String name, String version, String snapshotVersion) {
        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.name = name;
        pluginInfo.version = version;
        pluginInfo.isSnapshot = true;
        pluginInfo.snapshotVersion = snapshotVersion;
        return pluginInfo;
    }

    /**
     * Creates the PluginInfo instance matching any version of the plugin.
     *
     * @param name the plugin name, such as "com.elrotec.my.plugin" or "*"
     * @return the plugin info
     */
    @AvailableAfterVersion("0.9.1")
    public static PluginInfo createWildcard(String name) {
        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.name = name;
        pluginInfo.version = PluginInfo.wildcard;
        return pluginInfo;
    }

    /**
     * Creates a wildcard which match for all plugins.
     *
     * @return the plugin info
     */
    @AvailableAfterVersion("0.9.1")
    public static PluginInfo createWildcard() {
        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.name = PluginInfo.wildcard;
        pluginInfo.version = PluginInfo.wildcard;
        return pluginInfo;
    }

    /**
     * Compare the plugin meta info  equals.
     * 当前对象或参数中存在的"*"为通配符，表示不校验该字段。
     *
     * @param otherPluginInfo the plugin detailInfo
     * @return true, if is equals to the plugin instance.
     */
    @AvailableAfterVersion("0.9.1")
    public boolean equals(PluginInfo otherPluginInfo) {
        // This overloads rather than overrides Object.equals, so collections and hash lookups do
        // not use this wildcard rule.
        if (otherPluginInfo == null) {
            return false;
        }

        // A "*" on either side matches anything, so the relation is symmetric but not transitive:
        // A matches "*" and "*" matches B without A matching B.
        boolean isEqualName = otherPluginInfo.name.equals(wildcard) || this.name.equals(wildcard) || this.name.equals(otherPluginInfo.name);
        boolean isEqualVersion = otherPluginInfo.version.equals(wildcard) || this.version.equals(wildcard) || this.version.equals(otherPluginInfo.version);

        return isEqualName && isEqualVersion;
    }

    /**
     * 在equals的基础上同时考虑snapshot：两者的snapshot标识必须一致；
     * 为snapshot时，版本号非通配符的情况下snapshot版本号也必须相同。
     *
     * @param otherPluginInfo 另外一个插件信息
     * @return 两个是否相等
     */
    @AvailableAfterVersion("0.9.2")
    public boolean strictEquals(PluginInfo otherPluginInfo) {
        if (otherPluginInfo == null) {
            return false;
        }
        if (otherPluginInfo.isSnapshot != this.isSnapshot) {
            return false;
        }
        // Both sides are non-snapshots here, so the plain wildcard match decides.
        if (!this.isSnapshot) {
            return this.equals(otherPluginInfo);
        }
        boolean isEqualName = otherPluginInfo.name.equals(wildcard) || this.name.equals(wildcard) || this.name.equals(otherPluginInfo.name);
        // && binds tighter than ||, so a "*" version on either side skips the snapshot version
        // check; otherwise both the version and the snapshot version must match.
        boolean isEqualVersion = otherPluginInfo.version.equals(wildcard) || this.version.equals(wildcard) || this.version.equals(otherPluginInfo.version) && this.snapshotVersion.equals(otherPluginInfo.snapshotVersion);
        return isEqualName && isEqualVersion;
    }

    /**
     * Checks if the plugin is a snapshot version.
     *
     * @return true, the plugin is snapshot version
     */
    @AvailableAfterVersion("0.9.2")
    public boolean isSnapshotVersion() {
        return isSnapshot;
    }

    /**
     * Gets the snapshot version.
     *
     * @return 快照版本号
     */
    @AvailableAfterVersion("0.9.2")
    public String getSnapshotVersion() {
        return snapshotVersion;
    }

    /**
     * The object's toString method.
     */
    @Override
    public String toString() {
        // Example: name "a", version "1.0", snapshot "3" prints {name: a, version: 1.0.3}.
        StringBuilder sb = new StringBuilder();
        sb.append("{name: ");
        sb.append(name);
        sb.append(", version: ");
        sb.append(version);
        sb.append(isSnapshot ? "." + snapshotVersion + "}" : "}");
        return sb.toString();
    }
}
