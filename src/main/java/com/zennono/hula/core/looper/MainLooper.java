/*
 * Keeps a FIFO queue of LoopObjects and runs them one at a time. start runs the head; its success
 * calls loop, which notifies onNext and runs the next, until the queue is empty and onComplete
 * fires. An error clears the queue and reports onError instead.
 */
package com.zennono.hula.core.looper;

import java.util.LinkedList;
import java.util.Queue;

public class MainLooper implements Looper {

	private Queue<LoopObject> mQueue ;
	private LoopListener mListener ;
	
	public static Looper looper(LoopListener listener) {
		return new MainLooper(listener);
	}
	
	private MainLooper(LoopListener listener) {
		mQueue = new LinkedList<>();
		mListener = listener ;
	}
	
	@Override
	public void put(LoopObject object) {
		if (object != null) {
			object.setLooper(this);
			mQueue.offer(object) ;
		}
	}

	@Override
	public void start() {
		this.next() ;
	}

	@Override
	public void loop(LoopObject object) {
		if (mListener != null) {
			mListener.onNext(object) ;
		}
		this.next() ;
	}

	/**
	 * Runs synchronously inside the previous object's success call, so objects that succeed at
	 * once nest one call per object. An empty queue at start gives onComplete straight away.
	 */
	private void next() {
		LoopObject object = mQueue.poll() ;
		if (object != null) {
			object.run();
		} else {
			mQueue.clear();
			if (mListener != null) {
				mListener.onComplete();
			}
		}
	}

	@Override
	public void stop(String msg) {
		mQueue.clear();
		if (mListener != null) {
			mListener.onError(msg) ;
		}
	}

	@Override
	public void clear() {
		mQueue.clear();
	}
}
