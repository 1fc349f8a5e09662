/*
 * Product subclass codes gold 1 and diamond 2, the same numbers as Reward's types.
 */
package com.zennono.hula.core.data.constant;

public class ProductSubclass {

    /**金币
     */
    public static final int GOLD = 1;

    /**钻石
     */
    public static final int DIAMOND = 2;

}
