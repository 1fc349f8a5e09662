package com.sdk.commplatform.entry;

/**
 * 登录状态
 */
public enum LoginStatus {
	/**
	 * The declared order fixes each state's ordinal(), so adding a state in front shifts the
	 * ordinals of the others.
	 */
	NotLogin,
	AccountLogin,
	GuestLogin
}
