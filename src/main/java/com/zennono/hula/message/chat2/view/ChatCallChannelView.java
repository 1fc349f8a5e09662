/*
 * Shows a multi-person voice call strip in a chat room that switches between a collapsed bar and
 * an expanded member list. onFinishInflate looks up the child views and wires the clicks, so it
 * must run before any other method touches them. setAdapter must be called before the first click,
 * because onClick forwards bar and join taps to that adapter. hide, the cancel button, and show on
 * a hidden view all restore the collapsed bar, while tapping the bar expands the member list.
 */
package com.zennono.hula.message.chat2.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatRoomView;
import com.zennono.hula.message.chat2.IChatRoomViewAdapter;

public class ChatCallChannelView extends LinearLayout
        implements IChatRoomView, View.OnClickListener {

    // 多人语音固定栏
    private View mCallBarView;
    // 多人语音标题（人数）
    private TextView mTitleView;
    // 多人语音成员视图
    private View mMemberView;
    // 多人语音成员列表
    private RecyclerView mRecyclerView;

    /**
     * Receives the bar and join callbacks; it stays null until setAdapter runs.
     */
    private IChatRoomViewAdapter mAdapter;

    public ChatCallChannelView(Context context) {
        super(context);
    }

    public ChatCallChannelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatCallChannelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChatCallChannelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setAdapter(IChatRoomViewAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Replaces the member list's adapter; call this only after inflation, since mRecyclerView is
     * set in onFinishInflate.
     */
    public void setMemberAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Always resets the children to the collapsed state, so the next show starts with the bar
     * rather than the member list.
     */
    @Override
    public void hide() {
        setVisibility(GONE);
        mCallBarView.setVisibility(VISIBLE);
        mMemberView.setVisibility(GONE);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void show() {
        // A call while the view is already visible keeps whatever the user expanded; only a hidden
        // view is reset to the bar.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            mCallBarView.setVisibility(VISIBLE);
            mMemberView.setVisibility(GONE);
        }
    }

    /**
     * Passes the count to StringUtils.format with the title resource; nothing else here updates
     * the title.
     */
    public void updateSize(int size) {
        mTitleView.setText(StringUtils.format(R.string.call_chat_room_title, size));
    }

    /**
     * Always returns true, whatever the strip's state.
     */
    @Override
    public boolean onKeyBack() {
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mCallBarView = findViewById(R.id.chat_room_call_bar_view);
        mTitleView = findViewById(R.id.chat_room_call_title_tv);
        mMemberView = findViewById(R.id.chat_room_call_details_view);
        mRecyclerView = findViewById(R.id.chat_room_call_member_rv);

        mCallBarView.setOnClickListener(this);

        View enterCallButton = findViewById(R.id.chat_room_call_join_btn);
        View callCancelButton = findViewById(R.id.chat_room_call_cancel_btn);

        enterCallButton.setOnClickListener(this);
        callCancelButton.setOnClickListener(this);

        // Members scroll horizontally, with an item decoration built from 6 dp converted to pixels
        // for this context.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), HORIZONTAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SpacingDecoration(ScreenUtils.dipToPx(getContext(), 6)
                , 0));

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_room_call_bar_view) {// 点击了多人语音栏
            // 多人语音栏收起, 话单栏展开
            mCallBarView.setVisibility(GONE);
            mMemberView.setVisibility(VISIBLE);
            // The adapter is told after the local expand, so it sees the member list already
            // visible.
            mAdapter.onCallRoomBarClick();
        } else if (id == R.id.chat_room_call_join_btn) {// 点击了加入多人
            mAdapter.onJoinCallBtnClick();
        } else if (id == R.id.chat_room_call_cancel_btn) {// 收起多人语音
            // Cancel only collapses locally; unlike the bar tap, it fires no adapter callback.
            mCallBarView.setVisibility(VISIBLE);
            mMemberView.setVisibility(GONE);
        }
    }
}
