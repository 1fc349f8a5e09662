package com.sdk.commplatform.entry;

import java.util.List;

/**
 * A page of the user's gifts; giftList is null when there are none.
 */
public class MyGiftList<T> {

	/**
	 * totalCount is kept apart from giftList, so it need not equal the list's size.
	 */
	public int totalCount;
	public List<T> giftList;
}
