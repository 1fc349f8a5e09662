/*
 * When the connection channel goes inactive, this logs out of signalling, but only if
 * SignalManager currently reports status 2.
 */
package com.zennono.hula.rtc;

import android.content.Context;

import com.zennono.hula.core.handler.ChannelHandler;

/**
 * 信道不活动时登出信令
 */
public class SignalChannelHandler extends ChannelHandler {

    /**
     * 接收频道不活动
     */
    @Override
    public void onChannelInactive(Context ctx) {
        if(SignalManager.getInstance().getStatus() == 2){
            // 登出信令
            SignalManager.getInstance().logoutAPI();
        }
    }
}
