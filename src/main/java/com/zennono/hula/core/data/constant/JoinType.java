/*
 * Join route codes: QR code 1, group invite 2.
 */
package com.zennono.hula.core.data.constant;

public class JoinType {

    /**二维码
     */
    public static final int TYPE_QR_CODE = 1;

    /**群邀请
     */
    public static final int TYPE_GROUP_INVITE = 2;

}
