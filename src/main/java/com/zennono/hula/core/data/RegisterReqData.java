package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration request, filled screen by screen. Its params are saved between the screens and
 * read back through the String constructor, so every value, the auth type included, is in them.
 */
public class RegisterReqData extends LoginReqData {

    private String mobile;
    private String countryCode;
    private String authCode;
    private String nickName;
    private int sex;
    private String birthday;
    private String avatar;
    private String tpUid;
    private String userName;

    public RegisterReqData() {
    }

    /**
     * Reads back the text of getParams. Strings use a null fallback so that a key left out stays
     * null and is left out again on the next getParams, instead of coming back as an empty string.
     * authType and sex fall back to 0.
     */
    public RegisterReqData(String params) {
        JSONObject json = JsonUtils.toJsonObj(params);
        if (json != null) {
            setAuthType(json.optInt("authType"));
            setCode(json.optString("code", null));
            setUuid(json.optString("uuid", null));
            setAppVersion(json.optString("appVersion", null));
            setPhoneModel(json.optString("phoneModel", null));
            setSystemVersion(json.optString("systemVersion", null));
            setSystemName(json.optString("systemName", null));
            setDeviceId(json.optString("deviceId", null));
            setChannel(json.optString("channel", null));
            setPlatform(json.optString("platform", null));
            setHardId(json.optString("hardId", null));
            setLanguage(json.optString("language", null));
            mobile = json.optString("mobile", null);
            countryCode = json.optString("countryCode", null);
            authCode = json.optString("authCode", null);
            nickName = json.optString("nickName", null);
            sex = json.optInt("sex");
            birthday = json.optString("birthday", null);
            avatar = json.optString("avatar", null);
            tpUid = json.optString("tpUid", null);
            userName = json.optString("userName", null);
        }
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTpUid() {
        return tpUid;
    }

    public void setTpUid(String tpUid) {
        this.tpUid = tpUid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getParams() {
        // Starts from the login body, then adds the auth type and the registration fields. Any key
        // added here must also be read in the String constructor, or it is lost between the
        // screens.
        JSONObject object = JsonUtils.toJsonObj(super.getParams());
        try {
            object.put("authType", getAuthType());
            object.putOpt("mobile", mobile);
            object.putOpt("countryCode", countryCode);
            object.putOpt("authCode", authCode);
            object.putOpt("nickName", nickName);
            // Always written, 0 when unset, and the constructor reads it back as 0 in both cases.
            object.put("sex", sex);
            object.putOpt("birthday", birthday);
            object.putOpt("avatar", avatar);
            object.putOpt("tpUid", tpUid);
            object.putOpt("userName", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
