/*
 * Callbacks a live room gets when it is entered or exited.
 */
package com.zennono.hula.live;

public interface ILiveRoom {

    void onEnterRoom();

    void onExitRoom();

}
