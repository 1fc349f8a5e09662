/*
 * Turns text into uppercase initials or per-character pinyin for sorting or indexing. ASCII
 * letters are uppercased, Chinese characters are converted by the pinyinhelper library's Pinyin
 * class, and other characters become null or "#".
 */
package com.zennono.hula.core.utils;

import com.github.promeg.pinyinhelper.Pinyin;

public class PinyinUtils {

    /**
     * 获取首字母，字母转大写，汉字取拼音首字母，其他字符返回null
     */
    public static String getFirstLetter(String source) {
        String result = source;
        // An input that StringUtils reports as empty is returned exactly as given.
        if (StringUtils.isEmpty(source)) {
            return result;
        }
        char firChar = source.charAt(0);
        if (isLetter(firChar)) {
            result = String.valueOf(firChar).toUpperCase();
        } else if (Pinyin.isChinese(firChar)) {
            result = Pinyin.toPinyin(firChar);
            // Keeps only the first character of the pinyin syllable; "abc" yields "A".
            if (!StringUtils.isEmpty(result)) {
                result = String.valueOf(result.charAt(0));
            }
        } else {
            result = null;
        }
        return result;
    }

    public static String[] getPinYin(String source) {
        String[] result = null;
        if (source != null) {
            int length = source.length();
            // The array has one entry per char, so a two-char input such as "a1" gives {"A", "#"}.
            result = new String[source.length()];
            for (int i = 0; i < length; ++i) {
                char curChar = source.charAt(i);
                if (isLetter(curChar)) {
                    result[i] = String.valueOf(curChar).toUpperCase();
                } else if (Pinyin.isChinese(curChar)) {
                    result[i] = Pinyin.toPinyin(curChar);
                } else {
                    result[i] = "#";
                }
            }
        }
        return result;
    }

    private static boolean isLetter(char ch) {
        // Only ASCII letters match, so accented letters fall through to the Chinese check and then
        // to the fallback branch.
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }
}
