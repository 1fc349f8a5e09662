/*
 * Contract for driving the chat-room screen. It installs the list adapters, background and
 * scrolling, and shows, hides and updates the call, record, friend, input and fight panels. It
 * also reads and fills the input text and opens the name-card, friend-apply and message-menu
 * dialogs. Lifecycle and key hooks are part of it, and setPresenter links it to the presenter that
 * receives its events.
 */
package com.zennono.hula.message.chat2;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.db.model.IMMessage;

public interface IChatRoomViewModel {

    void setPresenter(IChatRoomPresenter presenter);

    void setMessageAdapter(RecyclerView.Adapter adapter);

    void setOptionsAdapter(RecyclerView.Adapter adapter);

    void setGamesAdapter(RecyclerView.Adapter adapter);

    void setCallAdapter(RecyclerView.Adapter adapter);

    /**
     * In ChatRoomViewModel this manager lays out in reverse, so position 0 is the newest item.
     */
    LinearLayoutManager getLayoutManager();

    void setBackground(int resId);

    void setBackground(String path);

    void scrollToPosition(); // 滚动位置

    void postToBottom();

    boolean isListLastItem(); // 列表是否显示到最新一项

    void inputChatDraft(CharSequence msg);

    void showCallView();

    void hideCallView();

    void updateCallView(int number);

    void showRecordView();

    void hideRecordView(boolean canceled, boolean tooShort);

    void showFriendView(String resource);

    void hideFriendView();

    void showInputView();

    void hideInputView();

    void showFightButton();

    void hideFightButton();

    void updateAudioVolume(int volume);

    CharSequence getInputContent();

    void inputAtResult(int uid, String name);

    void updateFightSelf(String avatar, String name);

    void updateFightTarget(String avatar, String name);

    void updateFightTarget(String[] avatars, String name);

    void showNameCardDialog(int targetType, int userId, String remark, Object obj);

    void showFriendApplyDialog(int userId);

    void showMessageMenuDialog(int position, IMMessage item);

    void onCreate();

    void onDestroy();

    void restoreInputState();

    /**
     * ChatRoomViewModel returns true only when every panel's onKeyBack does.
     */
    boolean onKeyBack();

    void onHomeBtnClick();

    void onMenuItemClick();

    void onStop();
}
