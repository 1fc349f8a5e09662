/*
 * Application status codes: -2 expired unhandled, -1 rejected, 0 none made, 1 pending, 2 passed.
 */
package com.zennono.hula.core.data.constant;

public class ApplyState {

    /**未申请
     */
    public static final int NO_APPLY = 0;

    /**过期未处理
     */
    public static final int OVERDUE = -2;

    /**拒绝
     */
    public static final int REJECT = -1;

    /**申请中
     */
    public static final int WAITING = 1;

    /**通过
     */
    public static final int PASS = 2;

}
