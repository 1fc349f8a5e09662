package com.elrotec.plugable.api.game.model;

/**
 * What UniPayExt answers for a paid order.
 */
public class PayResult {

    /**
     * The three charge amounts are separate strings: charged, excluding VAT and including VAT.
     * Nothing here checks that they agree.
     */
    private String chargeAmount;
    private String chargeAmountExclVAT;
    private String chargeAmountIncVAT;
    private String consumeStreamId;
    private String country;
    private String currency;
    /**
     * isTest is an int, not a boolean, and is 0 until set.
     */
    private int isTest;
    private String note;
    private String payChannel;
    private String share;
    /**
     * tradeStatus is an int that is 0 until set; nothing here names its values.
     */
    private int tradeStatus;
    /**
     * The same name as in PaymentState, which repeats these fields.
     */
    private String uin;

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
