/*
 * Friendship codes ordered by progress: 0 not friends, 1 applied, 2 friends.
 */
package com.zennono.hula.core.data.constant;

public class Friend {

    /**非朋友关系
     */
    public static final int NOT_FRIENDS = 0;

    /**已申请
     */
    public static final int APPLIED = 1;

    /**是朋友关系
     */
    public static final int IS_FRIENDS = 2;

}
