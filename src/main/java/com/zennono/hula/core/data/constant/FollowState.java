/*
 * Follow relation codes: 0 means the profile is one's own, 1 following, 2 not following.
 */
package com.zennono.hula.core.data.constant;

public class FollowState {

    /**自己
     */
    public static final int SELF = 0;

    /**关注
     */
    public static final int FOLLOW = 1;

    /**未关注
     */
    public static final int NO_FOLLOW = 2;

}
