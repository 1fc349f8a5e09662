package com.zennono.hula.message.chat2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The avatars of the members on a group's voice call; a tap passes the row's position on.
 */
public class ChatCallMemberAdapter extends RecyclerView.Adapter<ChatCallMemberAdapter.MemberViewHolder> {

    private Context mContext;
    private SimpleOnItemClickListener mListener;
    private List<Integer> mUidList;

    ChatCallMemberAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mUidList = new ArrayList<>();
    }

    /**
     * Replaces the members; the caller notifies the adapter.
     */
    public void update(List<Integer> list) {
        // The members are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the rows.
        mUidList.clear();
        mUidList.addAll(list);
    }

    public int getItem(int position) {
        // The position must be within 0..size-1; the uid is unboxed.
        return mUidList.get(position);
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is not attached here, because RecyclerView adds the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_call_member_layout, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mUidList.size();
    }

    /**
     * This is an inner class, not a static one, so it reads the adapter's context and listener.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mAvatarView;

        MemberViewHolder(View itemView) {
            super(itemView);
            mAvatarView = itemView.findViewById(R.id.chat_call_member_avatar_iv);
            itemView.setOnClickListener(this);
        }

        void bind(int uid) {
            UserObject user = Cache.getUserRepository().get(uid);
            // An uncached member shows the default avatar and asks the repository for the user. A
            // later bind picks up the real avatar.
            if (user == null) {
                Cache.getUserRepository().update(uid);
                ImageLoader.loadDefaultAvatar(mContext, mAvatarView);
            } else {
                ImageLoader.loadAvatar(mContext, user.getAvatarUrl(), ImageLoader.SUFFIX_128, mAvatarView);
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition is -1 (NO_POSITION) while the row is being removed, so the
                // listener must check it before calling getItem.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
