/*
 * Callbacks that chat-room panels use to report user actions. ChatRoomViewModel's inner
 * implementation turns most of them into presenter events and handles the smilies, options and
 * scroll requests itself.
 */
package com.zennono.hula.message.chat2;

import android.text.Editable;

public interface IChatRoomViewAdapter {

    void onInputTextChanged(int start, String text);

    void onSendButtonClick(Editable text);

    void onFriendAvatarClick();

    void onAddFriendBtnClick();

    void onCallRoomBarClick();

    void onJoinCallBtnClick();

    void onRecordBtnActionDown();

    void onRecordBtnActionUp();

    void setRecordAudioCanceled(boolean canceled);

    void showSmiliesView(boolean show);

    void showOptionView(boolean show);

    void scrollToBottom();
}
