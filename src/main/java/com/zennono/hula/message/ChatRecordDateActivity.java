/*
 * Shows a vertical list built by ChatRecordDateAdapter for the chat whose id comes from the
 * "chat_id" extra, or from saved state after recreation.
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.message.adapter.ChatRecordDateAdapter;

public class ChatRecordDateActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private ChatRecordDateAdapter mAdapter;
    private String mChatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_record_date_layout);
        // Must run before initAdapter, because the adapter's initData needs mChatId.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initActionBar(true, R.string.find_chat_record);
    }

    private void getBundle(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, so a recreated screen keeps the same chat
        // id.
        if (savedInstanceState == null) {
            mChatId = getIntent().getStringExtra("chat_id");
        } else {
            mChatId = savedInstanceState.getString("chat_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("chat_id", mChatId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findView(R.id.chat_record_date_list_rv);
        // Tells RecyclerView that item changes do not alter its own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        mAdapter = new ChatRecordDateAdapter(this);
        mAdapter.initData(mChatId);
        mRecyclerView.setAdapter(mAdapter);
    }
}
