/*
 * Callback through which a call tells its owner, CallManager, that it has finished.
 */
package com.zennono.hula.call2.core;

public interface CallListener {

    void onCallFinish();

}
