/*
 * Gets each finished LoopObject, then a completion or error call that ends the run.
 */
package com.zennono.hula.core.looper;

public interface LoopListener {
	public void onNext(LoopObject object) ;
	
	public void onComplete() ;
	
	public void onError(String msg) ;
}
