package com.elrotec.plugable.api.game.model;

import android.content.Context;

/**
 * The game's AppInfo as the plug-in receives it.
 */
public class AppInfo {

    /**
     * If ctx is an Activity, holding this AppInfo keeps that activity alive.
     */
    private Context ctx;
    private String appId;
    private String appKey;
    /**
     * 0 until set; nothing here names its values.
     */
    private int versionCheckStatus;

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getVersionCheckStatus() {
        return versionCheckStatus;
    }

    public void setVersionCheckStatus(int versionCheckStatus) {
        this.versionCheckStatus = versionCheckStatus;
    }
}
