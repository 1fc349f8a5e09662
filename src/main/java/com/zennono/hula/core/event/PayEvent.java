/*
 * Holds one payment event id, 1601, for the payment callback.
 */
package com.zennono.hula.core.event;

/**
 *  支付相关
 *  范围: 1600 ~ 1699
 */
public class PayEvent extends Event
{
    private static final int BASE = 1600;

    /**
     *  支付回调
     */
    public static final int ON_PAYMENT_CALLBACK = BASE + 1;

}
