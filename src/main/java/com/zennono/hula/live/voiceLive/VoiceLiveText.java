/*
 * Two int constants, WELCOME and JOIN_ROOM, with values 1 and 2.
 */
package com.zennono.hula.live.voiceLive;

public class VoiceLiveText {

    public static final int WELCOME = 1;
    public static final int JOIN_ROOM = 2;
}
