package com.zennono.hula.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.widget.EditText;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.message.adapter.ChatRecordMemberAdapter;

/**
 * A group's members ("group_id" extra), searchable by name; a member's row opens that member's
 * records in the group.
 */
public class ChatRecordMemberActivity extends BaseActivity {

    private String mGroupId;
    private ChatRecordMemberAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_record_member_layout);
        mGroupId = getIntent().getStringExtra("group_id");
        initActionBar(true, R.string.chat_member);

        RecyclerView listView = findView(R.id.chat_record_member_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChatRecordMemberAdapter(this);
        // The data is loaded before the adapter is attached, so the first layout already shows the
        // members.
        mAdapter.initData(mGroupId);
        listView.setAdapter(mAdapter);
        // Members whose profiles are not cached yet are fetched, then shown with their names.
        if (!mAdapter.getTempList().isEmpty()) {
            Cache.getUserRepository().update(success -> {
                // The answer can arrive after onDestroy has cleared mAdapter; then nothing is
                // refreshed.
                if (success && mAdapter != null) {
                    mAdapter.refreshList(mGroupId);
                    mAdapter.notifyDataSetChanged();
                }
            }, mAdapter.getTempList());
        }

        EditText inputView = findView(R.id.chat_record_member_input_et);
        inputView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                // Text of only spaces counts as empty and brings back the full list.
                if (keyword.isEmpty()) {
                    mAdapter.clearSearch();
                } else {
                    mAdapter.search(keyword);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared so that repository callbacks arriving later see null and skip the refresh.
        mAdapter = null;
        super.onDestroy();
    }
}
