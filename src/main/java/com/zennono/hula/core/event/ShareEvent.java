/*
 * Holds one share event id, 1701, for the share response callback.
 */
package com.zennono.hula.core.event;

/**
 *  分享相关
 *  范围: 1700 ~ 1799
 */
public class ShareEvent extends Event
{
    private static final int BASE = 1700;

    /**
     *  分享回调
     */
    public static final int SHARE_RESPONSE = BASE + 1;

}
