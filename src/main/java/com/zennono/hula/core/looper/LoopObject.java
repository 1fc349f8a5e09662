/*
 * One step in a Looper's chain. run does the work and must end by calling success to go on to the
 * next step, or error to abort the rest. Both do nothing until put binds the object to a looper.
 */
package com.zennono.hula.core.looper;

public abstract class LoopObject {

	private Looper mLooper ;
	private int mType ;
	private Object mData ;
	private Object mMeta ;
	
	public LoopObject(int type) {
		this.mType = type ;
	}
	
	void setLooper(Looper looper) {
		mLooper = looper ;
	}
	
	protected abstract void run() ;
	
	protected void success() {
		if (mLooper != null) {
			mLooper.loop(this);
		}
	}

	protected void error(String msg) {
		if (mLooper != null) {
			mLooper.stop(msg);
		}
	}
	
	public int getType() {
		return mType;
	}
	
	public Object getData() {
		return mData;
	}

	public void setData(Object data) {
		this.mData = data;
	}
	
	public Object getMeta() {
		return mMeta;
	}

	public void setMeta(Object meta) {
		this.mMeta = meta ;
	}
	
}
