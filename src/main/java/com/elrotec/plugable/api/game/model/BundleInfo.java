package com.elrotec.plugable.api.game.model;

/**
 * A bundle of the game: its prices and products.
 */
public class BundleInfo {

    public String bundleId;
    public String bundleName;
    public String desc;
    /**
     * Both arrays are null until assigned; nothing checks them.
     */
    public Price[] price;
    public ProductInfo[] product;
}
