/*
 * Generic callback taking a status and a typed result; it also stores a string result and a
 * destroy flag that, once set, is never cleared.
 */
package com.sdk.commplatform;

/**
 * 回调接口
 */
public abstract class CallbackListener<T> {

	private String mResult;

	private boolean destroy = false;

	public void destroy() {
		destroy = true;
	}

	public String getResult() {
		return mResult;
	}

	public boolean isDestroy() {
		return destroy;
	}

	public void setResult(String result) {
		mResult = result;
	}

	public abstract void callback(int status, T result);

}
