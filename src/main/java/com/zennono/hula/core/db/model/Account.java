package com.zennono.hula.core.db.model;

/**
 * A logged-in (or once logged-in) account as kept in accounts_info: how it logs in again (code,
 * account, key and type) and its session.
 */
public class Account extends DBModel {
    /**
     * Fixed so that serialized accounts stay readable; changing it breaks reading them back.
     */
    private static final long serialVersionUID = 4702356283925466512L;

    /**
     * The only state value defined here. A new Account has loginState 0, not STATE_LOGIN, until it
     * is set.
     */
    public static final int STATE_LOGIN = 1;

    private int uid;
    private String sid;
    private int unionId;
    private String account;
    private String loginCode;
    private String loginKey;
    private int loginType;
    /**
     * Compared against STATE_LOGIN; any other value, 0 included, is not that state.
     */
    private int loginState;
    private long loginTime;
    private long addTime;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getUnionId() {
        return unionId;
    }

    public void setUnionId(int unionId) {
        this.unionId = unionId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLoginCode() {
        return loginCode;
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
