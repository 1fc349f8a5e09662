package com.sdk.commplatform.entry;

/**
 * One price of a bundle.
 */
public class Price {

	/**
	 * This class has the same fields as com.elrotec.plugable.api.game.model.Price, under the same
	 * names.
	 */
	public boolean autoRenew;
	public int chargeMode;
	public String currency;
	public String price;
	public String priceObjId;
}
