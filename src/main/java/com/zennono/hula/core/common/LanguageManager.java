/*
 * Resolves localized display text for the app's JSON configuration types, caching for each type
 * only the section for the current language. Lookups load lazily, preferring a downloaded file and
 * falling back to a bundled asset of the same name. The whole cache is dropped when the device
 * language changes. update walks the six config types in order, compares each local version with
 * the one from Config, and downloads newer files one after another. It reports finish once every
 * type is checked, or error on the first failed download.
 */
package com.zennono.hula.core.common;

import com.zennono.hula.core.App;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileDownloader;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.utils.AssetsUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 国际化语言管理
 * */
public class LanguageManager {

    /**
     * The order fixes the recursion index used by update and the CONFIG_* constants below. Each
     * entry is both a cache key and a file name without ".json".
     */
    private static final String[] LANGUAGE_CONFIG = new String[] {
            "game_config", //语音房游戏类型配置
            "quest_config", //语音房任务配置
            "item_config", //语音房道具配置
            "tag_config", //语音房标签配置
            "permission_config", //语音房权限配置,（房主，管理员，嘉宾，游客等）
            "themes_config", //语音房主题配置
    };

    /**
     * 游戏类型名称配置
     * */
    public static final String CONFIG_GAME = LANGUAGE_CONFIG[0];
    /**
     * 房间任务配置
     * */
    public static final String CONFIG_TASK = LANGUAGE_CONFIG[1];

    /**
     * 道具配置
     * */
    public static final String CONFIG_ITEM = LANGUAGE_CONFIG[2];

    /**
     * 标签配置
     * */
    public static final String CONFIG_TAG = LANGUAGE_CONFIG[3];

    /**
     * 权限配置
     * */
    public static final String CONFIG_PERMISSION = LANGUAGE_CONFIG[4];

    /**
     * 主题配置
     * */
    public static final String CONFIG_THEME = LANGUAGE_CONFIG[5];

    /**
     * Maps a config type to the JSON object for the language held in sLanguage. A type is absent
     * when its file has no section for that language.
     */
    private static Map<String, JSONObject> sLanguageMap = new HashMap<>();
    private static String sLanguage = null;

    /**
     * 获得配置值
     * @param configType - 对应配置文件类型
     * @param json - 配置值标识，根据key对应的Json
     * @param key - key值
     * */
    public static String optValue(String configType, String json, String key) {
        if (!StringUtils.isEmpty(json)) {
            //Json对象
            JSONObject object = JsonUtils.toJsonObj(json);
            if (object != null) {
                // optInt gives 0 for a missing or non-numeric value, so only positive ids are
                // looked up; otherwise the key itself is returned. For example, json {"name":12}
                // with key "name" returns the text stored under "12".
                int id = object.optInt(key);
                if (id > 0) {
                    return getValue(configType, String.valueOf(id));
                }
            }
        }

        return key;
    }

    /**
     * 获得配置值
     * @param configType - 对应配置文件类型
     * @param key - key值
     * @return 对应当前语言的文字
     * */
    public static String getValue(String configType, String key) {
        loadConfig(configType);

        if (sLanguageMap.containsKey(configType)) {
            JSONObject object = sLanguageMap.get(configType);
            if (object != null) {
                // optString yields an empty string when the id is missing from a loaded section.
                // The key itself is returned only when the type has no section at all.
                return object.optString(key);
            }
        }

        return key;
    }

    /**
     * 加载游戏国际化配置
     * @param type - 配置类型
     * */
    private static void loadConfig(String type) {
        String language = Language.getLanguage();
        // Clears every cached type when the language differs from the one last loaded, for example
        // after switching from en to ar, so no text from the old language survives.
        if(!StringUtils.equals(sLanguage, language)) {
            //语言已经不同
            sLanguageMap.clear();
        }
        if (!sLanguageMap.containsKey(type)) {
            loadConfig(type, language);
            // Set only after a load attempt. A type whose file lacks this language is never
            // cached, so it is read again from storage on every lookup.
            sLanguage = language;
        }
    }

    /**
     * 加载游戏国际化配置
     * @param type - 配置类型
     * @param language - 当前语言 cn, en, tw
     * */
    private static int loadConfig(String type, String language) {
        String name = type + ".json";
        String path = PathManager.getConfigPath(name);
        // A downloaded file, which download saves under the same type + ".json" file name, takes
        // priority over the asset.
        if (FileUtils.exists(path)) {
            String json = FileUtils.getText(path);
            return loadConfig(json, type, language);
        }
        //本地没有下载的配置时，使用Asset目录下的配置
        return loadConfig(AssetsUtils.getText(App.getContext(), name), type, language);
    }

    /**
     * 加载游戏国际化配置
     * @param json - 配置JSON
     * @param type - 配置类型
     * @param language - 当前语言 cn, en, tw
     * @return 配置版本号
     * */
    private static int loadConfig(String json, String type, String language) {
        if (!StringUtils.isEmpty(json)) {
            JSONObject object = JsonUtils.toJsonObj(json);
            if (object != null) {
                JSONObject languageObject = object.optJSONObject(language);
                if (languageObject != null) {
                    sLanguageMap.put(type, languageObject);
                }

                // The version is returned even when the language section is missing, so update can
                // still compare versions. Empty or unparseable text gives 0.
                return object.optInt("version");
            }
        }

        return 0;
    }

    /**
     * 下载所有的配置更新
     * */
    public static void update(ConfigListener listener) {
        // Cleared first so that each type is reloaded from storage as update checks it.
        sLanguageMap.clear();
        update(0, listener);
    }

    /**
     * 更新国际化配置
     * @param index - 对应国际化数组index，递归
     * */
    private static void update(int index, ConfigListener listener) {
        // Stops after the last type. onConfigFinish is called only when every type was either
        // current or downloaded.
        if (index >= LANGUAGE_CONFIG.length) {
            //递归结束
            if (listener != null) {
                listener.onConfigFinish();
            }

            return;
        }

        String languageType = LANGUAGE_CONFIG[index];
        // Loading here also refills the cache for this type and yields the local version to
        // compare.
        int version = loadConfig(languageType, Language.getLanguage());
        JSONObject object = Config.getJSONObject(languageType);
        // A type missing from Config, or whose remote version is not higher, counts as current.
        // For example, local 3 and remote 5 downloads, while local 5 and remote 5 skips.
        if (object != null && version < object.optInt("version")) {
            //大于本地版本则更新
            download(object.optString("config_url"), languageType, index, listener);
        } else {
            //本地版本还是新的
            update(index + 1, listener);
        }
    }

    /**
     * 下载游戏配置文件
     * @param url - 下载地址
     * @param filename - 存储文件名
     * @param index - 对应国际化数组index，递归
     * */
    private static void download(String url, final String filename, int index, ConfigListener listener) {
        String file = filename + ".json";//本地文件名
        String path = PathManager.getConfigDir();//本地路径
        FileDownloader downloader = new FileDownloader(Server.getFileShowUrl(), url, path, file);
        downloader.setListener(new SimpleFileLoaderListener(){
            @Override
            public void onSuccess(MFile mFile) {
                // Drops the section parsed from the old file so the next lookup reads the new one.
                sLanguageMap.remove(filename);
                // The next type is checked only after this download completes, so downloads run
                // one at a time.
                update(index + 1, listener);
            }

            @Override
            public void onFailed(int code) {
                // A failed download ends the chain: later types are not checked and onConfigFinish
                // is never called.
                if (listener != null) {
                    listener.onConfigError();
                }
            }
        });

        downloader.start();
    }
}
