/*
 * Common contract for chat-room panels: adapter, visibility, back key and stop.
 */
package com.zennono.hula.message.chat2;

public interface IChatRoomView {

    void setAdapter(IChatRoomViewAdapter adapter);

    void show();

    void hide();

    boolean onKeyBack();

    void onStop();
}
