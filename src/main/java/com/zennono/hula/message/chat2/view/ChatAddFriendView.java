/*
 * Panel shown in a chat room for a stranger, with the other user's avatar and an add-friend
 * button. Its child views are looked up in onFinishInflate, so it is meant to be inflated from a
 * layout. Visibility is driven through the IChatRoomView methods show and hide. Clicks on the
 * avatar or the add-friend button are forwarded to the IChatRoomViewAdapter set through
 * setAdapter.
 */
package com.zennono.hula.message.chat2.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatRoomView;
import com.zennono.hula.message.chat2.IChatRoomViewAdapter;

/**
 * 陌生人的视图
 */
public class ChatAddFriendView extends LinearLayout implements IChatRoomView, View.OnClickListener {

    /**
     * Looked up in onFinishInflate; it stays null if the view is built in code instead of
     * inflated.
     */
    private ImageView mAvatarView;

    /**
     * Must be set before the user can click, since onClick calls it without a null check.
     */
    private IChatRoomViewAdapter mAdapter;

    public ChatAddFriendView(Context context) {
        super(context);
    }

    public ChatAddFriendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatAddFriendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChatAddFriendView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setAdapter(IChatRoomViewAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public boolean onKeyBack() {
        // Always reports the back key as handled, whether or not the panel is visible.
        return true;
    }

    public void setAvatar(String avatar) {
        // An empty avatar leaves the current image in place instead of clearing it.
        if (!StringUtils.isEmpty(avatar)) {
            ImageLoader.loadNormal(getContext(), avatar, mAvatarView);
        }
    }

    /**
     * Does nothing; the panel holds no timers or posted callbacks.
     */
    @Override
    public void onStop() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAvatarView = findViewById(R.id.chat_room_friend_avatar_iv);
        // Both the avatar and the add-friend text route their clicks to this view's onClick.
        mAvatarView.setOnClickListener(this);
        ((TextView) findViewById(R.id.chat_room_add_friend_tv)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the avatar and add-friend ids reach the adapter; other ids are ignored.
        if (id == R.id.chat_room_friend_avatar_iv) {
            mAdapter.onFriendAvatarClick();
        } else if (id == R.id.chat_room_add_friend_tv) {
            mAdapter.onAddFriendBtnClick();
        }
    }
}
