/*
 * Called on the main thread with a request's header byte, widened to int, and its result.
 */
package com.zennono.hula.core.api2;

import com.zennono.hula.core.data.BaseRespData;

/**
 * 功能描述：HttpReceiver
 */

public interface HttpReceiver {
    void onReceiveResult(int header, BaseRespData data);
}
