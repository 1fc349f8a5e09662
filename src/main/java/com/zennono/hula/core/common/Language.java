/*
 * Reads the device locale from app resources and reduces it to the short language codes the app
 * uses, then maps those codes to numeric ids for the server. Chinese is split by country, and
 * every other unlisted language falls back to English.
 */
package com.zennono.hula.core.common;

import android.os.Build;

import com.zennono.hula.core.App;
import com.zennono.hula.core.utils.StringUtils;

import java.util.Locale;

public class Language {
    public static final int CHINESE_SIMPLIFIED = 1;
    public static final int CHINESE_TRADITIONAL = 2;
    public static final int ENGLISH = 3;
    public static final int ARABIC = 4;
    public static final int INDONESIAN = 5;

    /**
     * 返回当前简体中文
     * @return true-为中文，flase-非中文
     * */
    public static boolean isChinese() {
        // True only for Chinese with country CN; a zh_TW locale yields "tw" and returns false.
        return StringUtils.equals(getLanguage(), "cn");
    }

    /**
     * 获得当前国家编码
     * */
    public static String getCountry() {
        Locale locale = getLocale();
        return locale.getCountry().toLowerCase();
    }

    /**
     * 获得当前语言
     * @return cn-简体中文，tw-繁体中文， en-英文， ar-阿拉伯文， in-印尼文
     * */
    public static String getLanguage() {
        Locale locale = getLocale();
        String language = locale.getLanguage();
        if (language != null) {
            switch (language) {
                case "zh":
                    // For Chinese the country decides the code: zh_CN gives "cn", zh_TW gives "tw"
                    // and zh_HK gives "hk", which getLanguageId maps to -1.
                    return locale.getCountry().toLowerCase();

                case "en":
                case "tw":
                case "ar":
                // Java's Locale reports Indonesian as "in".
                case "in":
                    break;
                default:
                    // Any other language, such as "fr", is reported as English.
                    language="en";
            }
        }


        return language;
    }

    /**
     * 获得当前语言ID，用于服务器识别
     * */
    public static int getLanguageId() {
        String lang = getLanguage();
        if(lang != null) {
            switch (lang) {
                case "cn":
                    return CHINESE_SIMPLIFIED;
                case "tw":
                    return CHINESE_TRADITIONAL;
                case "en":
                    return ENGLISH;

                case "ar":
                    return ARABIC;
                case "in":
                    return INDONESIAN;
                default:
                    return -1;
            }
        } else {
            // Reached only when getLanguage returns null, which happens only if the locale's
            // language is null.
            return 0;
        }
    }

    public static Locale getLocale() {
        // From API 24 on, the first entry of the locale list is the user's top preference; older
        // versions expose a single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return App.getAppResources().getConfiguration().getLocales().get(0);
        } else {
            return App.getAppResources().getConfiguration().locale;
        }
    }
}
