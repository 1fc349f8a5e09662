/*
 * Verification method codes: mobile 1, auth code 5, token 6, account 7, Facebook 8, Google 9 and
 * Huawei 10. 0 marks an invalid type, and 2 to 4 are not assigned.
 */
package com.zennono.hula.core.data.constant;

public class AuthType {

    public static final int INVALID = 0;

    /**手机号验证
     */
    public static final int MOBILE = 1;

    /**验证码验证
     */
    public static final int AUTH_CODE = 5;

    /**Token验证
     */
    public static final int TOKEN = 6;

    /**账号验证
     */
    public static final int ACCOUNT = 7;

    /**Facebook验证
     */
    public static final int FACEBOOK = 8;

    /**Google验证
     */
    public static final int GOOGLE = 9;

    /**华为
     */
    public static final int HUA_WEI = 10;

}
