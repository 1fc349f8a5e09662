/*
 * Payment method codes numbered 1 to 6 in declaration order, from WECHAT_PAY to IN_TOUCH_PAY.
 */
package com.zennono.hula.core.data.constant;

public class PayType {

    public static final int WECHAT_PAY = 1;

    public static final int ALI_PAY = 2;

    public static final int APPLE_IAP = 3;

    public static final int GOOGLE_PAY = 4;

    public static final int HUA_WEI_PAY = 5;

    public static final int IN_TOUCH_PAY = 6;

}
