package com.zennono.hula.message;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.mgt.SimpleChatDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.SimpleChat;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.utils.ChatTextBuilder;
import com.zennono.hula.message.utils.SimpleChatIcon;
import com.zennono.hula.message.utils.SimpleChatText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The message page (tab 0 of the main screen): the user's chats, pinned ones first, each with its
 * last message and unread count. It reloads when shown, on every IMEvent and when users it asked
 * the user repository for are stored, and a row opens its chat.
 */
public class MessagePageFragment extends BaseFragment {

    /**
     * Same id as SystemNotificationAdapter's CHAT_ID; the two must change together.
     */
    private static final String SYSTEM_CHAT_ID = "system_chat_notification";

    private ChatListAdapter mAdapter;
    private ChatTextBuilder mTextBuilder;
    private TextView mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, so events can arrive before onCreateView;
        // reload copes with a missing adapter.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_message_layout, container);
        mEmptyView = findView(R.id.message_page_empty_tv);
        RecyclerView listView = findView(R.id.message_page_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTextBuilder = new ChatTextBuilder(getActivity());
        mAdapter = new ChatListAdapter(getActivity());
        listView.setAdapter(mAdapter);
        return getContentView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return to pick up changes made while another screen was on top.
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMEvent(IMEvent event) {
        reload();
    }

    /** 501, 502: users the rows asked the repository for are stored, so their names show. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        if (event.getId() == CacheEvent.GET_USER_INFO_SUCCESS || event.getId() == CacheEvent.GET_USER_LIST_SUCCESS) {
            reload();
        }
    }

    private void reload() {
        // Events may arrive before onCreateView has built the adapter and views.
        if (mAdapter == null) {
            return;
        }
        List<Chat> list = IMChatDBManager.getInstance().getList(AppData.getUid());
        // getList is newest first; a stable sort by the pin time keeps that order below the pins.
        Collections.sort(list, (a, b) -> Long.compare(b.getTop(), a.getTop()));
        mAdapter.setList(list);
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void open(Chat chat) {
        switch (chat.getChatType()) {
            case 1:
            case 2:
                Navigation.startChatRoomActivity(getBaseActivity(), this, chat.getChatId(), chat.getChatType());
                break;
            // Simple chat: the unread count is cleared and the list reloaded before navigating, so
            // the badge is gone on return.
            case -1:
                IMChatDBManager.getInstance().updateUnreadCount(AppData.getUid(), chat.getChatId(), 0);
                reload();
                JSONObject extend = JsonUtils.toJsonObj(SimpleChatDBManager.getInstance().getExtend(AppData.getUid(), chat.getChatId()));
                // A missing or unreadable extend opens nothing, but the unread count has already
                // been cleared.
                if (extend != null) {
                    Navigator.go(getBaseActivity(), extend);
                }
                break;
            default:
                // Other chat types open a screen only for the system notification chat.
                if (SYSTEM_CHAT_ID.equals(chat.getChatId())) {
                    Navigation.startSystemNotificationActivity(getBaseActivity());
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class ChatListAdapter extends RecyclerView.Adapter<ChatViewHolder> {

        private Context mContext;
        private List<Chat> mChatList = new ArrayList<>();

        ChatListAdapter(Context context) {
            mContext = context;
        }

        /**
         * Keeps the given list itself, which the adapter then reads from.
         */
        void setList(List<Chat> list) {
            mChatList = list;
        }

        @NonNull
        @Override
        public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_message_chat_layout, parent, false);
            return new ChatViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
            holder.bind(mChatList.get(position));
        }

        @Override
        public int getItemCount() {
            return mChatList.size();
        }
    }

    class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private GroupImageView mIconView;
        private TextView mTitleView;
        private TextView mContentView;
        private TextView mTimeView;
        private TextView mCountView;
        private Chat mChat;

        ChatViewHolder(View itemView) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.message_item_icon_iv);
            mTitleView = itemView.findViewById(R.id.message_item_title_tv);
            mContentView = itemView.findViewById(R.id.message_item_content_tv);
            mTimeView = itemView.findViewById(R.id.message_item_time_tv);
            mCountView = itemView.findViewById(R.id.message_item_count_tv);
            itemView.setOnClickListener(this);
        }

        void bind(Chat chat) {
            mChat = chat;
            int uid = AppData.getUid();
            String chatId = chat.getChatId();
            // A chat without a last message id has no message; the text builder gets null.
            IMMessage message = chat.getMoId() == null ? null : IMMessageDBManager.getInstance().getItem(uid, chat.getMoId());
            CharSequence content = null;
            switch (chat.getChatType()) {
                case 1: {
                    // A single chat's id is the peer's uid. Until that profile is cached the title
                    // is the raw id; getUser asks for it, and onCacheEvent reloads with the name.
                    UserObject user = getUser(StringUtils.parseInt(chatId));
                    mTitleView.setText(user == null ? chatId : Users.getName(user));
                    mIconView.load(user == null ? null : user.getAvatarUrl(), false);
                    break;
                }
                case 2:
                    mTitleView.setText(IMGroupDBManager.getInstance().getGroupName(uid, chatId));
                    mIconView.load(IMGroupDBManager.getInstance().getGroupIcon(uid, chatId), true);
                    break;
                case -1: {
                    SimpleChat simpleChat = SimpleChatDBManager.getInstance().getItem(uid, chatId);
                    if (simpleChat != null) {
                        // Title, icon and content are stored as strings, read as ints and turned
                        // into text and icon by SimpleChatText and SimpleChatIcon.
                        mTitleView.setText(SimpleChatText.getText(StringUtils.parseInt(simpleChat.getTitle())));
                        mIconView.load(SimpleChatIcon.getIcon(StringUtils.parseInt(simpleChat.getIcon())));
                        content = SimpleChatText.getText(StringUtils.parseInt(simpleChat.getContent()));
                    }
                    break;
                }
                default:
                    mTitleView.setText(SYSTEM_CHAT_ID.equals(chatId) ? getString(R.string.system_notification) : chatId);
                    mIconView.load(R.drawable.chat_placeholder_image);
                    break;
            }
            // A simple chat's own content wins. Every other row, or a simple chat whose record is
            // missing, shows its last message.
            if (content == null) {
                UserObject from = message == null ? null : getUser(message.getFrom());
                // The do-not-disturb flag is handed to the text builder.
                boolean free = ChatSettingDBManager.getInstance().isDnd(uid, chatId);
                content = mTextBuilder.set(new SpannableStringBuilder(), free, message, chat, from).build();
            }
            mContentView.setText(content);
            // A sort key of 0 or less shows no time.
            mTimeView.setText(chat.getSortKey() > 0 ? DateTime.getShortDateTime(chat.getSortKey()) : "");
            mCountView.setVisibility(chat.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            mCountView.setText(String.valueOf(chat.getUnreadCount()));
        }

        private UserObject getUser(int uid) {
            UserObject user = Cache.getUserRepository().get(uid);
            // Only positive uids are requested. An uncached user is requested again on every bind
            // until it is stored.
            if (user == null && uid > 0) {
                Cache.getUserRepository().update(uid);
            }
            return user;
        }

        @Override
        public void onClick(View v) {
            open(mChat);
        }
    }
}
