/*
 * Holds app-wide fixed settings (feature flags, size and time limits, database name and version,
 * directory names, file prefixes and suffixes) and reads two kinds of runtime configuration: the
 * bundled app_config.json asset and the manifest meta-data. getConfig reads and parses the asset
 * once and keeps the result in a static field for later callers such as the server URL lookup.
 * getChannel and getPlatform read application meta-data through getMetaString and getAppInfo. Each
 * runtime method calls App.getContext(), so none of them can run before the application context
 * exists.
 */
package com.zennono.hula.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zennono.hula.core.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AppConfig {

    public static final boolean DEBUG = BuildConfig.DEBUG;

    public static final boolean RECORD_LOG = false;     //是否录制日志
    public static final boolean FAST_MODE = false;      //是否启用快速模式
    public static final boolean LOCATION = true;     //是否获取经纬度信息
    public static final boolean OFTEN_LIMIT = true;    //是否经常校验
    public static final boolean USE_THUMBNAIL = true;   //是否使用缩略图

    public static final String COORDINATE = "GCJ02";
    public static final int PICTURE_SELECT_MAX_COUNT = 9;
    public static final int SYNC_CONTACTS_MAX_COUNT = 50;
    public static final int GROUP_ICON_COUNT = 4;
    public static final int VIDEO_LIMIT_TIME = 30;  //30秒视频
    /**
     * In milliseconds: 5 * 60 * 1000 = 300000, five minutes. The product is computed in int and is
     * well within range before it widens to long. VIDEO_LIMIT_TIME above is in seconds instead.
     */
    public static final long VIDEO_LIMIT_DURATION = 5 * 60 * 1000;  //5分钟视频
    /**
     * 20 * 60 * 1000 = 1200000 ms, twenty minutes between location updates.
     */
    public static final long UPDATE_LOCATION_TIME = 20 * 60 * 1000;  //更新地理位置间隔时间
    public static final long UPDATE_PLAYER_TIME = 5 * 60 * 1000;

    /**
     * In bytes: 100 * 1024 * 1024 = 104857600 (100 MiB). The int product fits, so nothing
     * overflows before the long widening. The disk cache below is 5 MiB.
     */
    public static final long MEMORY_CACHE_SIZE = 100 * 1024 * 1024;
    public static final long HTTP_CACHE_SIZE = 100 * 1024 * 1024;
    public static final long DISK_CACHE_SIZE = 5 * 1024 * 1024;
    public static final long FILE_LIMIT_SIZE = 100 * 1024 * 1024;
    public static final long IMAGE_LIMIT_SIZE = 10 * 1024 * 1024;
    public static final long VIDEO_LIMIT_SIZE = 25 * 1024 * 1024;

    public static final int APP_DB_VERSION = 17;
    public static final String APP_DB_NAME = "hula_app.db";

    public static final int APP_VERSION = 36;

    public static final String APP_PATH_ROOT = "zennono";
    public static final String APP_ROOT_DIR = "hula";

    public static final String APP_DOC_DIR = "docs";
    public static final String APP_FILE_DIR = "file";
    public static final String APP_FILE_GAMES_DIR = "games";
    public static final String APP_FILE_TEMP_DIR = "temp";
    public static final String APP_FILE_IM_DIR = "im";
    public static final String APP_FILE_DOWNLOAD_DIR = "download";
    public static final String APP_FILE_CAMERA_DIR = "camera";
    public static final String APP_FILE_SETTING_DIR = "setting";
    public static final String APP_FILE_LOCAL_DIR = "local";
    public static final String APP_FILE_CONFIG_DIR = "configs";
    public static final String APP_FILE_LOG_DIR = "logs";

    public static final String APP_RESOURCE_DIR = "resources";
    public static final String APP_APK_DIR = "apks";
    public static final String APP_ZIP_DIR = "zips";
    public static final String APP_PLUGIN_DIR = "plugins";
    public static final String APP_BACKGROUND_DIR = "background";
    public static final String APP_IMAGE_DIR = "images";
    public static final String APP_AUDIO_DIR = "audios";
    public static final String APP_VIDEO_DIR = "videos";

    public static final String APP_CACHE_HTTP_DIR = "http";
    public static final String APP_CACHE_DISK_DIR = "disk";

    public static final String IMAGE_FILE_PREFIX = "hula_image_";
    public static final String AUDIO_FILE_PREFIX = "hula_audio_";
    public static final String VIDEO_FILE_PREFIX = "hula_video_";
    public static final String CAMERA_FILE_PREFIX = "hula_camera_";
    public static final String OTHER_FILE_PREFIX = "hula_file_";


    public static final String AMR_FILE_SUFFIX = ".amr";
    public static final String JPG_FILE_SUFFIX = ".jpg";
    public static final String PNG_FILE_SUFFIX = ".png";
    public static final String MP4_FILE_SUFFIX = ".mp4";
    public static final String LOG_FILE_SUFFIX = ".log";

    public static final String CAPTCHA_ADDRESS = "1060000000000";

    private static final String FILE_PREFIX = "hula_";

    /**
     * Parsed asset contents. It stays null until getConfig gets a non-null parse result.
     */
    private static JSONObject sAppConfig;

    public static JSONObject getConfig() {
        // The asset is read only while the cached object is null, so a null parse result makes the
        // next call read the file again.
        if (sAppConfig == null) {
            StringBuilder json = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(App.getContext().getAssets().open("app_config.json")));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without their line breaks. JSON needs no breaks between
                    // tokens and cannot hold raw newlines inside strings.
                    json.append(line);
                }
            } catch (IOException e) {
                // A read failure is only logged. Whatever text came in before it, possibly none,
                // still goes to the parser below.
                e.printStackTrace();
            } finally {
                // The reader is null when opening the asset itself threw, and then there is
                // nothing to close.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // How empty or malformed text is handled depends on JsonUtils.toJsonObj. Server checks
            // the result for null.
            sAppConfig = JsonUtils.toJsonObj(json.toString());
        }

        return sAppConfig;
    }

    public static String getChannel() {
        return getMetaString("com.zennono.hula.channel", "zennono");
    }

    public static String getPlatform() {
        return getMetaString("com.zennono.hula.platform", "android");
    }

    /**
     * The default applies only when the meta-data bundle exists but lacks the key. When the
     * application info or its bundle is missing, an empty string comes back instead.
     */
    private static String getMetaString(String name, String defaultVal) {
        String value = "";
        ApplicationInfo appInfo = getAppInfo();
        if (appInfo != null && appInfo.metaData != null) {
            value = appInfo.metaData.getString(name, defaultVal);
        }

        return value;
    }

    /**
     * Looks up this app's own package with GET_META_DATA, without which metaData is not filled in.
     * Returns null if the lookup throws.
     */
    private static ApplicationInfo getAppInfo() {
        PackageManager pckMan = App.getContext().getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pckMan.getApplicationInfo(
                    App.getContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appInfo;
    }

}
