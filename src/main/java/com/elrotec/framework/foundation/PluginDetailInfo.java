package com.elrotec.framework.foundation;

import com.elrotec.framework.utils.StringUtil;

/**
 * This is a parsed plugin file name. Two files with the same pluginName are versions of one
 * plugin.
 */
class PluginDetailInfo {
    private static final String PLUGIN_APK_NAME_SEPARATOR = "_";

    // Plugin name format: pluginName_majorVersion'x'minorVersion'x'revisionVersion('x's'x'date'x'timestamp)
    // For examples: odin_plugin_push_1x3x4, odin_plugin_push_1x3x4xsx20150501x101010
    private static final int SNAPSHOT_DATE_LENGTH = 8;

    private static final int SNAPSHOT_TIMESTAMP_LENGTH = 6;

    private static final String SNAPSHOT_VERSION_TAG = "s";

    private static final int RELEASE_VERSION_SEGMENT_COUNT = 3;

    private static final int SNAPSHOT_VERSION_SEGMENT_COUNT = 6;

    private static final int SNAPSHOT_VERSION_TAG_POS = 3;

    private static final int SNAPSHOT_VERSION_DATE_POS = 4;

    private static final int SNAPSHOT_VERSION_TIMESTAMP_POS = 5;

    /**
     * Release builds use the maximum 8- and 6-digit values, so a release sorts after any snapshot
     * of the same major.minor.revision.
     */
    private static final int SNAPSHOT_DATE_RELEASE_VALUE = 99999999;

    private static final int SNAPSHOT_TIMESTAMP_RELEASE_VALUE = 999999;

    private String rawName; // For examples: odin_plugin_push_1x3x4 or odin_plugin_push_1x3x4xsx20150501x101010

    private String pluginName; // For examples: odin_plugin_push

    private String fullName; // For examples: odin_plugin_push_1x3x4xsx20150501x101010.apk

    private int majorVersion;

    private int minorVersion;

    private int revisionVersion;

    private boolean snapshotVersion;

    private int snapshotDate; // value: 20150501 => 2015, May 1th.

    private int snapshotTimestamp; // value: 101010 => 10:10:10

    /**
     * Get the plugin info. For examples:
     * 1. Release plugin : odin_plugin_push_1x3x4, apk file: odin_plugin_push_1x3x4.apk
     * 2. Snapshot plugin : odin_plugin_push_1x3x4xsx20150501x101010, apk file: odin_plugin_push_1x3x4xsx20150501x101010.apk
     * @param name Plugin file name or plugin pristine name.
     *             Plugin file name: odin_plugin_push_1x3x4.apk or odin_plugin_push_1x3x4xsx20150501x101010.apk
     *             Plugin pristine name: odin_plugin_push_1x3x4 or odin_plugin_push_1x3x4xsx20150501x101010
     * @param isPluginApkFile Indicate if the parameter #name is plugin file name
     *                        true => odin_plugin_push_1x3x4.apk or odin_plugin_push_1x3x4xsx20150501x101010.apk
     *                        false => odin_plugin_push_1x3x4 or odin_plugin_push_1x3x4xsx20150501x101010
     * @return The plugin info or null
     */
    static PluginDetailInfo fetch(String name, boolean isPluginApkFile) {
        // This assumes name is not null.
        if (!name.startsWith("odin_plugin_")) {
            return null;
        }
        if (isPluginApkFile && !name.endsWith(".apk")) {
            return null;
        }
        String fullName = null;
        String rawName = null;
        if (isPluginApkFile) {
            fullName = name; //full name
            // replace removes every ".apk" in the name, not only the trailing one.
            rawName = name.replace(".apk", "");
        } else {
            fullName = name + ".apk";
            rawName = name;
        }
        // The version is everything after the last underscore, so plugin names may themselves
        // contain underscores. For example, "odin_plugin_push_1x3x4" gives "odin_plugin_push" and
        // "1x3x4".
        int pos = rawName.lastIndexOf(PLUGIN_APK_NAME_SEPARATOR);
        if (pos == -1) {
            return null;
        }
        String pluginName = rawName.substring(0, pos);
        String[] versionString = rawName.substring(pos + 1).split("x");
        int snapshotDate = SNAPSHOT_DATE_RELEASE_VALUE;
        int snapshotTimestamp = SNAPSHOT_TIMESTAMP_RELEASE_VALUE;
        boolean snapshotVersion = false;
        // The snapshot form is exactly 6 segments, with "s" at index 3 and lengths 8 and 6 for
        // date and time. Any other count than 3 is rejected.
        if (versionString.length == SNAPSHOT_VERSION_SEGMENT_COUNT
                && versionString[SNAPSHOT_VERSION_TAG_POS].equals(SNAPSHOT_VERSION_TAG)
                && versionString[SNAPSHOT_VERSION_DATE_POS].length() == SNAPSHOT_DATE_LENGTH
                && versionString[SNAPSHOT_VERSION_TIMESTAMP_POS].length() == SNAPSHOT_TIMESTAMP_LENGTH
                && StringUtil.isNumber(versionString[SNAPSHOT_VERSION_DATE_POS])
                && StringUtil.isNumber(versionString[SNAPSHOT_VERSION_TIMESTAMP_POS])) {
            // Date and time are checked as numbers in the condition above, before parsing.
            snapshotDate = Integer.valueOf(versionString[SNAPSHOT_VERSION_DATE_POS]);
            snapshotTimestamp = Integer.valueOf(versionString[SNAPSHOT_VERSION_TIMESTAMP_POS]);
            snapshotVersion = true;
        } else if (versionString.length != RELEASE_VERSION_SEGMENT_COUNT) {
            return null;
        }

        //  Format validation
        for (int i = 0; i < versionString.length; i++) {
            // "s" is accepted only at index 3. For example, "1xsx4" has 3 segments and is
            // rejected here.
            if (!StringUtil.isNumber(versionString[i])
                    && !(i == SNAPSHOT_VERSION_TAG_POS && versionString[i].equals(SNAPSHOT_VERSION_TAG))) {
                return null;
            }
        }
        PluginDetailInfo detailInfo = new PluginDetailInfo();
        detailInfo.fullName = fullName;
        detailInfo.rawName = rawName;
        detailInfo.pluginName = pluginName;
        detailInfo.majorVersion = Integer.valueOf(versionString[0]);
        detailInfo.minorVersion = Integer.valueOf(versionString[1]);
        detailInfo.revisionVersion = Integer.valueOf(versionString[2]);
        detailInfo.snapshotVersion = snapshotVersion;
        detailInfo.snapshotDate = snapshotDate;
        detailInfo.snapshotTimestamp = snapshotTimestamp;
        return detailInfo;
    }

    /**
     * Get the plugin name with its version. For examples:
     * odin_plugin_push_1x3x4
     */
    public String getRawName() {
        return rawName;
    }

    /**
     * Get the plugin name. For examples:
     * odin_plugin_push
     */
    public String getPluginName() {
        return pluginName;
    }

    /**
     * Get the full name of plugin apk, For examples:
     * odin_plugin_push_1x3x4.apk, odin_plugin_push_1x3x4xsx20150501x101010.apk
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * If the plugin is a snapshot version
     */
    public boolean isSnapshotVersion() {
        return snapshotVersion;
    }

    /**
     * Returns whichever of the two is newer, comparing major, then minor, then revision, then
     * snapshot date and time. On a full tie it returns this. Callers compare the result by
     * identity.
     */
    PluginDetailInfo judgeLatestVersion(PluginDetailInfo other) {
        if (majorVersion > other.majorVersion) {
            return this;
        } else if (majorVersion < other.majorVersion) {
            return other;
        }
        // Major version equals
        if (minorVersion > other.minorVersion) {
            return this;
        } else if (minorVersion < other.minorVersion) {
            return other;
        }
        // Minor version equals
        if (revisionVersion > other.revisionVersion) {
            return this;
        } else if (revisionVersion < other.revisionVersion) {
            return other;
        }
        // Revision version equals
        if (!snapshotVersion && !other.snapshotVersion) {
            return this;
        }
        if (snapshotDate > other.snapshotDate) {
            return this;
        } else if (snapshotDate < other.snapshotDate) {
            return other;
        }
        if (snapshotTimestamp > other.snapshotTimestamp) {
            return this;
        } else if (snapshotTimestamp < other.snapshotTimestamp) {
            return other;
        }
        return this;
    }

    PluginInfo toInfo() {
        String version = majorVersion + "." + minorVersion + "." + revisionVersion;
        if (!snapshotVersion) {
            return PluginInfo.create(pluginName, version);
        } else {
            // Leading zeros are lost. For example, timestamp "090000" prints as 90000.
            String snapshotVersion =  snapshotDate + "." + snapshotTimestamp;
            return PluginInfo.createSnapshot(pluginName, version, snapshotVersion);
        }
    }
}
