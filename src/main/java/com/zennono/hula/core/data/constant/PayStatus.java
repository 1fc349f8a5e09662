/*
 * Two status sets share this class. The RESULT_ codes give an outcome (1 success, -1 failed, -2
 * cancelled), while the rest track an order from creation 0 through checking, payment result,
 * errors, delivery and refunds up to 13. RESULT_FAILED and CREATE_PAYMENT_FAIL are both -1, and
 * RESULT_SUCCESS and CREATE_PAYMENT_SUCCESS are both 1, so compare values only within one set.
 */
package com.zennono.hula.core.data.constant;

public class PayStatus {

    public static final int RESULT_FAILED = -1;

    public static final int RESULT_CANCEL = -2;

    public static final int RESULT_SUCCESS = 1;

    public static final int CREATE_PAYMENT = 0;

    public static final int CREATE_PAYMENT_FAIL = -1;

    public static final int CREATE_PAYMENT_SUCCESS = 1;

    public static final int PAY_CHECKING = 2;

    public static final int PAY_SUCCESS = 3;

    public static final int PAY_FAILED = 4;

    public static final int PAY_CLOSE = 5;

    public static final int READ_TIMEOUT = 6;

    public static final int RECEIPT_INVALID = 7;

    public static final int ERROR_CODES = 8;

    public static final int ERROR_GOODS = 9;

    public static final int DELIVER_SUCCESS = 10;

    public static final int DELIVER_FAILED = 11;

    public static final int REFUND_PART = 12;

    public static final int REFUND_SUCCESS = 13;

}
