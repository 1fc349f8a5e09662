package com.sdk.commplatform.entry;

/**
 * What queryPayment answers: the order and its payment.
 */
public class PaymentState {

	/**
	 * amount and the three charge amounts are separate text fields, and nothing here checks that
	 * they agree.
	 */
	private String amount;
	private String chargeAmount;
	private String chargeAmountExclVAT;
	private String chargeAmountIncVAT;
	private String consumeStreamId;
	private String country;
	private String currency;
	private String desc;
	private String goodsID;
	/**
	 * isTest and tradeStatus start at 0, so a field left unset cannot be told apart from one set
	 * to 0.
	 */
	private int isTest;
	private String note;
	private String payChannel;
	private String share;
	private String subject;
	private String thirdAppId;
	private String tradeNo;
	private int tradeStatus;
	private String uin;

	/**
	 * Each getter returns the field as stored; no value is derived from another.
	 */
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getChargeAmount() {
		return chargeAmount;
	}

	public void setChargeAmount(String chargeAmount) {
		this.chargeAmount = chargeAmount;
	}

	public String getChargeAmountExclVAT() {
		return chargeAmountExclVAT;
	}

	public void setChargeAmountExclVAT(String chargeAmountExclVAT) {
		this.chargeAmountExclVAT = chargeAmountExclVAT;
	}

	public String getChargeAmountIncVAT() {
		return chargeAmountIncVAT;
	}

	public void setChargeAmountIncVAT(String chargeAmountIncVAT) {
		this.chargeAmountIncVAT = chargeAmountIncVAT;
	}

	public String getConsumeStreamId() {
		return consumeStreamId;
	}

	public void setConsumeStreamId(String consumeStreamId) {
		this.consumeStreamId = consumeStreamId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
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

	public String getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}

	public int getIsTest() {
		return isTest;
	}

	public void setIsTest(int isTest) {
		this.isTest = isTest;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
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

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public int getTradeStatus() {
		return tradeStatus;
	}

	public void setTradeStatus(int tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}
}
