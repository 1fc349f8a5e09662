package com.zennono.hula.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.message.adapter.ChatRecordAdapter;

/**
 * Finds one chat's records ("chat_id", "chat_type" extras): a keyword search of its text messages,
 * whose rows open the chat at that message, and the ways to its records by date, link and media,
 * and, in a group, by member.
 */
public class ChatRecordSearchActivity extends BaseActivity implements View.OnClickListener {

    private String mChatId;
    private int mChatType;
    private ChatRecordAdapter mAdapter;
    private RecyclerView mListView;
    private View mEntryView;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_record_search_layout);
        mChatId = getIntent().getStringExtra("chat_id");
        mChatType = getIntent().getIntExtra("chat_type", 0);
        initActionBar(true, R.string.find_chat_record);

        mEntryView = findView(R.id.chat_record_search_entry_ll);
        mEmptyView = findView(R.id.chat_record_search_empty_tv);
        mListView = findView(R.id.chat_record_search_list_rv);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChatRecordAdapter(this);
        mListView.setAdapter(mAdapter);

        findView(R.id.chat_record_search_date_tv).setOnClickListener(this);
        findView(R.id.chat_record_search_link_tv).setOnClickListener(this);
        findView(R.id.chat_record_search_media_tv).setOnClickListener(this);
        View memberView = findView(R.id.chat_record_search_member_tv);
        memberView.setOnClickListener(this);
        // The member entry exists only for chat type 2, a group; other types hide it.
        memberView.setVisibility(mChatType == 2 ? View.VISIBLE : View.GONE);

        EditText inputView = findView(R.id.chat_record_search_input_et);
        inputView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    private void search(String keyword) {
        // Three states: an empty keyword shows the entry views; hits show the list; a keyword
        // without hits shows the empty text.
        boolean searching = !keyword.isEmpty();
        // The adapter is not queried for an empty keyword. Its last results stay in it, but the
        // list is hidden.
        boolean found = searching && mAdapter.search(mChatId, keyword);
        mAdapter.notifyDataSetChanged();
        mEntryView.setVisibility(searching ? View.GONE : View.VISIBLE);
        mListView.setVisibility(found ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(searching && !found ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_record_search_date_tv) {
            // Each entry gets this chat's id. The member screen reads it as its "group_id".
            Navigation.startChatRecordDateActivity(this, 0, mChatId);
        } else if (id == R.id.chat_record_search_link_tv) {
            Navigation.startChatRecordLinkActivity(this, 0, mChatId);
        } else if (id == R.id.chat_record_search_media_tv) {
            Navigation.startChatRecordMediaActivity(this, 0, mChatId);
        } else if (id == R.id.chat_record_search_member_tv) {
            Navigation.startChatRecordMemberActivity(this, 0, mChatId);
        }
    }
}
