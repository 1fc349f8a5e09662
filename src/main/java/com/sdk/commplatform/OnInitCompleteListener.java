package com.sdk.commplatform;

/**
 * <h1>初始化完成回调接口</h1>
 */
public interface OnInitCompleteListener {
	/**
	 * code is the result of init: the plug-in's, -5 without a plug-in service, -9990 when the
	 * framework failed to start.
	 */
	void finishInitProcess(int code);
}
