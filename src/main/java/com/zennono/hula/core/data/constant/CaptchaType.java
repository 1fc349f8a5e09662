/*
 * Purpose codes for a captcha request: login 1, bind 2, register 3.
 */
package com.zennono.hula.core.data.constant;

public class CaptchaType {

    /**登录
     */
    public static final int LOGIN = 1;

    /**绑定
     */
    public static final int BIND = 2;

    /**注册
     */
    public static final int REGISTER = 3;

}
