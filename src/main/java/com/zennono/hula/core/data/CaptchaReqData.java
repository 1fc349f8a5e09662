package com.zennono.hula.core.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Captcha request: the number the code is sent to, with its country code; type 1 for a fresh
 * captcha, 3 for a registration being resumed.
 */
public class CaptchaReqData extends AuthReqData {

    private String code;
    private String mobile;
    private int type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A null code or mobile is left out of the body, but type is always sent, as 0 when it was
     * never set. On a JSON error the trace is printed and the keys added so far are still
     * returned.
     */
    @Override
    public String getParams() {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("code", code);
            object.putOpt("mobile", mobile);
            object.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
