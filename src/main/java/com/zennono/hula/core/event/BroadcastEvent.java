/*
 * Gives ids 401, 402 and 403 to network, headset and Bluetooth state changes by adding 1 to 3 to
 * the base of 400.
 */
package com.zennono.hula.core.event;

/**
 *  广播相关
 *  范围: 400 ~ 499
 */
public class BroadcastEvent extends Event
{
    private static final int BASE = 400;

    /**
     *  网络状态改变
     */
    public static final int NETWORK_STATE_CHANGED = BASE + 1;

    /**
     *  耳机状态改变
     */
    public static final int HEADSET_STATE_CHANGED = BASE + 2;

    /**
     *  蓝牙状态改变
     */
    public static final int BLUETOOTH_STATE_CHANGED = BASE + 3;
}
