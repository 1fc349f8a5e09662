/*
 * Searches the messages of a single chat. The chat id and starting keyword come from the launching
 * intent or from saved state, and the chat type is read from the chat database for the current
 * user. onCreate's order matters: getBundle sets the ids, initView and initAdapter build the views
 * and Searcher, and initTarget(true) then writes the keyword into the bar, whose change listener
 * runs the first search with no typing. Matches appear under a header row for the chat, and
 * tapping a row opens the chat room at that message. User and group cache events refresh the
 * header's chat name.
 */
package com.zennono.hula.search;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.KeyboardTools;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.search.adapter.SearchListAdapter;
import com.zennono.hula.search.result.SearchRecordResult;
import com.zennono.hula.search.target.Searcher;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View fields are named after the layout ids they are looked up from.
 */
public class SearchChatRecordActivity extends BaseActivity implements SimpleViewListener, View.OnClickListener {
    private ImageView common_search_home_iv;
    private TextView common_search_target_tv;
    private EditText common_search_bar_et;
    private RecyclerView search_result_list_rv;
    private TextView search_result_empty_tv;

    /**
     * Set once in getBundle and used by every search and header refresh; an empty id leaves
     * initTarget doing nothing.
     */
    private String mChatId;
    private String mKeyword;
    private int mChatType;
    private Searcher mSearcher;
    private SearchListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_search_layout);
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        // true marks the first load: it allows a group fetch and fills the search bar with
        // mKeyword.
        initTarget(true);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mChatId = getIntent().getStringExtra("chat_id");
            mKeyword = getIntent().getStringExtra("keyword");
        } else {
            mChatId = savedInstanceState.getString("chat_id");
            mKeyword = savedInstanceState.getString("keyword");
        }
        // The type decides in initTarget whether mChatId is read as a user id (1) or a group id
        // (2), and it is copied into the header row.
        mChatType = IMChatDBManager.getInstance().getChatType(AppData.getUid(), mChatId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones getBundle reads back, so a recreated screen restores the same
        // chat and keyword.
        outState.putString("chat_id", mChatId);
        outState.putString("keyword", mKeyword);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        common_search_home_iv = findView(R.id.common_search_home_iv);
        ViewTools.setViewFlip(common_search_home_iv);

        common_search_target_tv = findView(R.id.common_search_target_tv);

        common_search_bar_et = findView(R.id.common_search_bar_et);
        search_result_list_rv = findView(R.id.search_result_list_rv);
        search_result_empty_tv = findView(R.id.search_result_empty_tv);
        search_result_list_rv.setHasFixedSize(true);
        search_result_list_rv.setItemAnimator(new DefaultItemAnimator());
        search_result_list_rv.setLayoutManager(new LinearLayoutManager(this));

        common_search_bar_et.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                startSearch();
            }
        });

        common_search_bar_et.setOnEditorActionListener((v, actionId, event) -> {
            KeyboardTools.hideKeyboard(common_search_bar_et);
            common_search_bar_et.clearFocus();
            return false;
        });

        common_search_home_iv.setOnClickListener(this);
    }

    private void initAdapter() {
        mSearcher = new Searcher();
        mSearcher.initContactList();
        mSearcher.initGroupList();
        mSearcher.setLightColor(CompatUtils.getColor(this, R.color.colorLightText));
        mAdapter = new SearchListAdapter(this, this);
        search_result_list_rv.setAdapter(mAdapter);
    }

    /**
     * Works out the header's chat name and shows it; called with true from onCreate and with false
     * from cache events, so a refresh neither refetches nor resets the typed keyword.
     */
    private void initTarget(boolean isCacheLoad) {
        if (!StringUtils.isEmpty(mChatId)) {
            String target = "";
            if (mChatType == 1) {
                // For type 1 the chat id must be numeric; Integer.valueOf throws
                // NumberFormatException otherwise.
                target = Users.getName(Integer.valueOf(mChatId));
            } else if (mChatType == 2) {
                ChatGroup chatGroup = IMGroupDBManager.getInstance().getSimple(AppData.getUid(), mChatId);
                if (chatGroup != null) {
                    chatGroup.update(isCacheLoad);
                    target = chatGroup.getGroupName();
                } else {
                    // With no local group row, a repository fetch is requested on first load; the
                    // target stays empty until a 503 event calls initTarget again.
                    if (isCacheLoad) {
                        Cache.getGroupRepository().update(mChatId);
                    }
                }
            }
            // Chat types other than 1 and 2 still show the label, with empty text.
            common_search_target_tv.setVisibility(View.VISIBLE);
            common_search_target_tv.setText(target);
            if (isCacheLoad) {
                // Setting the text fires afterTextChanged, which runs startSearch with the passed
                // keyword.
                common_search_bar_et.setText(mKeyword);
                // Puts the cursor after the last character of the prefilled keyword.
                common_search_bar_et.setSelection(common_search_bar_et.getText().length());
            }
        }
    }

    /**
     * Clears and refills the adapter for the trimmed keyword, switching between the list and the
     * empty-result text.
     */
    private void startSearch() {
        String keyword = common_search_bar_et.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(keyword)) {
            showEmptyView(false);
            mAdapter.clearList();
            mAdapter.notifyDataSetChanged();
        } else {
            if (mSearcher != null) {
                mAdapter.clearList();
                // Only messages in mChatId are searched, not contacts, groups or games.
                List<ViewData> records = mSearcher.searchChatRecord(mChatId, keyword);
                if (records.size() > 0) {
                    // The header row is type 10 and carries only the chat id and type, no message
                    // id.
                    SearchRecordResult targetResult = new SearchRecordResult();
                    targetResult.setChatId(mChatId);
                    targetResult.setChatType(mChatType);
                    mAdapter.addItem(new ViewData(targetResult, 10, ""));
                    // Unlike the global screen, no count is passed, so the records are added as
                    // one block.
                    mAdapter.addList(records);
                    showEmptyView(false);
                } else {
                    // The empty text is built for the current keyword on every failed search.
                    setSearchEmptyText(keyword);
                    showEmptyView(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showEmptyView(boolean isShow) {
        if (isShow) {
            search_result_empty_tv.setVisibility(View.VISIBLE);
            search_result_list_rv.setVisibility(View.GONE);
        } else {
            search_result_empty_tv.setVisibility(View.GONE);
            search_result_list_rv.setVisibility(View.VISIBLE);
        }
    }

    private void setSearchEmptyText(String keyword) {
        // The keyword is wrapped by the high_light_text resource, placed into the empty-result
        // message, and rendered as HTML.
        String highLigthKeyword = getString(R.string.high_light_text, keyword);
        String searchResultEmpty = StringUtils.format(R.string.search_text_result_empty, highLigthKeyword);
        CompatUtils.setHtml(search_result_empty_tv, searchResultEmpty);
    }

    @Override
    public void onAction(int actionId, int position, View view, Object... data) {
        // Every row tap is handled the same way, including a tap on the header row, since its data
        // is also a SearchRecordResult.
        String keyword = common_search_bar_et.getText().toString().trim();
        SearchRecordResult result = (SearchRecordResult) mAdapter.getItem(position).getData();
        Navigation.startChatRoomActivity(this, result.getChatId(), result.getChatType(), result.getMoId(), keyword);
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            // user info updated
            case 501:
                int uid = event.getInt("userId");
                // Any positive uid re-runs initTarget, not just the uid of this chat, and
                // notifyDataSetChanged re-binds the rows so changed names show.
                if (uid > 0) {
                    initTarget(false);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // group info updated
            case 503:
                String gid = event.getString("groupId");
                if (!StringUtils.isEmpty(gid)) {
                    initTarget(false);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // startSearch checks mSearcher for null, so a text change after this point does nothing.
        mSearcher = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
