/*
 * Shows the current user's chat groups in a list and returns the id of the group tapped to the
 * caller. onCreate registers with the EventBus, sets up the RecyclerView and its adapter, and then
 * fills mDataList with one lookup per group id. Tapping a row puts "group_id" into the result with
 * RESULT_OK and finishes. A cache event with id 501 and a true "connected" flag rebinds every row.
 * The adapter and view holder read mDataList directly, so it must be filled before the first
 * layout pass, because getItemCount would otherwise read a null list.
 */
package com.zennono.hula.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectChatGroupActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private List<ChatGroup> mDataList;
    private ChatGroupAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach this instance only while
        // it exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_select_chat_group_layout);
        initView();
        // The adapter is attached before initData runs, so initData ends with notifyDataSetChanged
        // to show the rows it loads.
        initAdapter();
        initData();
        initActionBar(true, R.string.select_group_chat);
    }

    private void initView() {
        mRecyclerView = findView(R.id.select_chat_group_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        mAdapter = new ChatGroupAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initData() {
        mDataList = new ArrayList<>();
        // Group ids come from the chat records of the current uid, and each id is then resolved
        // against the group table.
        List<String> groupList = IMChatDBManager.getInstance()
                .getGroupList(AppData.getUid());
        // A null or empty id list leaves mDataList empty, so the screen shows no rows.
        if (groupList != null && !groupList.isEmpty()) {
            for (String groupId : groupList) {
                ChatGroup group = IMGroupDBManager.getInstance()
                        .getGroup(AppData.getUid(), groupId);
                mDataList.add(group);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void onItemClick(int position) {
        // The position comes from the view holder's getAdapterPosition, so it indexes mDataList as
        // currently bound.
        ChatGroup saveObject = mDataList.get(position);
        Intent intent = new Intent();
        intent.putExtra("group_id", saveObject.getGid());
        setResult(RESULT_OK, intent);
        smoothFinish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(CacheEvent event) {
        // Only id 501 is handled; every other event id is ignored.
        switch (event.getId()) {
            case 501:
                boolean connected = event.getBoolean("connected");
                if (connected) {
                    // Rebinding every row runs bind again, which calls update() on each group
                    // before it reads the icon and name.
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Inner, non-static class, so it reads the activity's mDataList directly instead of keeping
     * its own copy.
     */
    public class ChatGroupAdapter extends RecyclerView.Adapter<ChatGroupViewHolder> {

        @NonNull
        @Override
        public ChatGroupViewHolder onCreateViewHolder(
                @NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.item_select_target_chat_layout, viewGroup, false);
            return new ChatGroupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ChatGroupViewHolder
                                             chatRelationViewHolder, int position) {
            ChatGroup saveObject = mDataList.get(position);
            chatRelationViewHolder.bind(saveObject);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }

    class ChatGroupViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private GroupImageView avatar_iv;

        private TextView name_tv;

        ChatGroupViewHolder(View view) {
            super(view);
            avatar_iv = view.findViewById(R.id.select_target_chat_avatar_iv);
            name_tv = view.findViewById(R.id.select_target_chat_name_tv);
            view.setOnClickListener(this);
        }

        public void bind(ChatGroup saveObject) {
            // update() runs on every bind, so recycled or rebound rows show the group's latest
            // icon and name.
            saveObject.update();
            avatar_iv.load(saveObject.getGroupIcon(), true);
            String name = saveObject.getGroupName();
            name_tv.setText(name);
        }

        @Override
        public void onClick(View v) {
            // Forwards the holder's current position to the activity, which turns it into the
            // selected group id.
            onItemClick(getAdapterPosition());
        }
    }
}
