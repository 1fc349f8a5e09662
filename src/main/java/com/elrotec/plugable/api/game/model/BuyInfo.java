package com.elrotec.plugable.api.game.model;

/**
 * A product to buy through UniPay or UniPayAsyn.
 */
public class BuyInfo {

    private String serial;
    private String productId;
    private String productName;
    /**
     * Prices are held as strings; nothing here checks their format, so parse them before doing
     * arithmetic.
     */
    private String productPrice;
    /**
     * The misspelling "Orginal" is in the accessor names too, so callers use it as written.
     */
    private String productOrginalPrice;
    /**
     * 0 until set; nothing here bounds it.
     */
    private int count;
    private String payDescription;
    private String description;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductOrginalPrice() {
        return productOrginalPrice;
    }

    public void setProductOrginalPrice(String productOrginalPrice) {
        this.productOrginalPrice = productOrginalPrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPayDescription() {
        return payDescription;
    }

    public void setPayDescription(String payDescription) {
        this.payDescription = payDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
