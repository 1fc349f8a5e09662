/*
 * Runs the global search screen. Each change to the search bar rebuilds a sectioned result list
 * from a local Searcher, and taps on rows open profiles, chats, per-chat record search, games or a
 * wider search. initView wires the text listener and initAdapter builds the Searcher and adapter,
 * and startSearch needs both. A server-side contact lookup goes out through API.userApi with
 * request code 21, and onReceiveResult handles its reply. EventBus subscribers keep the Searcher's
 * contact and group data in step with friend, user and cache events until onDestroy unregisters
 * them.
 */
package com.zennono.hula.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.SearchUserRespData;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.KeyboardTools;
import com.zennono.hula.core.tools.Validator;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.search.adapter.SearchListAdapter;
import com.zennono.hula.search.result.SearchGameResult;
import com.zennono.hula.search.result.SearchGroupResult;
import com.zennono.hula.search.result.SearchRecordResult;
import com.zennono.hula.search.result.SearchUserResult;
import com.zennono.hula.search.target.Searcher;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements HttpReceiver, View.OnClickListener, SimpleViewListener {
    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private SearchListAdapter mAdapter;
    /**
     * Built in initAdapter and set to null in onDestroy, so startSearch and every event handler
     * check it for null before use.
     */
    private Searcher mSearcher;
    /**
     * Created lazily by showEmptyTipDialog and reused until dismissEmptyTipDialog clears it.
     */
    private MessageDialog mEmptyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is undone in onDestroy; the @Subscribe methods below receive events on the
        // main thread only while registered.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_search_layout);
        // initView must run first: initAdapter attaches the adapter to mRecyclerView, which
        // initView looks up.
        initView();
        initAdapter();
    }

    private void initView() {
        ImageView flipIv = findView(R.id.common_search_home_iv);
        flipIv.setOnClickListener(this);
        ViewTools.setViewFlip(flipIv);
        mEditText = findView(R.id.common_search_bar_et);
        mRecyclerView = findView(R.id.search_result_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The whole list is rebuilt on every text change, with no delay or batching between
        // keystrokes.
        mEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                startSearch();
            }
        });
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            KeyboardTools.hideKeyboard(mEditText);
            mEditText.clearFocus();
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the keyboard is hidden.
            return false;
        });
    }

    private void initAdapter() {
        mSearcher = new Searcher();
        mSearcher.initContactList();
        mSearcher.initGroupList();
        mSearcher.setLightColor(CompatUtils.getColor(this, R.color.colorLightText));
        mAdapter = new SearchListAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Rebuilds the adapter contents from scratch: up to four match sections (contacts, groups,
     * records, games), then a fixed block of rows that appear whenever the keyword is non-empty,
     * and one notifyDataSetChanged at the end.
     */
    private void startSearch() {
        String keyword = mEditText.getText().toString().trim();
        // The keyword is trimmed first, so a bar holding only spaces clears the list like an empty
        // one.
        if (StringUtils.isNullOrEmpty(keyword)) {
            mAdapter.clearList();
            mAdapter.notifyDataSetChanged();
        } else {
            if (mSearcher != null) {
                mAdapter.clearList();
                // The letter check is passed to the contact and group searches only; record and
                // game searches take the keyword alone.
                boolean english = Validator.isLetter(keyword);
                List<ViewData> contacts = mSearcher.searchUser(keyword, english);
                int contactCount = contacts.size();
                if (contactCount > 0) {
                    addTitleItem(R.string.title_contacts);
                    // The 3 passed here is the same threshold the more-row check below compares
                    // against.
                    mAdapter.addList(contacts, 3);
                    // Example: 5 matching contacts give a type-1 title row, the addList call, a
                    // type-6 row whose group id is "-1", then a type-9 row; with 2 contacts the
                    // type-6 row is left out.
                    if (contactCount > 3) {
                        addMoreItem(R.string.more_contacts, 6, -1);
                    }
                    mAdapter.addItem(new ViewData(null, 9, ""));
                }
                List<ViewData> groups = mSearcher.searchGroup(keyword, english);
                int groupCount = groups.size();
                if (groupCount > 0) {
                    addTitleItem(R.string.title_chat_group);
                    mAdapter.addList(groups, 3);
                    if (groupCount > 3) {
                        addMoreItem(R.string.more_chat_group, 6, -2);
                    }
                    mAdapter.addItem(new ViewData(null, 9, ""));
                }
                List<ViewData> records = mSearcher.searchRecord(keyword);
                int recordCount = records.size();
                if (recordCount > 0) {
                    addTitleItem(R.string.title_chat_record);
                    mAdapter.addList(records, 3);
                    if (recordCount > 3) {
                        addMoreItem(R.string.more_chat_record, 6, -3);
                    }
                    mAdapter.addItem(new ViewData(null, 9, ""));
                }
                List<ViewData> games = mSearcher.searchGame(keyword);
                int gameCount = games.size();
                if (gameCount > 0) {
                    addTitleItem(R.string.title_game);
                    mAdapter.addList(games, 3);
                    if (gameCount > 3) {
                        addMoreItem(R.string.more_game, 6, -4);
                    }
                    mAdapter.addItem(new ViewData(null, 9, ""));
                }
                // These trailing rows are added even when every section above is empty: a type-7
                // row, then type-8 rows for live rooms (group id 3), followings (1) and followers
                // (2), with type-9 rows between.
                mAdapter.addItem(new ViewData(null, 7, ""));
                mAdapter.addItem((new ViewData(null, 9, "")));
                addMoreItem(R.string.search_live_room, 8, 3);
                mAdapter.addItem((new ViewData(null, 9, "")));
                addMoreItem(R.string.search_followings, 8, 1);
                addMoreItem(R.string.search_followers, 8, 2);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Title rows are type 1 and carry the resolved string as their data and an empty group id.
     */
    private void addTitleItem(int resId) {
        String name = getString(resId);
        mAdapter.addItem((new ViewData(name, 1, "")));
    }

    /**
     * The group id is stored as text; onAction turns it back into an int with Integer.valueOf for
     * actions 5 and 7, e.g. "-2" becomes -2.
     */
    private void addMoreItem(int resId, int type, int groupId) {
        String name = getString(resId);
        mAdapter.addItem((new ViewData(name, type, String.valueOf(groupId))));
    }

    /**
     * Shows a loading dialog and sends the trimmed keyword with request code 21; onReceiveResult
     * dismisses the dialog when that reply arrives.
     */
    private void searchContact() {
        showLoadingDialog(R.string.find_contact_now);
        CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
        generalReqData.putString("keyword", mEditText.getText().toString().trim());
        API.userApi(this, (byte) 21, generalReqData);
    }

    /**
     * The item data is cast to a different result class for each action id, so an action id must
     * only come from a row whose data has that class.
     */
    @Override
    public void onAction(int actionId, int position, View view, Object... data) {
        ViewData item = mAdapter.getItem(position);
        switch (actionId) {
            case 1:
                Navigation.startHomePageActivity(this, RequestCode.HOME_PAGE,
                        ((SearchUserResult) item.getData()).getUid());
                break;
            case 2:
                Navigation.startChatRoomActivity(this,
                        ((SearchGroupResult) item.getData()).getGid(), 2);
                break;
            case 4:
                String chatKeyword = mEditText.getText().toString().trim();
                SearchRecordResult recordResult = (SearchRecordResult) item.getData();
                // More than one matching message in the chat opens the per-chat record search with
                // the keyword; a single match opens the chat room positioned at that message's
                // moId.
                if (recordResult.getCount() > 1) {
                    Navigation.startSearchChatRecordActivity(this, RequestCode.SEARCH_CHAT_RECORD,
                            recordResult.getChatId(), recordResult.getChatType(), chatKeyword);
                } else {
                    Navigation.startChatRoomActivity(this, recordResult.getChatId(),
                            recordResult.getChatType(), recordResult.getMoId(), chatKeyword);
                }
                break;
            case 3:
                GameManager.enterGame(this, ((SearchGameResult) item.getData()).getGameId());
                break;
            case 6:
                searchContact();
                break;
            case 5:
            case 7:
                String moreKeyword = mEditText.getText().toString().trim();
                // Integer.valueOf throws NumberFormatException if the row's group id text is not a
                // number.
                Navigation.startGlobalSearchActivity(this, RequestCode.GLOBAL_SEARCH,
                        Integer.valueOf(item.getGroupId()), moreKeyword);
                break;
        }
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData respData) {
        // Only the contact lookup's request code is handled; other replies are ignored.
        if (requestCode == 21) {
            dismissLoadingDialog();
            // Code 1000 counts as success; any other code shows the server's description as a
            // toast.
            if (respData.getCode() == 1000) {
                SearchUserRespData contactRespData = (SearchUserRespData) respData;
                // A success reply with uid 0 means no user matched, so the tip dialog is shown
                // instead of a profile.
                if (contactRespData.getUid() == 0) {
                    showEmptyTipDialog();
                } else {
                    Navigation.startHomePageActivity(this, RequestCode.HOME_PAGE, contactRespData.getUid());
                }
            } else {
                showToast(respData.getDesc());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned request code is passed to GameManager.exitGame, whatever screen returned
        // it.
        GameManager.exitGame(this, requestCode);
    }

    private void showEmptyTipDialog() {
        // The dialog's title, content and button are set only when it is first built.
        if (mEmptyDialog == null) {
            mEmptyDialog = new MessageDialog(this);
            mEmptyDialog.setTitleText(R.string.hint);
            mEmptyDialog.setContent(R.string.user_not_exist_tip);
            mEmptyDialog.setConfirmBtn(R.string.confirm_know);
        }
        mEmptyDialog.show();
    }

    private void dismissEmptyTipDialog() {
        if (mEmptyDialog != null) {
            mEmptyDialog.dismiss();
            // Clearing the field makes the next showEmptyTipDialog build a fresh dialog.
            mEmptyDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The home icon is the only view given this listener, so any click here closes the screen
        // as cancelled.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        // For event 305 the user's entry is removed and re-added, so the Searcher holds fresh data
        // for that uid; a missing or non-positive uid is ignored.
        if (event.getId() == 305) {
            int uid = event.getInt("userId");
            if (uid > 0 && mSearcher != null) {
                mSearcher.removeUserItem(uid);
                mSearcher.addUserItem(uid);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendEvent(FriendEvent event) {
        switch (event.getId()) {
            // 1102 reloads the whole contact list, 1104 drops one user, and 1105 replaces one user
            // by removing and re-adding it.
            case 1102:
                if (mSearcher != null) {
                    mSearcher.initContactList();
                }
                break;
            case 1104:
                int uid1 = event.getInt("userId");
                if (uid1 > 0 && mSearcher != null) {
                    mSearcher.removeUserItem(uid1);
                }
                break;
            case 1105:
                int uid2 = event.getInt("userId");
                if (uid2 > 0 && mSearcher != null) {
                    mSearcher.removeUserItem(uid2);
                    mSearcher.addUserItem(uid2);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            // Both 2001 and 2002 refresh a single user entry in place.
            case 2001:
            case 2002:
                int uid = event.getInt("userId");
                if (uid > 0 && mSearcher != null) {
                    mSearcher.updateUserItem(uid);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            // user info updated
            case 501:
                int uid = event.getInt("userId");
                if (uid > 0 && mSearcher != null) {
                    mSearcher.updateUserItem(uid);
                }
                break;
            // group info updated
            case 503:
                String gid = event.getString("groupId");
                if (!StringUtils.isEmpty(gid) && mSearcher != null) {
                    // An unknown group id is added, a known one updated, so a group first seen
                    // here still becomes searchable.
                    mSearcher.updateOrAddGroupItem(gid);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        // Only a 401 event whose "connected" flag is true triggers checkUserList.
        if (event.getId() == 401) {
            if (event.getBoolean("connected")) {
                if (mSearcher != null) {
                    mSearcher.checkUserList();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing mSearcher makes any later startSearch or handler call skip its work.
        mSearcher = null;
        EventBus.getDefault().unregister(this);
        // Dismissing here keeps the dialog from staying attached to a finished activity.
        dismissEmptyTipDialog();
        super.onDestroy();
    }
}
