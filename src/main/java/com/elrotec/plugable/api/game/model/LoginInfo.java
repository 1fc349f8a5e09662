package com.elrotec.plugable.api.game.model;

import android.os.Bundle;

/**
 * The logged-in account that LoginService answers.
 */
public class LoginInfo {

    private String account;
    /**
     * A long that is 0 until set; nothing here fixes its unit.
     */
    private long expires;
    /**
     * The accessors getMbundle and setMbundle follow this field name as written.
     */
    private Bundle mbundle;
    private String token;
    private String userId;
    private String vipPkgName;
    /**
     * vipStatus and vipType are ints that are 0 until set; nothing here names their values.
     */
    private int vipStatus;
    private int vipType;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public Bundle getMbundle() {
        return mbundle;
    }

    public void setMbundle(Bundle mbundle) {
        this.mbundle = mbundle;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVipPkgName() {
        return vipPkgName;
    }

    public void setVipPkgName(String vipPkgName) {
        this.vipPkgName = vipPkgName;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }
}
