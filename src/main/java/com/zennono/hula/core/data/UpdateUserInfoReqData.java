package com.zennono.hula.core.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile update: only the values that were set are sent, so one request changes one field; an
 * empty string is sent and clears the field.
 */
public class UpdateUserInfoReqData extends GeneralReqData {

    private String nickName;
    private String avatarUrl;
    private int sex;
    private String birthday;
    private String region;
    private String signature;
    private String extend;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public String getParams() {
        JSONObject object = new JSONObject();
        try {
            // A value set once stays in every later body built from the same request object, so
            // reuse sends it again.
            object.putOpt("nickName", nickName);
            object.putOpt("avatarUrl", avatarUrl);
            // sex is sent only when positive, so the default 0 leaves it unchanged, and a value of
            // 0 can never be sent.
            if (sex > 0) {
                object.put("sex", sex);
            }
            object.putOpt("birthday", birthday);
            object.putOpt("region", region);
            object.putOpt("signature", signature);
            object.putOpt("extend", extend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
