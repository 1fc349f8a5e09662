/*
 * Reward currency codes: gold 1, diamond 2.
 */
package com.zennono.hula.core.data.constant;

public class Reward {

    /**金币
     */
    public static final int TYPE_GOLD = 1;

    /**钻石
     */
    public static final int TYPE_DIAMOND = 2;

}
