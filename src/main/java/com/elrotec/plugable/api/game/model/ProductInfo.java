package com.elrotec.plugable.api.game.model;

/**
 * One product of a bundle.
 */
public class ProductInfo {

    public String cateId;
    public String checkSum;
    public String desc;
    /**
     * orignPrice and salePrice are both text, and nothing here compares or parses them.
     */
    public String orignPrice;
    public String picUrl;
    public String productName;
    public String salePrice;
    public String unit;
    public String payDesc;
    public String productId;
}
