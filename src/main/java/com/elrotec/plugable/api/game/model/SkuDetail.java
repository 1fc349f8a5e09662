package com.elrotec.plugable.api.game.model;

/**
 * A product of the store, as getSkuDetails lists it.
 */
public class SkuDetail {

    public String description;
    /**
     * price is text and price_amount is a long; nothing here keeps the two in step.
     */
    public String price;
    public long price_amount;
    public String price_currency_code;
    public String productId;
    public String title;
}
