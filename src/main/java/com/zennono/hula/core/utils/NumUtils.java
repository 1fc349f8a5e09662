/*
 * Formats numbers for display: counts of five or more characters are shortened to thousands ("K")
 * or millions ("M") with one decimal place, and the decimal part is always cut toward negative
 * infinity rather than rounded.
 */
package com.zennono.hula.core.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumUtils {
    public static String getNumber(int num) {
        String numString = String.valueOf(num);
        String result;
        // The length of the decimal string picks the unit. For example, 9999 stays "9999", 12345
        // becomes "12.3K" and 1234567 becomes "1.2M".
        if (numString.length() < 5) {
            result = numString;
        } else if (numString.length()<7) {
            result = formatDecimal(1, num / (double) 1000) + "K";
        } else {
            result = formatDecimal(1, num / (double) 1000000) + "M";
        }
        return result;
    }

    /**
     * 格式化十进制
     * @param keep 保留的小数位
     * @param value 格式化的值
     *  @return 返回格式化后的结果
     * */
    public static String formatDecimal(int keep, double value) {
        // The default DecimalFormat follows the device locale, so the decimal separator can be a
        // comma. Trailing zeros are dropped, so 12.0 prints as "12".
        DecimalFormat df = new DecimalFormat();
        //设置保留位数
        df.setMaximumFractionDigits(keep);
        //设置分组
        df.setGroupingSize(0);
        //设置向下取整
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(value);
    }

}
