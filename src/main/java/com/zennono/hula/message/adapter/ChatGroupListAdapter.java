package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.db.model.SavedGroup;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved groups; clicking a row opens that group's chat room.
 */
public class ChatGroupListAdapter extends RecyclerView.Adapter<ChatGroupListAdapter.ChatGroupViewHolder> {

    private Context mContext;
    private List<SavedGroup> mGroupList;

    public ChatGroupListAdapter(Context context) {
        mContext = context;
        mGroupList = new ArrayList<>();
    }

    /**
     * The new groups are added after the current ones; call clearList first to replace them.
     */
    public void addList(List<SavedGroup> list) {
        if (mGroupList != null) {
            mGroupList.addAll(list);
        }
    }

    public void clearList() {
        mGroupList.clear();
    }

    @Override
    public ChatGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_chat_group_layout, parent, false);
        return new ChatGroupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChatGroupViewHolder holder, int position) {
        holder.bind(getGroup(position));
    }

    private SavedGroup getGroup(int position) {
        return mGroupList.get(position);
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }

    /**
     * Clicking a row casts the context to BaseActivity, so the adapter must be built with a
     * BaseActivity.
     */
    class ChatGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private GroupImageView iconView;
        private TextView nameView;

        ChatGroupViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.chat_group_item_icon_iv);
            nameView = itemView.findViewById(R.id.chat_group_item_name_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(SavedGroup savedGroup) {
            iconView.load(savedGroup.updateIcon(), true);
            nameView.setText(savedGroup.getName());
        }

        @Override
        public void onClick(View view) {
            // The click looks up the row by its current adapter position in the list.
            SavedGroup savedGroup = getGroup(getAdapterPosition());
            // The value 2 is passed as the chat type for a group chat room.
            Navigation.startChatRoomActivity((BaseActivity) mContext, savedGroup.getGid(), 2, savedGroup.getRight());
        }
    }
}
