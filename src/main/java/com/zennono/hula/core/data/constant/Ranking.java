/*
 * Ranking codes in two groups. TYPE_ codes choose what is ranked (room, gifts sent, gifts
 * received), and SUBCLASS_ codes choose the period (monthly, weekly, daily, 24 or 168 hours). Both
 * groups start at 1, so a type and a subclass can share a value.
 */
package com.zennono.hula.core.data.constant;

public class Ranking {

    /**房间
     */
    public static final int TYPE_ROOM = 1;

    /**送礼
     */
    public static final int TYPE_SENT = 2;

    /**收礼
     */
    public static final int TYPE_RECEIVED = 3;

    /**月
     */
    public static final int SUBCLASS_MONTHLY = 1;

    /**周
     */
    public static final int SUBCLASS_WEEKLY = 2;

    /**日
     */
    public static final int SUBCLASS_DAILY = 3;

    /**24小时
     */
    public static final int SUBCLASS_HOURS_24 = 4;

    /**168小时
     */
    public static final int SUBCLASS_HOURS_168 = 5;

}
