package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.message.R;
import com.zennono.hula.message.utils.ChatTextBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The system notification chat's messages, newest first, a page at a time; a tap passes the
 * row's position on.
 */
public class SystemNotificationAdapter extends RecyclerView.Adapter<SystemNotificationAdapter.NotificationViewHolder> {

    /**
     * Must equal MessagePageFragment's SYSTEM_CHAT_ID, the id this chat is stored under.
     */
    private static final String CHAT_ID = "system_chat_notification";
    private static final int PAGE_SIZE = 20;

    private Context mContext;
    private SimpleOnItemClickListener mListener;
    private List<IMMessage> mMessageList;
    private ChatTextBuilder mTextBuilder;

    public SystemNotificationAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mMessageList = new ArrayList<>();
        mTextBuilder = new ChatTextBuilder(context);
    }

    /**
     * Replaces whatever is loaded with the newest page.
     */
    public void initData() {
        mMessageList.clear();
        mMessageList.addAll(IMMessageDBManager.getInstance().getPage(AppData.getUid(), CHAT_ID, PAGE_SIZE));
    }

    /**
     * Adds the page older than the last row; false when there is none.
     */
    public boolean nextPage() {
        if (mMessageList.isEmpty()) {
            return false;
        }
        // The list is newest first, so the last row is the oldest; its time bounds the next page.
        long time = mMessageList.get(mMessageList.size() - 1).getTime();
        List<IMMessage> list = IMMessageDBManager.getInstance().getLastPage(AppData.getUid(), CHAT_ID, PAGE_SIZE, time);
        // Appended at the end, keeping newest first.
        mMessageList.addAll(list);
        return !list.isEmpty();
    }

    /**
     * Puts the stored message at the top.
     */
    public void insertMessage(String moId) {
        IMMessage message = IMMessageDBManager.getInstance().getItem(AppData.getUid(), moId);
        if (message != null) {
            mMessageList.add(0, message);
        }
    }

    public IMMessage getItem(int position) {
        return mMessageList.get(position);
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_system_notification_layout, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTextView;
        private TextView mTimeView;

        NotificationViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.system_notification_item_text_tv);
            mTimeView = itemView.findViewById(R.id.system_notification_item_time_tv);
            itemView.setOnClickListener(this);
        }

        void bind(IMMessage message) {
            // The chat row is read on every bind. No sender and no do-not-disturb flag are passed.
            mTextView.setText(mTextBuilder.set(new SpannableStringBuilder(), false, message,
                    IMChatDBManager.getInstance().getItem(AppData.getUid(), CHAT_ID), null).build());
            mTimeView.setText(DateTime.getShortDateTime(message.getTime()));
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                // pending, and is passed on as it is.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
