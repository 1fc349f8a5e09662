/*
 * Type codes for invite-friend, free-diamond, sign-in bonus and daily rewards; 3 is not assigned.
 */
package com.zennono.hula.core.data.constant;

public class ActType {

    /**邀请好友
     */
    public static final int INVITE_FRIEND = 1;

    /**免费钻石
     */
    public static final int FREE_DIAMOND = 2;

    /**
     * 签到红包
     */
    public static final int SIGN_BONUS = 4;

    /**
     * 日常奖励
     */
    public static final int DAILY_REWARDS = 5;

}
