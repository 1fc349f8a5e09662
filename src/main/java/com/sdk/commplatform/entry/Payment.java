package com.sdk.commplatform.entry;

/**
 * An order to pay, as the game's side of UniPayExt takes it.
 */
public class Payment {

	/**
	 * amount is text, and no setter checks that it is a number or that it fits currency.
	 */
	private String amount;
	private String currency;
	private String desc;
	private String note;
	/**
	 * notifyURL is stored as given, and nothing here checks that it is a URL.
	 */
	private String notifyURL;
	private String productId;
	private String subject;
	private String thirdAppId;
	private String thirdAppName;
	private String thirdAppPkgname;
	private String tradeNo;

	/**
	 * Every field starts as null, and every setter takes null without a check.
	 */
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNotifyURL() {
		return notifyURL;
	}

	public void setNotifyURL(String notifyURL) {
		this.notifyURL = notifyURL;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getThirdAppId() {
		return thirdAppId;
	}

	public void setThirdAppId(String thirdAppId) {
		this.thirdAppId = thirdAppId;
	}

	public String getThirdAppName() {
		return thirdAppName;
	}

	public void setThirdAppName(String thirdAppName) {
		this.thirdAppName = thirdAppName;
	}

	public String getThirdAppPkgname() {
		return thirdAppPkgname;
	}

	public void setThirdAppPkgname(String thirdAppPkgname) {
		this.thirdAppPkgname = thirdAppPkgname;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
}
