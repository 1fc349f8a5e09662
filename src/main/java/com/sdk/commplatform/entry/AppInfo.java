/*
 * Mutable holder for an application's id, key, version-check level and Context, passed to the
 * SDK's init calls. The Context field is also public, so it can be read or replaced without the
 * accessors.
 */
package com.sdk.commplatform.entry;

import android.content.Context;

public class AppInfo {

	/**
	 * 版本检查级别：严格 / 普通
	 */
	public static final int VERSION_CHECK_LEVEL_STRICT = 0;
	public static final int VERSION_CHECK_LEVEL_NORMAL = 1;

	private String appId;
	private String appKey;
	public Context ctx;

	/**
	 * 请参考常量{@link com.sdk.commplatform.entry.AppInfo#VERSION_CHECK_LEVEL_STRICT}
	 */
	private int versionCheckStatus;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Stores the decimal string form, so setAppId(1001) and setAppId("1001") leave the same value.
	 */
	@Deprecated
	public void setAppId(int appId) {
		this.appId = String.valueOf(appId);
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

	public void setCtx(Context context) {
		this.ctx = context;
	}

	public Context getCtx() {
		return ctx;
	}
}
