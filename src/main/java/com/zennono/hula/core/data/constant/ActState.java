/*
 * Defines one state code, 1, that marks an entry as usable.
 */
package com.zennono.hula.core.data.constant;

public class ActState {

    /**可用
     */
    public static final int USABLE = 1;

}
