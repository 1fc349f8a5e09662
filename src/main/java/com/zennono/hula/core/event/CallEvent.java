/*
 * Holds the call event ids, each an offset from the base of 600. Offsets 1 to 19 run in
 * declaration order and cover placing a call, inviting, refusing, cancelling, stopping and
 * joining, plus updates of members, time, network and volume during a call. After those come
 * offsets 25, 24, 26, 27 and 28, so CALL_EVENT_FINISH is 625 while CALL_EVENT_RECEIVED, declared
 * after it, is 624.
 */
package com.zennono.hula.core.event;

/**
 *  音视频通话事件
 *  范围: 600 ~ 699
 */
public class CallEvent extends Event
{
    /**
     * Every id in the class is this base plus a fixed offset, so ids stay distinct only while no
     * two constants share an offset; the free offsets are 20 to 23 and 29 upward, up to 99 to stay
     * inside 600 to 699.
     */
    private static final int BASE = 600;

    /**
     *  对方无响应
     */
    public static final int CALL_NO_ANSWER = BASE + 1;

    /**
     *  不是好友
     */
    public static final int CALL_NOT_FRIENDS = BASE + 2;

    /**
     *  不在对方通讯录里
     */
    public static final int CALL_NOT_CONTACTS = BASE + 3;

    /**
     *  创建失败
     */
    public static final int CALL_START_FAILED = BASE + 4;

    /**
     *  开始邀请
     */
    public static final int CALL_START_INVITING = BASE + 5;

    /**
     *  开始通话
     */
    public static final int CALL_START_CALLING = BASE + 6;

    /**
     *  被呼叫方正在等待确认接听
     */
    public static final int CALL_SELF_WAITING = BASE + 7;

    /**
     *  被呼叫方拒绝接听通话
     */
    public static final int CALL_SELF_REFUSED = BASE + 8;

    /**
     *  呼叫方拒绝接听通话
     */
    public static final int CALL_USER_REFUSED = BASE + 9;

    /**
     *  呼叫方取消通话
     */
    public static final int CALL_USER_CANCELED = BASE + 10;

    /**
     *  本人正常结束通话
     */
    public static final int CALL_USER_STOP = BASE + 11;

    /**
     *  系统结束通话
     */
    public static final int CALL_SELF_STOP = BASE + 12;

    /**
     *  接听失败
     */
    public static final int CALL_JOIN_FAILED = BASE + 13;

    /**
     *  加入通话
     */
    public static final int CALL_JOIN_ROOM = BASE + 14;

    /**
     *  结束邀请
     */
    public static final int CALL_STOP_INVITING = BASE + 15;

    /**
     *  更新成员列表
     */
    public static final int CALL_UPDATE_MEMBER = BASE + 16;

    /**
     *  更新通话时间
     */
    public static final int CALL_UPDATE_TIME = BASE + 17;

    /**
     *  更新网络
     */
    public static final int CALL_UPDATE_NETWORK = BASE + 18;

    /**
     *  更新音量
     */
    public static final int CALL_UPDATE_VOLUME = BASE + 19;

    /**
     *  通话结束
     */
    public static final int CALL_EVENT_FINISH = BASE + 25;

    /**
     *  呼叫时，对方离开
     */
    public static final int CALL_EVENT_RECEIVED = BASE + 24;

    /**
     *  群通话人数已满
     */
    public static final int CALL_EVENT_USER_FULL = BASE + 26;

    /**
     *  群通话切换成语音
     */
    public static final int CALL_SWITCH_AUDIO = BASE + 27;

    /**
     *  远端用户人数为空
     */
    public static final int CALL_USER_EMPTY = BASE + 28;

}
