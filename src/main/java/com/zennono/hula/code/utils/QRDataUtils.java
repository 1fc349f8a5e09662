/*
 * Builds and parses the query-like text that goes into codes. synthesize joins a prefix and
 * alternating keys and values, so ("a", "t", 2, "g", "x") gives "a?t=2&g=x"; an odd trailing key
 * is appended with no "=". It reuses one static builder, clearing it first. decipher reverses
 * this: text before the first "?" goes under "url", and each "key=value" pair is split at its
 * first "=". Pairs without a key are skipped, a repeated key keeps its last value, and text with
 * no "?" becomes only the url.
 */
package com.zennono.hula.code.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码解析工具类.
 */
public class QRDataUtils {

    private static StringBuilder sBuilder = new StringBuilder();

    public static String synthesize(String plat, Object... datas) {
        sBuilder.delete(0, sBuilder.length());
        sBuilder.append(plat);
        sBuilder.append("?");
        if (datas != null && datas.length > 0) {
            int length = datas.length;
            for (int i = 0; i < length; i++) {
                if (i % 2 == 0) {
                    // 这里处理KEY
                    sBuilder.append(datas[i]);
                } else {
                    // 这里处理VALUE
                    sBuilder.append("=");
                    sBuilder.append(datas[i]);
                    if (i != length - 1) {
                        sBuilder.append("&");
                    }
                }
            }
        }

        return sBuilder.toString();
    }

    public static Map<String, String> decipher(String code) {
        Map<String, String> map = new HashMap<>();

        map.clear();
        int pos = code.indexOf("?");
        if (pos >= 0) {
            map.put("url", code.substring(0, pos));

            code = code.substring(pos + 1);

            String[] datas = code.split("&");
            for (String str : datas) {
                pos = str.indexOf("=");
                if (pos > 0) {
                    String key = str.substring(0, pos);
                    String value = str.substring(pos + 1);
                    map.put(key, value);
                }
            }
        } else {
            map.put("url", code);
        }

        return map;
    }
}
