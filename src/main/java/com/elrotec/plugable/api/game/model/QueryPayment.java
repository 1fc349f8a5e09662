package com.elrotec.plugable.api.game.model;

/**
 * The order whose payment state queryPayment asks for.
 */
public class QueryPayment {

    /**
     * Both fields start as null, and the setters take any value, null included, without a check.
     */
    private String thirdAppId;
    private String tradeNo;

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
}
