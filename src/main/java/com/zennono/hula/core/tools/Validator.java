/*
 * Static regular-expression checks on user input. Each method compiles its pattern on every call,
 * and the matches methods test the whole string. A null argument throws, because Pattern.matcher
 * and String.matches need a non-null input.
 */
package com.zennono.hula.core.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

    /**
     * 验证密码
     *
     * @param password 密码
     * @return 验证成功返回true，验证失败返回false
     */
    public static boolean isPassword(String password) {
        // Accepts 6 to 18 ASCII letters or digits; the lookaheads reject all-letter and all-digit
        // strings, so "abc123" passes while "abcdef" and "123456" fail.
        String check = "^(?![a-zA-Z]+$)(?![0-9]+$)[0-9A-Za-z]{6,18}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(password);
        return matcher.matches();
    }
    public static boolean isCaptcha(String captcha) {
        // Exactly six digits with a non-zero first digit: "123456" passes, "012345" fails.
        String check = "^[1-9]\\d{5}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(captcha);
        return matcher.matches();
    }
    public static boolean isMobile(String text) {
        // One or more digits of any length, with no length or prefix check.
        String check = "^\\d+$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(text);
        return matcher.matches();
    }
    public static boolean isInviteCode(String text) {
        // Exactly seven digits with a non-zero first digit.
        String check = "^[1-9]\\d{6}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(text);
        return matcher.matches();
    }
    public static String getCaptcha(String text){
        // find returns the first six-digit run anywhere in the text, with no boundary check: "code
        // 482913." gives "482913", and "1234567" gives "123456". Returns "" when there is no
        // match.
        String regex = "[1-9]\\d{5}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        if(matcher.find()){
            return matcher.group();
        }
        return "";
    }
    /**
     * 验证文本是否为字母
     */
    public static boolean isLetter(String str) {
        // The * quantifier lets an empty string pass, and String.matches requires the whole string
        // to match.
        String regex = "^[a-zA-Z]*";
        return str.matches(regex);
    }
}
