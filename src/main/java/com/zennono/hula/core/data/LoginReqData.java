package com.zennono.hula.core.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login request: principal, credential and auth type go beside the body; the body carries the
 * country code and the device the user logs in from.
 */
public class LoginReqData extends AuthReqData {

    private String code;
    private boolean auto;
    private String uuid;
    private String appVersion;
    private String phoneModel;
    private String systemVersion;
    private String systemName;
    private String deviceId;
    private String channel;
    private String platform;
    private String hardId;
    private String language;

    public void setCode(String code) {
        this.code = code;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setHardId(String hardId) {
        this.hardId = hardId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * This is only the body: principal, credential and auth type are not in it. Null values are
     * left out, but auto is always sent, false unless it was set. RegisterReqData builds on this
     * text, so a key renamed here must also be renamed in its String constructor.
     */
    @Override
    public String getParams() {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("code", code);
            object.put("auto", auto);
            object.putOpt("uuid", uuid);
            object.putOpt("appVersion", appVersion);
            object.putOpt("phoneModel", phoneModel);
            object.putOpt("systemVersion", systemVersion);
            object.putOpt("systemName", systemName);
            object.putOpt("deviceId", deviceId);
            object.putOpt("channel", channel);
            object.putOpt("platform", platform);
            object.putOpt("hardId", hardId);
            object.putOpt("language", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
