/*
 * Connects the chat-room screen's views to a presenter. onCreate looks up the views from the
 * activity, sets up a reversed message list and a four-column option grid, and gives the child
 * panels one shared inner adapter. Panel actions, list scrolling, clicks and smiley taps come back
 * through that adapter and the listeners here, and are forwarded to the presenter as numbered
 * onEvent calls. The public show, hide and update methods drive the panels and dialogs in the
 * other direction. Every forward is skipped while mPresenter is null, so nothing reaches the
 * presenter before setPresenter or after onDestroy.
 */
package com.zennono.hula.message.chat2;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.ximage.BackgroundImageView;
import com.zennono.hula.core.ui.widgets.xview.ARecyclerView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.view.ChatAddFriendView;
import com.zennono.hula.message.chat2.view.ChatAudioRecordView;
import com.zennono.hula.message.chat2.view.ChatCallChannelView;
import com.zennono.hula.message.chat2.view.ChatGameFightView;
import com.zennono.hula.message.chat2.view.ChatRoomInputView;
import com.zennono.hula.message.widgets.FightFloatingButton;
import com.zennono.hula.message.widgets.FriendApplyDialog;
import com.zennono.hula.message.widgets.SendToChatDialog;
import com.zennono.hula.smilies.listener.SmiliesListener;
import com.zennono.hula.smilies.tools.SmiliesFilter;
import com.zennono.hula.smilies.view.SmiliesLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the fight button, fight panel and background, as the message
 * list's blank-area listener, and as the smilies listener.
 */
public class ChatRoomViewModel implements IChatRoomViewModel, View.OnClickListener,
        ARecyclerView.OnBlankClickListener, SmiliesListener {

    /**
     * One instance is shared by the input, call, friend, record and fight panels. It is built in
     * the constructor so it already exists when onCreate hands it out.
     */
    private IChatRoomViewAdapter mAdapter;
    private IChatRoomPresenter mPresenter;
    /**
     * Set to null in onDestroy; the layout listener checks it so that it stops reacting after
     * teardown.
     */
    BaseActivity mActivity;

    View mContentView;
    ARecyclerView mMessageView;

    private BackgroundImageView mBackgroundView;
    private SmiliesLayout mSmiliesView;
    private RecyclerView mOptionView;
    private ChatCallChannelView mCallView;
    private ChatAddFriendView mFriendView;
    private ChatGameFightView mFightView;
    private ChatAudioRecordView mRecordView;
    private ChatRoomInputView mInputView;
    private FrameLayout mPanelView;
    private FightFloatingButton mFightBtn;

    private LinearLayoutManager mListManager;
    private SendToChatDialog mShareDialog;
    private FriendApplyDialog mApplyDialog;
    private CenterMenuDialog mMenuDialog;

    /**
     * Last content-view height seen. It starts at 0, so the first layout with a non-zero height
     * always triggers a scroll.
     */
    int mListViewHeight;
    /**
     * Fires on every global layout but scrolls again only when the content view height changed,
     * for example from 1200 to 800. Posting the scroll lets it run after the current layout pass
     * instead of inside it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mListLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mActivity == null || mContentView == null || mMessageView == null) {
                return;
            }
            int height = mContentView.getHeight();
            if (height != mListViewHeight) {
                mListViewHeight = height;
                mMessageView.post(() -> scrollToPosition());
            }
        }
    };
    /**
     * Starting a drag sends event 12. Any scroll that leaves the list unable to move further up
     * (direction -1) sends event 11, and this can repeat while the list stays at that edge.
     */
    private RecyclerView.OnScrollListener mListScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && mPresenter != null) {
                mPresenter.onEvent(12);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!recyclerView.canScrollVertically(-1) && mPresenter != null) {
                mPresenter.onEvent(11);
            }
        }
    };

    /**
     * Only stores the activity and builds the shared adapter. The view lookups wait for onCreate,
     * because findViewById finds nothing until the activity's layout is set.
     */
    ChatRoomViewModel(BaseActivity activity) {
        mActivity = activity;
        mAdapter = new ChatRoomViewAdapter();
    }

    @Override
    public void onCreate() {
        mBackgroundView = mActivity.findView(R.id.chat_room_background_iv);

        mContentView = mActivity.findViewById(R.id.chat_room_content_view);
        mMessageView = (ARecyclerView) mActivity.findViewById(R.id.chat_room_message_list_rv);
        mCallView = (ChatCallChannelView) mActivity.findViewById(R.id.chat_room_call_channel_view);
        mFriendView = (ChatAddFriendView) mActivity.findViewById(R.id.chat_room_add_friend_view);
        mRecordView = (ChatAudioRecordView) mActivity.findViewById(R.id.chat_room_audio_recorder_view);
        mFightView = (ChatGameFightView) mActivity.findViewById(R.id.chat_game_fight_panel_view);
        mFightBtn = (FightFloatingButton) mActivity.findViewById(R.id.chat_room_fight_start_btn);

        mInputView = (ChatRoomInputView) mActivity.findViewById(R.id.chat_bottom_input_bar_view);
        mPanelView = (FrameLayout) mActivity.findViewById(R.id.chat_room_bottom_panel_view);
        mSmiliesView = (SmiliesLayout) mActivity.findViewById(R.id.chat_room_smilie_list_view);
        mOptionView = (RecyclerView) mActivity.findViewById(R.id.chat_room_more_option_rv);

        // Reverse layout puts position 0 at the bottom edge; isListLastItem and postToBottom both
        // rely on position 0 being the newest item.
        mListManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, true);
        mListManager.setStackFromEnd(true);
        mMessageView.setLayoutManager(mListManager);
        mMessageView.setHasFixedSize(true);
        mMessageView.setItemAnimator(new DefaultItemAnimator());
        mMessageView.addOnScrollListener(mListScrollListener);
        // The listener is registered on the list's tree observer but compares the height of the
        // content view.
        mMessageView.getViewTreeObserver().addOnGlobalLayoutListener(mListLayoutListener);

        // The more-options panel lays its items out in four columns.
        GridLayoutManager manager = new GridLayoutManager(mActivity, 4);
        mOptionView.setLayoutManager(manager);
        mOptionView.setHasFixedSize(true);
        mOptionView.setItemAnimator(new DefaultItemAnimator());

        mInputView.bind(mActivity, mContentView, mPanelView);
        mRecordView.bind(mInputView.getRecordBtn());
        mFightBtn.bind(mMessageView);

        // Every panel reports through the same adapter, whose methods turn panel actions into
        // presenter events.
        mInputView.setAdapter(mAdapter);
        mCallView.setAdapter(mAdapter);
        mFriendView.setAdapter(mAdapter);
        mRecordView.setAdapter(mAdapter);
        mFightView.setAdapter(mAdapter);

        mFightView.setOnClickListener(this);
        mFightBtn.setOnClickListener(this);
        mBackgroundView.setOnClickListener(this);
        mMessageView.setOnBlankClickListener(this);
    }

    @Override
    public void setPresenter(IChatRoomPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setMessageAdapter(RecyclerView.Adapter adapter) {
        mMessageView.setAdapter(adapter);
    }

    @Override
    public void setOptionsAdapter(RecyclerView.Adapter adapter) {
        mOptionView.setAdapter(adapter);
    }

    /**
     * The games and call-member adapters go to the panels that own those lists rather than to a
     * list held here.
     */
    @Override
    public void setGamesAdapter(RecyclerView.Adapter adapter) {
        mFightView.setGameAdapter(adapter);
    }

    @Override
    public void setCallAdapter(RecyclerView.Adapter adapter) {
        mCallView.setMemberAdapter(adapter);
    }

    /**
     * This is the same manager that the scroll methods use; it is null after onDestroy.
     */
    @Override
    public LinearLayoutManager getLayoutManager() {
        return mListManager;
    }

    @Override
    public void setBackground(int drawableId) {
        mBackgroundView.setImageRes(drawableId);
    }

    @Override
    public void setBackground(String pathName) {
        mBackgroundView.setImagePath(pathName);
    }

    /**
     * Does nothing without a presenter or after teardown. In reverse layout the offset is measured
     * from the bottom edge, so passing the full list height puts the saved item's bottom a whole
     * list height above that edge.
     */
    @Override
    public void scrollToPosition() {
        if (mPresenter == null || mListManager == null) {
            return;
        }
        int position = mPresenter.getScrollPosition();
        mListManager.scrollToPositionWithOffset(position, mListManager.getHeight());
    }

    /**
     * The outer check stops the post when there is no list. The inner checks repeat because
     * onDestroy may run before the posted task. Event 18 is sent first, then the list scrolls to
     * position 0, the newest item.
     */
    @Override
    public void postToBottom() {
        if (mMessageView == null) {
            return;
        }
        mMessageView.post(() -> {
            if (mPresenter == null || mListManager == null) {
                return;
            }
            mPresenter.onEvent(18);
            mListManager.scrollToPositionWithOffset(0, mListManager.getHeight());
        });
    }

    /**
     * On an empty list findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1), so an
     * empty list reads as false.
     */
    @Override
    public boolean isListLastItem() {
        int position = mListManager.findFirstVisibleItemPosition();
        return position == 0; // 列表翻转，倒序排列
    }

    @Override
    public void inputChatDraft(CharSequence draft) {
        mInputView.inputText(draft);
    }

    @Override
    public void showCallView() {
        mCallView.show();
    }

    @Override
    public void hideCallView() {
        mCallView.hide();
    }

    @Override
    public void updateCallView(int count) {
        mCallView.updateSize(count);
    }

    @Override
    public void showRecordView() {
        mRecordView.show();
    }

    @Override
    public void hideRecordView(boolean canceled, boolean tooShort) {
        mRecordView.hide(canceled, tooShort);
    }

    @Override
    public void showFriendView(String avatar) {
        mFriendView.show();
        mFriendView.setAvatar(avatar);
    }

    @Override
    public void hideFriendView() {
        mFriendView.hide();
    }

    @Override
    public void showInputView() {
        mInputView.show();
    }

    @Override
    public void hideInputView() {
        mInputView.hide();
    }

    @Override
    public void showFightButton() {
        mFightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFightButton() {
        mFightBtn.setVisibility(View.GONE);
    }

    @Override
    public void updateAudioVolume(int value) {
        mRecordView.updateAudioVolume(value);
    }

    @Override
    public CharSequence getInputContent() {
        return mInputView.getInputText();
    }

    /**
     * A uid of 0 or less, or an empty name, is ignored.
     */
    @Override
    public void inputAtResult(int uid, String name) {
        if (uid <= 0 || StringUtils.isEmpty(name)) {
            return;
        }
        mInputView.inputAtResult(uid, name);
    }

    @Override
    public void updateFightSelf(String avatar, String name) {
        mFightView.updateSelf(avatar, name);
    }

    @Override
    public void updateFightTarget(String avatar, String name) {
        mFightView.updateTarget(avatar, name);
    }

    @Override
    public void updateFightTarget(String[] avatars, String name) {
        mFightView.updateTarget(avatars, name);
    }

    /**
     * Builds a new dialog on every call and replaces the field. targetType 1 casts obj to
     * UserObject and any other value to ChatGroup, so a mismatched obj throws ClassCastException.
     * The text is the name-card prefix followed by remark; a null remark is appended as "null".
     * When the listener fires, event 10 carries userId and the chosen chatId.
     */
    @Override
    public void showNameCardDialog(int targetType, int userId, String remark, Object obj) {
        mShareDialog = new SendToChatDialog(mActivity);
        if (targetType == 1) {
            mShareDialog.setTarget((UserObject) obj);
        } else {
            mShareDialog.setTarget((ChatGroup) obj);
        }
        String message = mActivity.getString(R.string.name_card_prefix) + remark;
        mShareDialog.setMessage(message);
        mShareDialog.setListener((dialog, name, chatId) -> {
            if (mPresenter != null) {
                mPresenter.onEvent(10, userId, chatId);
            }
        });
        mShareDialog.show();
    }

    /**
     * One dialog is reused across calls, but its target and listener are reset each time, so the
     * latest userId applies. Event 13 carries the agree flag and the remark.
     */
    @Override
    public void showFriendApplyDialog(int userId) {
        if (mApplyDialog == null) {
            mApplyDialog = new FriendApplyDialog(mActivity);
        }
        mApplyDialog.setTarget(userId);
        mApplyDialog.setListener((agree, remark) -> {
            if (mPresenter != null) {
                mPresenter.onEvent(13, agree, remark);
            }
        });
        mApplyDialog.show();
    }

    /**
     * Options are string resource ids, added in a fixed order: transfer, copy, resend, then
     * delete, which is always added. For example, a type-1 message from someone else gives
     * transfer, copy and delete.
     */
    @Override
    public void showMessageMenuDialog(int position, IMMessage item) {
        List<Integer> options = new ArrayList<>();
        addTransferOption(item, options);
        addCopyOption(item, options);
        addResendOption(item, options);
        options.add(R.string.mm_item_delete);
        if (mMenuDialog == null) {
            mMenuDialog = new CenterMenuDialog(mActivity);
        }
        mMenuDialog.setIntData(options).refreshItem();
        // The listener is replaced on every call, so the position and item it captures belong to
        // the latest menu. It picks the event by comparing the clicked text with the option
        // strings: 14 transfer, 15 copy, 16 resend, 17 delete with the position.
        mMenuDialog.setListener((index, item1) -> {
            if (mPresenter == null) {
                return;
            }
            if (item1.equals(mActivity.getString(R.string.mm_item_transfer))) {
                mPresenter.onEvent(14, item.getMoid());
            } else if (item1.equals(mActivity.getString(R.string.mm_item_copy))) {
                mPresenter.onEvent(15, item.getContent());
            } else if (item1.equals(mActivity.getString(R.string.mm_item_resend))) {
                mPresenter.onEvent(16, item.getMoid());
            } else if (item1.equals(mActivity.getString(R.string.mm_item_delete))) {
                mPresenter.onEvent(17, position, item.getMoid());
            }
        }).show();
    }

    /**
     * Only the listed content types qualify. Among them, messages from others always qualify, and
     * the user's own messages qualify only in state 6. For example, an own type-3 message in state
     * 6 gets the option and one in state 2 does not.
     */
    private void addTransferOption(IMMessage item, List<Integer> options) {
        int type = item.getContentType();
        if (type == 1 || type == 15 || type == 29 ||
                type == 3 || type == 4 || type == 5 || type == 6) {
            if (item.getFrom() != AppData.getUid() || item.getState() == 6) {
                options.add(R.string.mm_item_transfer);
            }
        }
    }

    /**
     * Only content type 1 gets a copy entry; choosing it sends the message content with event 15.
     */
    private void addCopyOption(IMMessage item, List<Integer> options) {
        if (item.getContentType() == 1) {
            options.add(R.string.mm_item_copy);
        }
    }

    /**
     * Only the user's own messages can be resent, and not in state 6 or 10. For example, an own
     * message in state 2 gets the option.
     */
    private void addResendOption(IMMessage item, List<Integer> options) {
        if (item.getFrom() == AppData.getUid()) { // self
            if (item.getState() == 6 || item.getState() == 10) {
                return;
            }
            options.add(R.string.mm_item_resend);
        }
    }

    /**
     * Only GONE counts as hidden, so an INVISIBLE fight panel is sunk rather than floated. When
     * the panel is hidden it floats at once if setNormalState returns true, and otherwise after
     * 300 ms.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_room_fight_start_btn) {
            if (mFightView.getVisibility() == View.GONE) {
                if (mInputView.setNormalState()) {
                    mFightView.startFloat();
                } else {
                    mFightView.postDelayed(() -> mFightView.startFloat(), 300L);
                }
            } else {
                mFightView.startSink();
            }
        } else if (v.getId() == R.id.chat_room_background_iv) {
            restoreInputState();
        }
    }

    /**
     * Only the smiley name is forwarded, as event 19; the category is dropped.
     */
    @Override
    public void onSmiliesClicked(int category, String name) {
        if (mPresenter != null) {
            mPresenter.onEvent(19, name);
        }
    }

    @Override
    public void onSmiliesSelected(int category, String name) {

    }

    @Override
    public void onBlankClick() {
        restoreInputState();
    }

    /**
     * Sinks the fight panel and puts the input bar back in its normal state; setNormalState's
     * return value is ignored here. Blank-area and background taps both lead here.
     */
    @Override
    public void restoreInputState() {
        mFightView.startSink();
        mInputView.setNormalState();
    }

    /**
     * Because && short-circuits, evaluation stops at the first panel that returns false and later
     * panels are not asked. The result is true only when all five return true.
     */
    @Override
    public boolean onKeyBack() {
        return mInputView.onKeyBack() && mCallView.onKeyBack() && mFriendView.onKeyBack()
                && mRecordView.onKeyBack() && mFightView.onKeyBack();
    }

    /**
     * Home-button and menu-item clicks only hide the record view.
     */
    @Override
    public void onHomeBtnClick() {
        mRecordView.hide();
    }

    @Override
    public void onMenuItemClick() {
        mRecordView.hide();
    }

    /**
     * Passes stop to each panel in a fixed order. Dialogs stay open until onDestroy.
     */
    @Override
    public void onStop() {
        mCallView.onStop();
        mFriendView.onStop();
        mRecordView.onStop();
        mFightView.onStop();
        mInputView.onStop();
    }

    /**
     * Dismisses and drops each dialog and clears the background bitmap. Views and listeners stay
     * attached, and because mPresenter and mActivity are now null, the scroll and layout listeners
     * return early.
     */
    @Override
    public void onDestroy() {
        if (mShareDialog != null) {
            mShareDialog.dismiss();
            mShareDialog = null;
        }
        if (mApplyDialog != null) {
            mApplyDialog.dismiss();
            mApplyDialog = null;
        }
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
        if (mBackgroundView != null) {
            mBackgroundView.setImageBitmap(null);
            mBackgroundView = null;
        }
        mListManager = null;
        mAdapter = null;
        mPresenter = null;
        mActivity = null;
    }

    /**
     * Non-static, so that every panel callback reaches this view model's presenter and views. Most
     * methods map one panel action to a fixed event number (1 to 9) and do nothing while no
     * presenter is set.
     */
    public class ChatRoomViewAdapter implements IChatRoomViewAdapter {

        @Override
        public void onInputTextChanged(int start, String text) {
            // Event 1 fires only when ChatAt.check accepts the start and text.
            if (ChatAt.check(start, text)) {
                if (mPresenter != null) {
                    mPresenter.onEvent(1);
                }
            }
        }

        /**
         * ChatAt.filter reads the mention targets from the Editable itself. The text then goes
         * through StringUtils.trimEnd, and event 2 carries both the text and the targets.
         */
        @Override
        public void onSendButtonClick(Editable text) {
            int[] targets = ChatAt.filter(text);
            String message = StringUtils.trimEnd(text.toString());
            if (mPresenter != null) {
                mPresenter.onEvent(2, message, targets);
            }
        }

        @Override
        public void onFriendAvatarClick() {
            if (mPresenter != null) {
                mPresenter.onEvent(3);
            }
        }

        @Override
        public void onAddFriendBtnClick() {
            if (mPresenter != null) {
                mPresenter.onEvent(4);
            }
        }

        @Override
        public void setRecordAudioCanceled(boolean canceled) {
            if (mPresenter != null) {
                mPresenter.onEvent(5, canceled);
            }
        }

        /**
         * Pressing and releasing the record button become events 6 and 7, with no extra arguments.
         */
        @Override
        public void onRecordBtnActionDown() {
            if (mPresenter != null) {
                mPresenter.onEvent(6);
            }
        }

        @Override
        public void onRecordBtnActionUp() {
            if (mPresenter != null) {
                mPresenter.onEvent(7);
            }
        }

        @Override
        public void onCallRoomBarClick() {
            if (mPresenter != null) {
                mPresenter.onEvent(8);
            }
        }

        @Override
        public void onJoinCallBtnClick() {
            if (mPresenter != null) {
                mPresenter.onEvent(9);
            }
        }

        /**
         * Runs the full setup on every call, even when hiding. setFilters replaces any filters
         * already on the input field with a single SmiliesFilter(1024), and the grid is bound to
         * that field with 5 * 4 = 20.
         */
        @Override
        public void showSmiliesView(boolean visible) {
            EditText view = mInputView.getInputView();
            InputFilter[] filters = {new SmiliesFilter(1024)};
            view.setFilters(filters);
            mSmiliesView.init(view, 5 * 4, false);
            mSmiliesView.setListener(ChatRoomViewModel.this);
            mSmiliesView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void showOptionView(boolean visible) {
            mOptionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * Delegates to postToBottom, so the scroll is posted and also sends event 18.
         */
        @Override
        public void scrollToBottom() {
            ChatRoomViewModel.this.postToBottom();
        }
    }
}
