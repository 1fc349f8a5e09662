package com.sdk.commplatform.entry;

/**
 * The result of an order that SearchPayResultInfo looks up.
 */
public class PayResultInfo {

	/**
	 * isSuccess defaults to false, so a result that was never filled in reads as not paid.
	 */
	public boolean isSuccess;
	public String orderSerial;
	public String goodsId;
	public String goodsName;
	public int goodsCount;
	public String payDescription;
}
