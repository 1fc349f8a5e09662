package com.sdk.commplatform.entry;

/**
 * A gift the user holds.
 */
public class MyGiftInfo {

	public String briefDesc;
	public String detailDesc;
	public long expireTime;
	public String giftId;
	public String giftName;
	/**
	 * percent is a plain int, and nothing here keeps it within 0 to 100.
	 */
	public int percent;
	public String propertyId;
	public int type;
	public long validTime;
}
