/*
 * Contract for a call session: its type and state, the steps from prepare through phoning,
 * calling, answering and joining the channel, and its members with per-uid member, audio and video
 * state. It also covers integer settings by key and the callbacks for the results of an invite.
 */
package com.zennono.hula.call2.core;

import android.content.Context;

import java.util.List;

public interface ICall {

    int getType();

    int getState();
    void onMaximize();
    void onMinimize();
    void onHangup();

    void startPrepare(String callId, String chatId, List<Integer> targets);

    void startActivity(Context context);
    void startCalling();
    void startJoining(String callId, String chatId, List<Integer> targets);
    void startPhoning();

    void startAddMember(List<Integer> members);
    void startAnswer();
    void joinChannel();

    int getTarget();
    String getChatId();
    List<Integer> getMemberList();
    long getCallTime();

    int getSetting(String key);
    void setSetting(String key, int value);
    void updateSetting(String key);

    int getMemberState(int uid);
    void setMemberState(int uid, int state);
    int getVideoState(int uid);
    void setVideoState(int uid, int state);

    int getAudioState(int uid);

    //self true: switched by self, false: switched by peer
    void toggleToAudio(boolean self);

    /**
     * The call id and uid arrive as strings. CallS compares the call id with the current call in
     * all of these except onInviteAccepted.
     */
    void onInviteFailed(String callId, String uid);
    void onInviteRefused(String callId, String uid, int code);
    void onInviteEnd(String callId, String uid);
    void onInviteStop(String callId, String uid);

    void onInviteAccepted(String callId, String uid);
}
