package com.sdk.commplatform.entry;

/**
 * Names of the parameters expected in the LoginEx Bundle.
 */
public enum LoginParam {
	/**
	 * 随机字符串
	 */
	nonce,

	/**
	 * 时间戳
	 */
	timestamp,

	/**
	 * 验证签名
	 */
	signature,

	/**
	 * 安全验证是否开启标识
	 */
	secureFlag
}
