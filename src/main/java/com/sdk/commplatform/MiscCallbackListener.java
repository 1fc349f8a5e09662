/*
 * Groups the SDK's single-method listener interfaces for payment completion, login completion with
 * or without a result Bundle, account switching and session invalidation. Each reports through an
 * int code except session invalidation, which takes no arguments.
 */
package com.sdk.commplatform;

import android.os.Bundle;

public class MiscCallbackListener {

	public static interface OnPayProcessListener {
		/**
		 * 游戏内部支付过程结束
		 */
		void finishPayProcess(int origin);
	}

	/**
	 * <h1>登录过程是否成功回调接口</h1>
	 */
	public static interface OnLoginProcessListener {
		void finishLoginProcess(int origin);
	}

	/**
	 * <h1>登录过程是否成功回调接口</h1>
	 */
	public static interface OnClientLoginProcessListener {
		/**
		 * 登录结果以Bundle返回
		 */
		void finishLoginProcess(int origin, Bundle bundle);
	}

	public static interface OnSwitchAccountListener {
		void onSwitchAccount(int mPrime);
	}

	/**
	 * Session失效的回调
	 */
	public static interface OnSessionInvalidListener {
		void onSessionInvalid();
	}

}
