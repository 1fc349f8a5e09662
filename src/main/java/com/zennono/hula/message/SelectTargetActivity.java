/*
 * Lets the user pick a recent chat, a friend or a group as the destination for one ShareInfo
 * payload, then previews it in a SendToChatDialog and sends it. onCreate restores the payload and
 * builds two sets of data: searchable friend and group targets from the friend DB, the group DB
 * and the user cache, and a recent-chat list shown by mListAdapter. Typing a keyword filters those
 * targets into mSearchAdapter, which sits in an overlay over the recent list. Any row click
 * resolves the target, stores it in the dialog and fills its preview by share type, and the
 * dialog's confirm calls onChatConfirm to build and queue IM messages. IMEvent callbacks then post
 * a ShareEvent with id 1701 and close the screen.
 */
package com.zennono.hula.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.event.ShareEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.Validator;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameText;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.widgets.SendToChatDialog;
import com.zennono.hula.search.result.SearchGroupResult;
import com.zennono.hula.search.result.SearchUserResult;
import com.zennono.hula.search.target.SearchGroupTarget;
import com.zennono.hula.search.target.SearchUserTarget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the search overlay and the empty tip, and as the dialog's confirm
 * listener, so each of those paths ends up in this activity.
 */
public class SelectTargetActivity extends BaseActivity
        implements View.OnClickListener, SendToChatDialog.OnChatConfirmListener {

    /**
     * Search box; its text drives mTextChangedListener and its focus drives the underline colour.
     */
    private EditText mInputView;
    /**
     * Underline under the search box; mFocusChangeListener recolours it on focus changes.
     */
    private View mLineView;
    private RecyclerView mListView;
    /**
     * Overlay container shown whenever the trimmed keyword is non-empty; it replaces mListView
     * rather than stacking on it.
     */
    private View mSearchView;
    private TextView mEmptyView;
    private RecyclerView mResultView;

    /**
     * Highlight colour for matched text, read once in initView and used by every getSpannable
     * call.
     */
    private int mLightColor;
    /**
     * A single dialog reused for every choice; setShareUserTarget and setShareGroupTarget
     * overwrite its target each time.
     */
    private SendToChatDialog mChatDialog;

    /**
     * Holds the header, title and CHAT rows; onChatItemClick reads positions from this adapter
     * only.
     */
    private TargetListAdapter mListAdapter;
    /**
     * Holds the TITLE, USER, FOLD and GROUP rows of a search; onUserItemClick and onGroupItemClick
     * read positions from this adapter only.
     */
    private TargetListAdapter mSearchAdapter;

    /**
     * Every user match from the last search, even when the adapter shows only the first three;
     * setFoldExpanding copies rows back from here.
     */
    private List<ViewData> mUserResult;
    private List<ViewData> mGroupResult;

    /**
     * Searchable friend snapshot built by initTarget and rebuilt by refreshUserTarget;
     * searchTarget scans it on each keystroke.
     */
    private List<SearchUserTarget> mUserList;
    /**
     * Searchable group snapshot; initTarget fills it and onIMEvent appends groups from newly
     * created chats.
     */
    private List<SearchGroupTarget> mGroupList;
    /**
     * Friend uids that had no entry in the user cache during initTarget; checkUserList hands them
     * to the cache.
     */
    private List<Integer> mTempList;

    /**
     * The payload being shared. When null, doShareMessage shows nothing, onChatConfirm sends
     * nothing and no ShareEvent is posted.
     */
    private ShareInfo mShareInfo;
    /**
     * Result of the last target lookup; doShareMessage opens the dialog only when it is true.
     */
    private boolean mHasTarget;

    /**
     * View-type constants. Each ViewData carries one as its type, and onCreateViewHolder switches
     * on the same values to choose a layout and holder.
     */
    public class ChatTarget {
        public static final int HEADER = 0;
        public static final int TITLE = 1;
        public static final int CHAT = 2;
        public static final int GROUP = 3;
        public static final int USER = 4;
        public static final int FOLD = 5;
    }

    public SelectTargetActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so IM and cache events are received from the start; onDestroy
        // unregisters to match.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_select_target_layout);
        // Must run before the init calls, because it allocates the lists that initTarget and the
        // search code write into.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        // Fills the friend and group search targets before initData builds the visible recent-chat
        // list.
        initTarget();
        initData();
        // Starts with the recent list visible and both the overlay and the empty tip hidden.
        showSearchView(false);
        showSearchEmptyTip(false);
        initActionBar(true, R.string.select);
    }

    /**
     * Allocates every working list and restores the payload. Saved state is preferred over the
     * launching intent, so a recreated activity keeps the same share. Both sources use the key
     * "share_info".
     */
    private void getBundle(Bundle savedInstanceState) {
        mUserResult = new ArrayList<>();
        mGroupResult = new ArrayList<>();
        mUserList = new ArrayList<>();
        mGroupList = new ArrayList<>();
        mTempList = new ArrayList<>();
        if (savedInstanceState == null) {
            mShareInfo = (ShareInfo) getIntent().getSerializableExtra("share_info");
        } else {
            mShareInfo = (ShareInfo) savedInstanceState.getSerializable("share_info");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same "share_info" key that getBundle reads back on recreation.
        outState.putSerializable("share_info", mShareInfo);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        // The dialog reports a confirmed choice back through onChatConfirm.
        mChatDialog = new SendToChatDialog(this);
        mChatDialog.setListener(this);
        mInputView = (EditText) findView(R.id.select_chat_search_et);
        mLineView = findView(R.id.select_chat_search_line_view);
        mListView = (RecyclerView) findView(R.id.select_chat_list_rv);
        mSearchView = findView(R.id.select_chat_search_view);
        mEmptyView = (TextView) findView(R.id.select_chat_search_empty_tv);
        mResultView = (RecyclerView) findView(R.id.select_chat_search_list_rv);
        mInputView.setOnFocusChangeListener(mFocusChangeListener);
        mInputView.addTextChangedListener(mTextChangedListener);
        // The empty tip and the overlay both go to onClick, where either one clears the search.
        mEmptyView.setOnClickListener(this);
        mSearchView.setOnClickListener(this);
        mLightColor = CompatUtils.getColor(this, R.color.colorLightText);
    }

    /**
     * Both lists use a vertical LinearLayoutManager and the same adapter class; only the rows put
     * in each adapter differ.
     */
    private void initAdapter() {
        mListAdapter = new TargetListAdapter(this);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change drops focus from the search box, which makes
                // mFocusChangeListener reset the underline colour.
                mInputView.clearFocus();
            }
        });
        mListView.setAdapter(mListAdapter);

        mSearchAdapter = new TargetListAdapter(this);
        mResultView.setHasFixedSize(true);
        mResultView.setLayoutManager(new LinearLayoutManager(this));
        mResultView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mInputView.clearFocus();
            }
        });
        mResultView.setAdapter(mSearchAdapter);
    }

    /**
     * Rebuilds the recent list as a header row, a title row, then one CHAT row per chat the DB
     * returns, in that order. With two chats the adapter holds four rows: header, title, chat,
     * chat. addNewChat relies on CHAT rows coming after these two fixed rows.
     */
    private void initData() {
        mTempList.clear();
        mListAdapter.clearList();
        // The header row carries null data; HeaderViewHolder.bind never reads it.
        mListAdapter.addItem(new ViewData("header", ChatTarget.HEADER, null));
        String title = getString(R.string.recent_chat);
        mListAdapter.addItem(new ViewData(title, ChatTarget.TITLE, title));

        List<Chat> data = IMChatDBManager.getInstance().getChatList(AppData.getUid());
        for (Chat chat : data) {
            mListAdapter.addItem(new ViewData(chat, ChatTarget.CHAT, ""));
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one SearchUserTarget per cached friend and one SearchGroupTarget per group chat.
     * Friends missing from the cache are queued in mTempList for checkUserList, so they appear
     * only after a later refresh.
     */
    private void initTarget() {
        mTempList.clear();
        mUserList.clear();
        mGroupList.clear();

        List<Integer> list = FriendDBManager.getInstance().getFriendList(AppData.getUid());
        for (Integer friend : list) {
            int uid = friend.intValue();
            // Skips the current user and any uid of zero or below.
            if (uid == AppData.getUid() || uid <= 0) continue;
            UserObject object = Cache.getUserRepository().get(uid);
            if (object != null) {
                SearchUserTarget target = new SearchUserTarget();
                target.setUid(object.getUid());
                target.setAvatar(object.getAvatarUrl());
                target.setTitle(Users.getName(object));
                // Pinyin forms of the display name and nickname are kept so a letters-only keyword
                // can also match by prefix in findUserTarget.
                target.setTitleX(PinyinUtils.getPinYin(target.getTitle()));
                target.setContent(object.getNickName());
                target.setContentX(PinyinUtils.getPinYin(target.getContent()));
                mUserList.add(target);
            } else {
                mTempList.add(uid);
            }
        }

        List<String> groupList = IMChatDBManager.getInstance().getGroupList(AppData.getUid());
        // A null or empty group list adds no group targets.
        if (groupList != null && !groupList.isEmpty()) {
            for (String groupId : groupList) {
                ChatGroup group = IMGroupDBManager.getInstance().getGroup(AppData.getUid(), groupId);
                if (group != null) {
                    // Group records are updated here with false, while ChatViewHolder.bind passes
                    // true.
                    group.update(false);
                    addGroupTarget(group);
                }
            }
        }
        // Runs last, once mTempList holds every uncached friend uid.
        checkUserList();
    }

    /**
     * Inserts the new chat just before the first existing CHAT row, so it appears at the top of
     * the recent chats under the title. With rows header, title, chatA the index is 2, giving
     * header, title, new, chatA.
     */
    private void addNewChat(Chat chat) {
        if (chat != null) {
            List<ViewData> list = mListAdapter.getList();
            int index = 0;
            int count = list.size();
            for (int i = 0; i < count; i++) {
                ViewData data = list.get(i);
                if (data.getType() == ChatTarget.CHAT) {
                    index = i;
                    break;
                }
            }
            mListAdapter.addItem(index, new ViewData(chat, ChatTarget.CHAT, ""));
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends a group target with the group name and its pinyin form; a null group is ignored.
     */
    private void addGroupTarget(ChatGroup group) {
        if (group != null) {
            SearchGroupTarget target = new SearchGroupTarget();
            target.setGid(group.getGid());
            target.setAvatar(group.getGroupIcon());
            target.setTitle(group.getGroupName());
            target.setPinyin(PinyinUtils.getPinYin(target.getTitle()));
            mGroupList.add(target);
        }
    }

    /**
     * Rebuilds only the friend targets, in the same way as initTarget. It does not collect
     * uncached uids again, so it never queues another cache lookup. Groups are left untouched.
     */
    private void refreshUserTarget() {
        mTempList.clear();
        mUserList.clear();

        List<Integer> list = FriendDBManager.getInstance().getFriendList(AppData.getUid());
        for (Integer friend : list) {
            int uid = friend.intValue();
            if (uid == AppData.getUid() || uid <= 0) continue;
            UserObject object = Cache.getUserRepository().get(uid);
            if (object != null) {
                SearchUserTarget target = new SearchUserTarget();
                target.setUid(object.getUid());
                target.setAvatar(object.getAvatarUrl());
                target.setTitle(Users.getName(object));
                target.setTitleX(PinyinUtils.getPinYin(target.getTitle()));
                target.setContent(object.getNickName());
                target.setContentX(PinyinUtils.getPinYin(target.getContent()));
                mUserList.add(target);
            }
        }
    }

    private void checkUserList() {
        // When the cache reports success, friend targets are rebuilt and the recent list is
        // redrawn. Search results already shown stay as they are until the next keystroke. On
        // failure nothing changes.
        Cache.getUserRepository().checkList(success -> {
            if (success) {
                refreshUserTarget();
                mListAdapter.notifyDataSetChanged();
            }
        }, mTempList);
    }

    /**
     * On gaining focus the empty tip is hidden and the underline takes the theme colour; on losing
     * focus the underline returns to the divider colour.
     */
    View.OnFocusChangeListener mFocusChangeListener = (view, b) -> {
        if (b) {
            showSearchEmptyTip(false);
            mLineView.setBackgroundResource(R.color.colorTheme);
        } else {
            mLineView.setBackgroundResource(R.color.colorDivider);
        }
    };

    /**
     * Hiding the overlay also clears the match lists, so setFoldExpanding cannot later copy
     * matches from an earlier keyword.
     */
    private void showSearchView(boolean show) {
        if (show) {
            mSearchView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mUserResult.clear();
            mGroupResult.clear();
            mSearchView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The empty tip and the results list are never visible together.
     */
    private void showSearchEmptyTip(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
            mResultView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mResultView.setVisibility(View.VISIBLE);
        }
    }

    private void setSearchEmptyText(final String keyword) {
        // The keyword is first wrapped in the highlight string resource, then placed into the
        // empty-result message, which is rendered as HTML.
        String target = getString(R.string.high_light_text, keyword);
        String text = StringUtils.format(R.string.search_text_result_empty, target);
        CompatUtils.setHtml(mEmptyView, text);
    }

    SimpleTextChangedListener mTextChangedListener = new SimpleTextChangedListener() {
        @Override
        public void afterTextChanged(Editable editable) {
            // The keyword is trimmed, so input made only of spaces counts as empty and closes the
            // overlay.
            String keyword = mInputView.getText().toString().trim();
            if (StringUtils.isEmpty(keyword)) {
                // Clearing the text, including through onClick, takes this path and closes the
                // overlay.
                mSearchAdapter.clearList();
                mSearchAdapter.notifyDataSetChanged();
                showSearchEmptyTip(false);
                showSearchView(false);
            } else {
                showSearchView(true);
                // Results are rebuilt from scratch on every keystroke; nothing is filtered
                // incrementally from earlier results.
                mSearchAdapter.clearList();
                // Only a letters-only keyword enables pinyin prefix matching, for example "zh" but
                // not "zh1".
                boolean letter = Validator.isLetter(keyword);
                searchTarget(keyword, letter);
                // Counts rows after searchTarget runs. Title and fold rows are added only next to
                // matches, so a count of zero means no match at all.
                if (mSearchAdapter.getItemCount() > 0) {
                    showSearchEmptyTip(false);
                } else {
                    showSearchEmptyTip(true);
                    setSearchEmptyText(keyword);
                }
                mSearchAdapter.notifyDataSetChanged();
            }
        }
    };

    private void searchTarget(final String keyword, final boolean letter) {
        mUserResult.clear();
        mGroupResult.clear();
        // Pattern.quote makes characters such as "." or "(" in the keyword match literally. The
        // match also ignores case, so "ab" finds "AB".
        Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
        for (SearchUserTarget target : mUserList) {
            findUserTarget(target, pattern, keyword, letter);
        }
        for (SearchGroupTarget target : mGroupList) {
            findGroupTarget(target, pattern, keyword, letter);
        }

        int userCount = mUserResult.size();
        int groupCount = mGroupResult.size();
        if (userCount > 0) {
            String title = getString(R.string.friends);
            mSearchAdapter.addItem(new ViewData(title, ChatTarget.TITLE, ""));
            // Users are capped at three only when group matches follow. With 5 users and 2 groups
            // the rows are: title, 3 users, fold, title, 2 groups, for 8 rows in all. With 5 users
            // and no groups, all 5 users are shown and there is no fold.
            int count = groupCount > 0 ? Math.min(userCount, 3) : userCount;
            for (int i = 0; i < count; i++) {
                mSearchAdapter.addItem(mUserResult.get(i));
            }
            // The fold row's data false means collapsed. It is also added when exactly three users
            // matched.
            if (userCount >= 3 && groupCount > 0) {
                mSearchAdapter.addItem(new ViewData(false, ChatTarget.FOLD, ""));
            }
        }
        if (groupCount > 0) {
            String title = getString(R.string.chat_group);
            mSearchAdapter.addItem(new ViewData(title, ChatTarget.TITLE, ""));
            mSearchAdapter.addList(mGroupResult);
        }
    }

    /**
     * Adds at most one result per friend, checked in this order: display name substring, display
     * name pinyin prefix, nickname substring, nickname pinyin prefix. The early returns stop a
     * name match from also adding a nickname match. A name match highlights within the title. A
     * nickname match keeps the plain title and highlights within the content.
     */
    private void findUserTarget(SearchUserTarget target, Pattern pattern,
                                final String keyword, final boolean letter) {
        String text = target.getTitle();
        if (text != null) {
            int index = StringUtils.indexOf(pattern, text);
            if (index >= 0) {
                SearchUserResult result = new SearchUserResult();
                result.setUid(target.getUid());
                // Highlights the full keyword length from the match index. For "Alice" with
                // keyword "li", index 1 colours "li".
                result.setTitle(getSpannable(text, index, keyword.length()));
                result.setAvatar(target.getAvatar());
                mUserResult.add(new ViewData(result, ChatTarget.USER, ""));
                return;
            } else if (letter && target.getTitleX() != null) {
                // The keyword is upper-cased before the prefix comparison with the stored pinyin
                // form.
                String pinyin = keyword.toUpperCase();
                index = StringUtils.startsWith(target.getTitleX(), pinyin);
                if (index >= 0) {
                    SearchUserResult result = new SearchUserResult();
                    result.setUid(target.getUid());
                    // For a pinyin match, the index returned by StringUtils.startsWith is applied
                    // to the original name and exactly one character is highlighted.
                    result.setTitle(getSpannable(text, index, 1));
                    result.setAvatar(target.getAvatar());
                    mUserResult.add(new ViewData(result, ChatTarget.USER, ""));
                    return;
                }
            }
        }
        // Reached only when the title is null or neither of the title checks matched.
        text = target.getContent();
        if (text != null) {
            int index = StringUtils.indexOf(pattern, text);
            if (index >= 0) {
                SearchUserResult result = new SearchUserResult();
                result.setUid(target.getUid());
                result.setTitle(target.getTitle());
                result.setContent(getSpannable(text, index, keyword.length()));
                result.setAvatar(target.getAvatar());
                mUserResult.add(new ViewData(result, ChatTarget.USER, ""));
            } else if (letter && target.getContentX() != null) {
                String pinyin = keyword.toUpperCase();
                index = StringUtils.startsWith(target.getContentX(), pinyin);
                if (index >= 0) {
                    SearchUserResult result = new SearchUserResult();
                    result.setUid(target.getUid());
                    result.setTitle(target.getTitle());
                    result.setContent(getSpannable(text, index, 1));
                    result.setAvatar(target.getAvatar());
                    mUserResult.add(new ViewData(result, ChatTarget.USER, ""));
                }
            }
        }
    }

    /**
     * Same matching as findUserTarget, but only on the group name, with no content field. Each
     * group therefore yields at most one result.
     */
    private void findGroupTarget(SearchGroupTarget target, Pattern pattern,
                                 final String keyword, final boolean letter) {
        String text = target.getTitle();
        if (text != null) {
            int index = StringUtils.indexOf(pattern, text);
            if (index >= 0) {
                SearchGroupResult result = new SearchGroupResult();
                result.setGid(target.getGid());
                result.setTitle(getSpannable(text, index, keyword.length()));
                result.setAvatar(target.getAvatar());
                mGroupResult.add(new ViewData(result, ChatTarget.GROUP, ""));
            } else if (letter && target.getPinyin() != null) {
                String pinyin = keyword.toUpperCase();
                index = StringUtils.startsWith(target.getPinyin(), pinyin);
                if (index >= 0) {
                    SearchGroupResult result = new SearchGroupResult();
                    result.setGid(target.getGid());
                    result.setTitle(getSpannable(text, index, 1));
                    result.setAvatar(target.getAvatar());
                    mGroupResult.add(new ViewData(result, ChatTarget.GROUP, ""));
                }
            }
        }
    }

    /**
     * Colours the characters from start up to start plus the given length in mLightColor.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the coloured range.
     */
    private SpannableString getSpannable(String source, int start, int textLengthPlus) {
        SpannableString spannableString = new SpannableString(source);
        ForegroundColorSpan color = new ForegroundColorSpan(mLightColor);
        spannableString.setSpan(color, start, start + textLengthPlus,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Delivered on the main thread. For ids 501 and 503 it only redraws both lists. Chat rows read
     * the cache again when rebound, so cached names and avatars are refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        int id = event.getId();
        if (id == 501 || id == 503) {
            mListAdapter.notifyDataSetChanged();
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMEvent(IMEvent event) {
        switch (event.getId()) {
            case 1404:
                // A ShareEvent is posted only when the event's moId equals the share id. It
                // carries code 1 when state is 6 and 0 otherwise.
                int state = event.getInt("state");
                String mId = event.getString("moId");
                if (mShareInfo != null && StringUtils.equals(mId, mShareInfo.getId())) {
                    dismissLoadingDialog();
                    ShareEvent shareEvent = new ShareEvent();
                    shareEvent.setId(1701);
                    shareEvent.put("moId", mId);
                    shareEvent.put("type", mShareInfo.getType());
                    shareEvent.put("code", (state == 6) ? 1 : 0);
                    EventBus.getDefault().post(shareEvent);
                }
                // The result is set and the screen closed for every event with this id, whether or
                // not the moId matched.
                setResult(RESULT_OK);
                silentlyFinish();
                break;
            case 1405:
                state = event.getInt("state");
                // Only state 2 acts. It then posts a ShareEvent with code 0 on a matching moId,
                // and closes the screen in any case.
                if (state == 2) {
                    mId = event.getString("moId");
                    if (mShareInfo != null && StringUtils.equals(mId, mShareInfo.getId())) {
                        dismissLoadingDialog();
                        ShareEvent shareEvent = new ShareEvent();
                        shareEvent.setId(1701);
                        shareEvent.put("moId", mId);
                        shareEvent.put("type", mShareInfo.getType());
                        shareEvent.put("code", 0);
                        EventBus.getDefault().post(shareEvent);
                    }
                    setResult(RESULT_OK);
                    silentlyFinish();
                }
                break;
            // Adds a newly created chat with a non-empty chatId. A group chat (type 2) adds both a
            // search target and a recent row; a one-to-one chat (type 1) adds only the row. Open
            // search results are not refreshed.
            case 1440:
                String chatId = event.getString("chatId");
                int chatType = event.getInt("chatType");
                if (!StringUtils.isEmpty(chatId)) {
                    if (chatType == 2) {
                        ChatGroup group = IMGroupDBManager.getInstance().getSimple(AppData.getUid(), chatId);
                        addGroupTarget(group);
                        Chat chat = IMChatDBManager.getInstance().getItem(AppData.getUid(), chatId);
                        addNewChat(chat);
                    } else if (chatType == 1) {
                        Chat chat = IMChatDBManager.getInstance().getItem(AppData.getUid(), chatId);
                        addNewChat(chat);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean onActivityFinish(int from) {
        if (mShareInfo != null) {
            ShareEvent shareEvent = new ShareEvent();
            shareEvent.setId(1701);
            shareEvent.put("moId", mShareInfo.getId());
            shareEvent.put("type", mShareInfo.getType());
            shareEvent.put("code", -1);
            EventBus.getDefault().post(shareEvent);
        }
        return super.onActivityFinish(from);
    }

    @Override
    protected void onDestroy() {
        // Unregisters to match the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void onHeaderItemClick() {
        // The picker's answer arrives in onActivityResult under the same request code.
        Navigation.startSelectContactsActivity(this, AppData.getUid(), RequestCode.SELECT_CONTACTS);
    }

    /**
     * The position comes from mListAdapter. For a one-to-one chat, setShareTarget parses the
     * chatId as an integer uid.
     */
    private void onChatItemClick(int position) {
        ViewData data = mListAdapter.getItem(position);
        Chat chat = (Chat) data.getData();
        setShareTarget(chat.getChatId(), chat.getChatType());
        doShareMessage();
    }

    private void onUserItemClick(int position) {
        // A position below zero, as getAdapterPosition returns for a detached holder, is ignored.
        if (position >= 0) {
            ViewData data = mSearchAdapter.getItem(position);
            SearchUserResult result = (SearchUserResult) data.getData();
            setShareUserTarget(result.getUid());
            doShareMessage();
        }
    }

    private void onGroupItemClick(int position) {
        if (position >= 0) {
            ViewData data = mSearchAdapter.getItem(position);
            SearchGroupResult result = (SearchGroupResult) data.getData();
            setShareGroupTarget(result.getGid());
            doShareMessage();
        }
    }

    /**
     * Toggles the fold row's boolean. Expanding removes every USER row, then inserts all of
     * mUserResult at index 1, right after the friends title, which is always row 0 when a fold
     * exists. With 5 matches, title, u1, u2, u3, fold becomes title, u1 to u5, fold. Collapsing
     * keeps the first three USER rows and removes the rest.
     */
    private void setFoldExpanding(ViewData data) {
        if (!(boolean) data.getData()) {
            data.setData(true);
            List<ViewData> list = mSearchAdapter.getList();
            Iterator<ViewData> iterator = list.iterator();
            while (iterator.hasNext()) {
                ViewData next = iterator.next();
                if (next.getType() == ChatTarget.USER) {
                    iterator.remove();
                }
            }
            mSearchAdapter.addList(1, mUserResult);
            mSearchAdapter.notifyDataSetChanged();
        } else {
            data.setData(false);
            int count = 0;
            List<ViewData> list = mSearchAdapter.getList();
            Iterator<ViewData> iterator = list.iterator();
            while (iterator.hasNext()) {
                ViewData next = iterator.next();
                // The pre-increment counts USER rows from 1, so rows 1 to 3 stay and row 4 onward
                // is removed.
                if (next.getType() == ChatTarget.USER && ++count > 3) {
                    iterator.remove();
                }
            }
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    private void setShareTarget(String chatId, int chatType) {
        // Chat type 1 means the chat id is a user id, and type 2 means it is a group id.
        if (chatType == 1) {
            setShareUserTarget(Integer.parseInt(chatId));
        } else if (chatType == 2) {
            setShareGroupTarget(chatId);
        }
    }

    /**
     * When the user is not in the cache, no target is set and the dialog is not shown.
     */
    private void setShareUserTarget(int uid) {
        UserObject object = Cache.getUserRepository().get(uid);
        mHasTarget = object != null;
        if (object != null) {
            mChatDialog.setTarget(object);
        }
    }

    private void setShareGroupTarget(final String groupId) {
        // Looks the group up in the DB for the current user; a missing group sets mHasTarget to
        // false so no dialog opens.
        ChatGroup group = IMGroupDBManager.getInstance().getGroup(AppData.getUid(), groupId);
        mHasTarget = group != null;
        if (group != null) {
            mChatDialog.setTarget(group);
        }
    }

    /**
     * Fills the dialog preview by share type and shows it. Type 1 shows a name-card prefix plus
     * the user's name. Type 2 shows the link prefix plus getLinkTypeText. Types 3 and 4 show the
     * media list. Type 10 shows a count line for several forwarded messages, or a content preview
     * via setShareMessage for exactly one. Any other type shows nothing.
     */
    private void doShareMessage() {
        if (mShareInfo != null && mHasTarget) {
            switch (mShareInfo.getType()) {
                case 1:
                    String userName = Users.getName(mShareInfo.getUserId());
                    mChatDialog.setMessage(getString(R.string.name_card_prefix) + userName);
                    mChatDialog.show();
                    break;
                case 2:
                    String linkText = getString(R.string.link_prefix) + getLinkTypeText();
                    mChatDialog.setMessage(linkText);
                    mChatDialog.show();
                    break;
                case 3:
                case 4:
                    mChatDialog.setContent(mShareInfo.getMediaList());
                    mChatDialog.show();
                    break;
                case 10:
                    List<IMMessage> messages = mShareInfo.getMessages();
                    if (messages != null) {
                        if (messages.size() > 1) {
                            mChatDialog.setMessage(StringUtils.format(R.string.multiterm_send_prefix,
                                    messages.size()));
                            mChatDialog.show();
                        } else {
                            IMMessage message = messages.get(0);
                            setShareMessage(message);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Subclass 1 parses the share title through GameText, subclass 2 uses the live label, and
     * anything else gives an empty string.
     */
    private String getLinkTypeText() {
        String text = null;
        switch (mShareInfo.getSubclass()) {
            case 1:
                text = GameText.parse(mShareInfo.getTitle());
                break;
            case 2:
                text = getString(R.string.dynamic_label_type_live);
                break;
            default:
                text = "";
        }
        return text;
    }

    /**
     * Builds a preview from the forwarded message's content type. Type 1 shows the text, types 3
     * and 5 pass the whole message, type 15 passes its URL, and types 6 and 29 show only the link
     * prefix. For any other type no dialog appears, so onChatConfirm cannot be reached.
     */
    private void setShareMessage(IMMessage message) {
        switch (message.getContentType()) {
            case 1:
                mChatDialog.setMessage(this, message.getContent());
                mChatDialog.show();
                break;
            case 3:
            case 5:
                mChatDialog.setContent(message);
                mChatDialog.show();
                break;
            case 15:
                mChatDialog.setContent(message.getUrl());
                mChatDialog.show();
                break;
            case 6:
            case 29:
                String linkText = getString(R.string.link_prefix);
                mChatDialog.setMessage(linkText);
                mChatDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onChatConfirm(String chatId, int chatType, String message) {
        if (mShareInfo != null) {
            IMMessage im;
            switch (mShareInfo.getType()) {
                case 1:
                    im = IM.buildNameCard(chatId, chatType, mShareInfo.getId(), mShareInfo.getUserId());
                    if (im != null) {
                        showLoadingDialog(R.string.sending_now);
                        IM.postNewMessage(im);
                    }
                    break;
                case 2:
                    // Subclass 2 is sent as link content type 29 and any other subclass as 6, the
                    // same pair setShareMessage previews as a link.
                    if (mShareInfo.getSubclass() == 2) {
                        im = IM.buildLink(chatId, chatType, mShareInfo.getId(), mShareInfo.getTitle(),
                                29, mShareInfo.getIMExtend());
                    } else {
                        im = IM.buildLink(chatId, chatType, mShareInfo.getId(), mShareInfo.getTitle(),
                                6, mShareInfo.getIMExtend());
                    }
                    if (im != null) {
                        showLoadingDialog(R.string.sending_now);
                        IM.postNewMessage(im);
                    }
                    break;
                case 3:
                case 4:
                    MediaInfo mi = mShareInfo.getMediaInfo();
                    if (mi != null) {
                        IMExtendM mo = new IMExtendM();
                        mo.setImageWidth(mi.getWidth());
                        mo.setImageHeight(mi.getHeight());
                        mo.setDuration(mi.getDuration());
                        mo.setAudioTime(mi.getDuration());
                        im = IM.buildMedia(mShareInfo.getId(), chatId, chatType, mi, mo);
                        if (im != null) {
                            showLoadingDialog(R.string.sending_now);
                            // Each queued message is registered with the chat, inserted into the
                            // message DB, handed to the sender and announced, in that order. The
                            // forward loop below uses the same sequence.
                            IM.checkChat(chatId, chatType, im.getMoid(), im.getTime());
                            IMMessageDBManager.getInstance().insert(AppData.getUid(), im);
                            IM.startSendMessage(im);
                            IM.postMessageEvent(chatId, im.getMoid(), im.getTime());
                        }
                        // The screen closes once media info exists, even when buildMedia returned
                        // null.
                        setResult(RESULT_OK);
                        silentlyFinish();
                    }
                    break;
                case 10:
                    List<IMMessage> messages = mShareInfo.getMessages();
                    if (messages != null && !messages.isEmpty()) {
                        int count = messages.size();
                        for (int i = 0; i < count; i++) {
                            im = messages.get(i);
                            // Each forwarded message is rebuilt for the chosen chat, with its
                            // index in the list passed along, before the same queueing steps run.
                            IM.rebuild(i, chatId, chatType, im);
                            IM.checkChat(chatId, chatType, im.getMoid(), im.getTime());
                            IMMessageDBManager.getInstance().insert(AppData.getUid(), im);
                            IM.startSendMessage(im);
                            IM.postMessageEvent(chatId, im.getMoid(), im.getTime());
                        }
                        setResult(RESULT_OK);
                        silentlyFinish();
                    }
                    break;
                default:
                    break;
            }
            // Extra text typed in the dialog is sent as a separate text message after the share.
            // This happens for every share type, including the paths that already called
            // silentlyFinish.
            if (!StringUtils.isNullOrEmpty(message)) {
                im = IM.buildText(1, chatId, chatType, message);
                IM.sendMessage(im);
                IM.postMessageEvent(chatId, im.getMoid(), im.getTime());
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.select_chat_search_view) {
            mInputView.setText("");
            mInputView.clearFocus();
            showSearchView(false);
        } else if (view.getId() == R.id.select_chat_search_empty_tv) {
            mInputView.setText("");
            mInputView.clearFocus();
            showSearchView(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SELECT_CONTACTS is the contact picker started from the header row. A non-empty group_id
        // takes priority over a user id in "result". A missing or non-positive uid does nothing.
        if (requestCode == RequestCode.SELECT_CONTACTS) {
            if (data != null) {
                String chatId = data.getStringExtra("group_id");
                if (!StringUtils.isEmpty(chatId)) {
                    setShareGroupTarget(chatId);
                    doShareMessage();
                } else {
                    int uid = data.getIntExtra("result", 0);
                    if (uid > 0) {
                        setShareUserTarget(uid);
                        doShareMessage();
                    }
                }
            }
        }
    }

    /**
     * Maps each ChatTarget type to a layout and holder. CHAT and GROUP rows share one layout but
     * bind different data: a Chat versus a SearchGroupResult.
     */
    public class TargetListAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {

        TargetListAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public BaseViewHolder<ViewData> onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder<ViewData> holder = null;
            View layout;
            switch (viewType) {
                case ChatTarget.HEADER:
                    layout = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_select_target_header_layout, parent, false);
                    holder = new HeaderViewHolder(layout);
                    break;
                case ChatTarget.TITLE:
                    layout = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_common_group_layout, parent, false);
                    holder = new TitleViewHolder(layout);
                    break;
                case ChatTarget.CHAT:
                    layout = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_select_target_chat_layout, parent, false);
                    holder = new ChatViewHolder(layout);
                    break;
                case ChatTarget.GROUP:
                    layout = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_select_target_chat_layout, parent, false);
                    holder = new GroupViewHolder(layout);
                    break;
                case ChatTarget.USER:
                    layout = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_select_target_user_layout, parent, false);
                    holder = new UserViewHolder(layout);
                    break;
                case ChatTarget.FOLD:
                    layout = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_select_target_expanding_layout, parent, false);
                    holder = new FoldViewHolder(layout);
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder<ViewData> holder, int position) {
            holder.bind(getItem(position), position);
        }
    }

    /**
     * Only the header text view is clickable, and it opens the contact picker. bind has nothing to
     * set.
     */
    public class HeaderViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

        private TextView tv;

        HeaderViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.select_target_header_tv);
            tv.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData o, int position) {
        }

        @Override
        public void onClick(View view) {
            onHeaderItemClick();
        }
    }

    /**
     * The inflated item view is itself the TextView, and the row's data is the title string.
     */
    public class TitleViewHolder extends BaseViewHolder<ViewData> {

        private TextView tv;

        TitleViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView;
        }

        @Override
        public void bind(ViewData o, int position) {
            String title = (String) o.getData();
            tv.setText(title);
        }
    }

    public class ChatViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

        private GroupImageView avatar_iv;
        private TextView name_tv;

        ChatViewHolder(View itemView) {
            super(itemView);
            avatar_iv = (GroupImageView) itemView.findViewById(R.id.select_target_chat_avatar_iv);
            name_tv = (TextView) itemView.findViewById(R.id.select_target_chat_name_tv);
            itemView.setOnClickListener(this);
        }

        /**
         * A one-to-one chat takes its name and avatar from the user cache. A group chat reads a
         * simple group record and updates it with true. When either source has nothing, a
         * placeholder avatar and a generic label are shown, and for a group the repository is
         * asked to update that id.
         */
        @Override
        public void bind(ViewData o, int position) {
            Chat item = (Chat) o.getData();
            if (item.getChatType() == 1) {
                int uid = Integer.parseInt(item.getChatId());
                UserObject object = Cache.getUserRepository().get(uid);
                if (object != null) {
                    avatar_iv.load(object.getAvatarUrl(), false);
                    name_tv.setText(Users.getName(object));
                } else {
                    avatar_iv.load(R.drawable.default_place_holder);
                    name_tv.setText(R.string.default_nick_name);
                }
            } else {
                ChatGroup group = IMGroupDBManager.getInstance().getSimple(AppData.getUid(),
                        item.getChatId());
                if (group != null) {
                    group.update(true);
                    avatar_iv.load(group.getGroupIcon(), true);
                    name_tv.setText(group.getGroupName());
                } else {
                    avatar_iv.load(R.drawable.default_place_holder);
                    name_tv.setText(R.string.chat_group);
                    Cache.getGroupRepository().update(item.getChatId());
                }
            }
        }

        @Override
        public void onClick(View view) {
            onChatItemClick(getAdapterPosition());
        }
    }

    public class GroupViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

        private GroupImageView avatar_iv;
        private TextView name_tv;

        GroupViewHolder(View itemView) {
            super(itemView);
            avatar_iv = (GroupImageView) itemView.findViewById(R.id.select_target_chat_avatar_iv);
            name_tv = (TextView) itemView.findViewById(R.id.select_target_chat_name_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData o, int position) {
            SearchGroupResult item = (SearchGroupResult) o.getData();
            avatar_iv.load(item.getAvatar(), true);
            name_tv.setText(item.getTitle());
        }

        @Override
        public void onClick(View view) {
            onGroupItemClick(getAdapterPosition());
        }
    }

    public class UserViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

        private ImageView avatar_iv;
        private TextView name_tv;
        private TextView desc_tv;

        UserViewHolder(View itemView) {
            super(itemView);
            avatar_iv = (ImageView) itemView.findViewById(R.id.select_target_user_avatar_iv);
            name_tv = (TextView) itemView.findViewById(R.id.select_target_user_name_tv);
            desc_tv = (TextView) itemView.findViewById(R.id.select_target_user_desc_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData o, int position) {
            SearchUserResult item = (SearchUserResult) o.getData();
            ImageLoader.loadNormal(avatar_iv.getContext(), item.getAvatar(), avatar_iv);
            name_tv.setText(item.getTitle());
            if (item.getContent() != null) {
                desc_tv.setText(item.getContent());
                desc_tv.setVisibility(View.VISIBLE);
            } else {
                desc_tv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            onUserItemClick(getAdapterPosition());
        }
    }

    /**
     * Keeps the bound ViewData so a click toggles the same object. True means expanded, shown as
     * the put-away text with an up arrow; false shows the expand text with a down arrow.
     */
    public class FoldViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

        private TextView expanding_tv;
        private ImageView expanding_iv;
        private ViewData mData;

        FoldViewHolder(View itemView) {
            super(itemView);
            expanding_tv = (TextView) itemView.findViewById(R.id.select_chat_expanding_tv);
            expanding_iv = (ImageView) itemView.findViewById(R.id.select_chat_expanding_iv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData o, int position) {
            mData = o;
            if ((boolean) o.getData()) {
                expanding_tv.setText(R.string.put_away);
                expanding_iv.setImageResource(R.drawable.expanding_arrow_up);
            } else {
                expanding_tv.setText(R.string.expanding);
                expanding_iv.setImageResource(R.drawable.expanding_arrow_down);
            }
        }

        @Override
        public void onClick(View view) {
            setFoldExpanding(mData);
        }
    }
}
