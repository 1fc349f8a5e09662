package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A store product: subclass 1 sells gold and 2 diamond, count is the amount received; lists are
 * shown in ascending sort order.
 */
public class ProductData {

    private int productId;
    private String productName;
    private int subclass;
    private int count;
    private String promotion;
    private int sort;

    /**
     * Missing keys read as 0 or an empty string. A subclass of 0 is neither gold nor diamond, and
     * products without a sort key all share 0 in the ordering.
     */
    public ProductData(JSONObject object) {
        if (object != null) {
            productId = object.optInt("productId");
            productName = object.optString("productName");
            subclass = object.optInt("subclass");
            count = object.optInt("count");
            promotion = object.optString("promotion");
            sort = object.optInt("sort");
        }
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getSubclass() {
        return subclass;
    }

    public int getCount() {
        return count;
    }

    public String getPromotion() {
        return promotion;
    }

    public int getSort() {
        return sort;
    }
}
