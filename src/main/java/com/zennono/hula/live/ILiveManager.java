/*
 * Declares the live-room controls: follow, enter, exit, join, quit and switch rooms by id,
 * minimize, and report whether it is activated.
 */
package com.zennono.hula.live;

public interface ILiveManager {

    void followLiveRoom();

    void enterLiveRoom(int roomId);

    void exitLiveRoom();

    void joinLiveRoom();

    void quitLiveRoom();

    void switchLiveRoom(int roomId);

    void onMinimize();

    boolean isActivated();
}
