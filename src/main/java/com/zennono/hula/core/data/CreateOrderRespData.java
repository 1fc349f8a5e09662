/*
 * Decodes an order-creation response from three places in the params JSON: the top-level
 * notify_url, a nested "result" object with order numbers and poid, and an "extend" value holding
 * its own JSON text. Parts that are missing leave their fields unset.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class CreateOrderRespData extends BaseRespData {


    private String payOrderNo;
    private String tradePayNo;
    private String productNo;
    private int poid;
    private String notifyUrl;

    public String getPayOrderNo() {
        return payOrderNo;
    }

    public String getTradePayNo() {
        return tradePayNo;
    }

    public String getProductNo() {
        return productNo;
    }

    public int getPoid() {
        return poid;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                notifyUrl = json.optString("notify_url");
                JSONObject obj1 = json.optJSONObject("result");
                if (obj1 != null) {
                    payOrderNo = obj1.optString("payOrderNo");
                    tradePayNo = obj1.optString("tradePayNo");
                    poid = obj1.optInt("poid");
                }
                // "extend" is a string, not an object, so it is read with optString and parsed a
                // second time; a missing key passes "" to toJsonObj, and productNo is set only
                // when that yields an object.
                JSONObject obj2 = JsonUtils.toJsonObj(json.optString("extend"));
                if (obj2 != null) {
                    productNo = obj2.optString("product_id");
                }
            }
        }
    }
}
