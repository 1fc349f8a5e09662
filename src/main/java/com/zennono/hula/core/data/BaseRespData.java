/*
 * Base for parsed server responses, holding the envelope fields and leaving the params body to
 * subclasses. setParams stores the raw text and then calls onSetParams so each subclass fills its
 * typed fields; toJson writes the envelope back out.
 */
package com.zennono.hula.core.data;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRespData {
    private int code;
    private String desc;
    private int header;
    private String sid;
    private int uid;
    private String params;

    public static BaseRespData newInstance() {
        // Gives an instance whose onSetParams does nothing, for responses where only the envelope
        // matters.
        BaseRespData data = new BaseRespData() {
            @Override
            public void onSetParams(String params) {
            }
        };
        return data;
    }

    public BaseRespData() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getHeader() {
        return header;
    }

    public void setHeader(int header) {
        this.header = header;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
        // Runs after params is stored, so a subclass hook can also read it through getParams.
        onSetParams(params);
    }

    public abstract void onSetParams(String params);

    public boolean isSuccess() {
        // Code 1000 gives isSuccess true and isResponse false; 999 gives the reverse.
        return code == 1000;
    }

    public boolean isResponse() {
        return code < 1000;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            // putOpt skips nulls, so unset sid, desc or params are omitted; the int fields always
            // appear.
            obj.putOpt("header", header);
            obj.putOpt("sid", sid);
            obj.putOpt("uid", uid);
            obj.putOpt("code", code);
            obj.putOpt("desc", desc);
            obj.putOpt("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
