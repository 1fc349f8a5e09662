/*
 * Alert modes stored as strings rather than ints: none, vibrate, sound or both, and each value
 * equals its constant's name.
 */
package com.zennono.hula.core.data.constant;

public class NotifyType {

    /**没有
     */
    public static final String NONE = "NONE";

    /**振动
     */
    public static final String VIBRATE = "VIBRATE";

    /**声音
     */
    public static final String SOUND = "SOUND";

    /**声音和振动
     */
    public static final String BOTH = "BOTH";

}
