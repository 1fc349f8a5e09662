/*
 * Integer action codes that the voice-room message view holders pass to onViewAction when the user
 * clicks or long-clicks a message row.
 */
package com.zennono.hula.live.voiceLive.contract;

public class VoiceMessageContract {

    public static final int ACTION_COPY_MESSAGE_TEXT = 1;

    public static final int ACTION_SHOW_USER_DIALOG = 2;
    public static final int ACTION_VIEW_MESSAGE_IMAGE = 3;

    public static final int ACTION_HIDE_CHAT_PANEL = 4;
}
