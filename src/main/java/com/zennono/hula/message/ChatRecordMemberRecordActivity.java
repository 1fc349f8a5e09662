package com.zennono.hula.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.message.adapter.ChatMemberRecordAdapter;

/**
 * One member's messages in a group ("group_id", "uid" extras), newest first, a page more each
 * time the list reaches its end; a row opens the group chat at that message.
 */
public class ChatRecordMemberRecordActivity extends BaseActivity {

    private ChatMemberRecordAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_record_member_record_layout);
        String groupId = getIntent().getStringExtra("group_id");
        // A missing "uid" extra gives 0.
        int uid = getIntent().getIntExtra("uid", 0);
        initActionBar(true, R.string.find_chat_record);

        RecyclerView listView = findView(R.id.chat_record_member_record_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChatMemberRecordAdapter(this);
        mAdapter.initData(groupId, uid);
        // Shows any cached profile at once. It is called again below once the repository has
        // fetched an uncached one.
        mAdapter.updateUser();
        listView.setAdapter(mAdapter);
        // The profile is only fetched when the repository has none for this uid.
        if (Cache.getUserRepository().get(uid) == null) {
            Cache.getUserRepository().update(user -> {
                if (user != null && mAdapter != null) {
                    mAdapter.updateUser();
                    mAdapter.notifyDataSetChanged();
                }
            }, uid);
        }
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom. onScrolled can fire often there,
                // so the list is redrawn only when nextPage actually added rows.
                if (!recyclerView.canScrollVertically(1) && mAdapter.nextPage()) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Late repository callbacks see null and skip the refresh.
        mAdapter = null;
        super.onDestroy();
    }
}
