package com.zennono.hula.rtc;

import io.agora.IAgoraAPI;

/**
 * Receives every callback of the signalling SDK; SignalManager handles them.
 */
public abstract class SignalHandler implements IAgoraAPI.ICallBack {
}
