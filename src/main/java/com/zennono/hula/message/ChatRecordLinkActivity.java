/*
 * Shows the link records of one chat in a list, filters them as the user types, and joins a game
 * from a tapped record. The chat id comes from the launching intent or from restored state, and it
 * must be set before the adapter loads its data. For that reason onCreate runs getBundle,
 * initView, initAdapter and then checkContent in that order. Two empty views are kept apart: one
 * for a chat with no records at all, and one for a search that matches nothing. The activity stays
 * registered with the default EventBus from onCreate to onDestroy, so cache events can redraw the
 * rows.
 */
package com.zennono.hula.message;

import android.content.Intent;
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
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.message.adapter.ChatRecordLinkAdapter;
import com.zennono.hula.message.item.LinkRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatRecordLinkActivity extends BaseActivity implements View.OnClickListener, SimpleViewListener {

    private ImageView     common_search_home_iv;
    private TextView      common_search_target_tv;
    private EditText      common_search_bar_et;
    private RecyclerView  chat_record_link_list_rv;
    /**
     * Shown only when a non-empty search returns no rows; its text names the keyword that failed.
     */
    private TextView      chat_record_link_empty_tv;
    /**
     * Shown only when the chat has no records at start-up, before any search.
     */
    private TextView      chat_record_link_empty_content_tv;
    
    private ChatRecordLinkAdapter mAdapter = null;
    /**
     * Id of the chat whose links are listed; the adapter and the chat-type lookup read it, and it
     * is saved across recreation.
     */
    private String mChatId = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_record_link_layout);
        // Must run before initAdapter, which passes mChatId to the adapter's initData.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initTarget();
        checkContent();
    }
    
    /**
     * Saved state takes priority over the intent so a recreated activity keeps its chat; mChatId
     * stays null if neither holds the "chat_id" key.
     */
    private void getBundle(Bundle bundle) {
        if (bundle == null) {
            mChatId = getIntent().getStringExtra("chat_id");
        }else {
            mChatId = bundle.getString("chat_id");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("chat_id", mChatId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        common_search_home_iv           = (ImageView) findView(R.id.common_search_home_iv);
        common_search_target_tv         = (TextView)  findView(R.id.common_search_target_tv);
        common_search_bar_et            = (EditText)  findView(R.id.common_search_bar_et);
        chat_record_link_list_rv        = (RecyclerView) findView(R.id.chat_record_link_list_rv);
        chat_record_link_empty_tv       = (TextView) findView(R.id.chat_record_link_empty_tv);
        chat_record_link_empty_content_tv = (TextView) findView(R.id.chat_record_link_empty_content_tv);
        
        chat_record_link_list_rv.setHasFixedSize(true);
        chat_record_link_list_rv.setItemAnimator(new DefaultItemAnimator());
        chat_record_link_list_rv.setLayoutManager(new LinearLayoutManager(this));
        // Puts 3 dp of spacing between rows, converted to pixels for the current screen density.
        int decorationSize = ScreenUtils.dipToPx(this, 3.0F);
        SpacingDecoration decoration = new SpacingDecoration(decorationSize, 1, false, true);
        chat_record_link_list_rv.addItemDecoration(decoration);
        
        common_search_home_iv.setOnClickListener(this);
        ViewTools.setViewFlip(common_search_home_iv);

        // Every edit, including deletions, reruns the search against the adapter.
        common_search_bar_et.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                startSearch();
            }
        });
    }
    
    private void initTarget() {
        common_search_target_tv.setVisibility(View.VISIBLE);
        common_search_target_tv.setText(R.string.link);
    }

    private void initAdapter() {
        mAdapter = new ChatRecordLinkAdapter(this, this);
        mAdapter.initData(mChatId);
        chat_record_link_list_rv.setAdapter(mAdapter);
    }

    /**
     * Runs once at start-up; with zero items only the no-content view shows, and both the list and
     * the search-empty view are hidden.
     */
    private void checkContent() {
        if (mAdapter.getItemCount() == 0) {
            chat_record_link_empty_content_tv.setVisibility(View.VISIBLE);
            chat_record_link_list_rv.setVisibility(View.GONE);
            chat_record_link_empty_tv.setVisibility(View.GONE);
        }else {
            chat_record_link_list_rv.setVisibility(View.VISIBLE);
            chat_record_link_empty_content_tv.setVisibility(View.GONE);
            chat_record_link_empty_tv.setVisibility(View.GONE);
        }
    }
    
    private void startSearch() {
        // Trimmed so that input of only spaces counts as empty and restores the full list.
        String keyword = common_search_bar_et.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(keyword)) {
            showEmptyView(false);
            mAdapter.clearSearch();
            mAdapter.notifyDataSetChanged();
        }else {
            // The notify must follow the search so the rows redraw. The count read afterwards is
            // the filtered count, so zero matches switches to the keyword-specific empty text.
            mAdapter.searchKeyword(keyword);
            mAdapter.notifyDataSetChanged();
            if (mAdapter.getItemCount() == 0) {
                showEmptyView(true);
                setSearchEmptyText(keyword);
            }else {
                showEmptyView(false);
            }
        }
    }
    
    private void setSearchEmptyText(String keyword) {
        // The keyword is first wrapped by the highlight format string, then that result is placed
        // into the empty-result message and rendered as HTML.
        String colorFmt = getString(com.zennono.hula.search.R.string.high_light_text, keyword);
        String target   = StringUtils.format(R.string.search_text_result_empty, colorFmt);
        
        CompatUtils.setHtml(chat_record_link_empty_tv, target);
    }

    private void showEmptyView(boolean visible) {
        if (visible) {
            chat_record_link_empty_tv.setVisibility(View.VISIBLE);
            chat_record_link_list_rv.setVisibility(View.GONE);
        }else {
            chat_record_link_empty_tv.setVisibility(View.GONE);
            chat_record_link_list_rv.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed with its request code to GameManager.exitGame, whatever the
        // result code is.
        GameManager.exitGame(this, requestCode);
    }
    
    @Override
    public void onClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Only event id 501 that carries a positive userId triggers a full redraw; other cache
        // events are ignored.
        if (event.getId() == 501 && event.getInt("userId") > 0) {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate; without it the default bus would keep a
        // reference to this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onAction(final int action, final int index, final View view, Object... args) {
        final LinkRecord record = (LinkRecord) args[0];
        IMExtendS extend = record.getExtend();
        int chatType = IMChatDBManager.getInstance().getChatType(AppData.getUid(), mChatId);
        GameManager.joinGame(this, mChatId, chatType, extend);
    }
}
