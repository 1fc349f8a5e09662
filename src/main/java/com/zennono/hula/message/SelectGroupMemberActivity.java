/*
 * Lets the user add members of a group to a selection that starts from a preselected set, and
 * returns only the newly picked ids. mStateArray maps each held user id to 0 for locked entries
 * (preselected members and the current user) or 1 for picks, while mResultList keeps the same ids
 * in insertion order for the avatar grid. getBundle seeds both from the intent or saved state. The
 * select adapter then loads members from the database and marks members whose user is not cached
 * as temp, and checkList asks the user repository to fetch them. Clicks toggle picks up to
 * mMaxCount, and the text menu returns the state-1 ids as "result".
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
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.ChatMember;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.AGridLayout;
import com.zennono.hula.core.ui.widgets.adapter.CommonAdapter;
import com.zennono.hula.core.ui.widgets.adapter.CommonViewHolder;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.item.MemberItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectGroupMemberActivity extends BaseActivity implements SimpleOnItemClickListener {

    private RecyclerView     mRecyclerView;
    private ChatMemberSelectAdapter mAdapter;
    private ChatMemberResultAdapter mResultAdapter;

    /**
     * Keys are user ids and values are 0 (locked, shown disabled) or 1 (picked by the user). An id
     * that is absent is unselected.
     */
    private SparseIntArray       mStateArray;
    /**
     * Same ids as mStateArray, kept in the order they were added, and read by the result grid
     * adapter.
     */
    private ArrayList<Integer> mResultList;

    /**
     * Preselected ids passed in by the caller. Its size is the threshold that decides whether the
     * start menu is shown.
     */
    private ArrayList<Integer> mMemberList;

    private int     mMaxCount;
    private String  mGroupId;
    private boolean mShowSelected;

    private TextView       mEmptyView;
    private EditText       mEditText;
    private AGridLayout mGridLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setStatusBarColor(this, R.color.colorPrimary);
        setContentView(R.layout.activity_select_memeber_layout);
        // Must run before initAdapter, because the adapter's initData reads mGroupId and binding
        // reads mStateArray.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initResultList();
        // Passes the ids that initData found missing from the user cache, so the repository can
        // fetch them.
        checkList(mAdapter.getTempList());
        initActionBar(true, R.string.select_member_title);
        createTextMenu(R.string.call_start);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mGroupId = getIntent().getStringExtra("group_id");
            // Defaults to 9 when the caller sends no cap.
            mMaxCount = getIntent().getIntExtra("max_count", 9);
            mShowSelected = getIntent().getBooleanExtra("show_selected", false);
            mMemberList = getIntent().getIntegerArrayListExtra("selected_list");
        } else {
            mGroupId = savedInstanceState.getString("group_id");
            // In both branches the cap is read from the intent, not from the saved state.
            mMaxCount = getIntent().getIntExtra("max_count", 9);
            mShowSelected = savedInstanceState.getBoolean("show_selected");
            mMemberList = savedInstanceState.getIntegerArrayList("selected_list");
        }
        mStateArray = new SparseIntArray();
        mResultList = new ArrayList<>();
        if (mMemberList == null) {
            mMemberList = new ArrayList<>();
        }
        // Preselected ids are stored with state 0, so their rows show a disabled checkbox and get
        // no click listener.
        for (int v : mMemberList) {
            mResultList.add(v);
            mStateArray.put(v, 0);
        }
        // Adds the current user as locked unless it is already preselected. For example,
        // preselected [5, 7] with uid 3 gives mResultList [5, 7, 3], all with state 0.
        if (mStateArray.indexOfKey(AppData.getUid()) < 0) {
            mResultList.add(AppData.getUid());
            mStateArray.put(AppData.getUid(), 0);
        }
        if (savedInstanceState != null) {
            ArrayList<Integer> pickedList = savedInstanceState.getIntegerArrayList("picked_list");
            if (pickedList != null) {
                // Restored picks go back in with state 1. An id that is already locked keeps its 0
                // state and is not added a second time.
                for (int v : pickedList) {
                    if (mStateArray.indexOfKey(v) < 0) {
                        mResultList.add(v);
                        mStateArray.put(v, 1);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("group_id", mGroupId);
        outState.putInt("max_count", mMaxCount);
        outState.putBoolean("show_selected", mShowSelected);
        // The original preselected list and the picks made with state 1 are saved separately so
        // both survive when the activity is recreated.
        outState.putIntegerArrayList("selected_list", mMemberList);
        ArrayList<Integer> pickedList = new ArrayList<>();
        // Walks mResultList rather than mStateArray, so the saved picks keep their on-screen
        // order.
        for (Integer v : mResultList) {
            if (mStateArray.get(v, 0) == 1) {
                pickedList.add(v);
            }
        }
        outState.putIntegerArrayList("picked_list", pickedList);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mGridLayout = findView(R.id.select_member_result_ll);
        mEditText = findView(R.id.select_search_bar_et);
        mRecyclerView = findView(R.id.select_member_list_rv);
        mEmptyView = findView(R.id.select_member_empty_tv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Switches the list between the full member list and search results, and shows the empty
        // view with a highlighted message when nothing matches.
        mEditText.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void afterTextChanged(Editable editable) {
                String str = mEditText.getText().toString().trim();
                // A blank or whitespace-only query calls clearSearch, which nulls mKeyword so
                // getItem and getItemCount return to mDataList.
                if (StringUtils.isNullOrEmpty(str)) {
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mAdapter.clearSearch();
                    mAdapter.notifyDataSetChanged();
                } else {
                    boolean hasResult = mAdapter.search(str);
                    if (hasResult) {
                        mEmptyView.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Notifies before hiding the list, so the adapter already reports the
                        // empty search list when the view comes back.
                        mAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        setEmptyText(str);
                    }
                }
            }
        });
    }

    private void initAdapter() {
        mAdapter = new ChatMemberSelectAdapter(this, this);
        mAdapter.initData();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void checkList(List<Integer> tempList) {
        // The callback reports whether anything was refreshed. Only then does refreshList retry
        // the temp members and re-sort.
        Cache.getUserRepository().checkList(refreshed -> {
            if(refreshed) {
                mAdapter.refreshList(mGroupId);
                mAdapter.notifyDataSetChanged();
            }
        }, tempList);
    }

    private void setEmptyText(String str) {
        // The keyword is wrapped by the highlight string resource, placed into the empty-result
        // template, and rendered as HTML in mEmptyView.
        String text = getString(R.string.high_light_text, str);
        String html = StringUtils.format(R.string.search_text_result_empty, text);
        CompatUtils.setHtml(mEmptyView, html);
    }

    private void initResultList() {
        // Created even when the grid is hidden, because onItemClick always calls
        // notifyDataSetChanged on it.
        mResultAdapter = new ChatMemberResultAdapter(this);
        if (mShowSelected) {
            mGridLayout.setVisibility(View.VISIBLE);
            mGridLayout.setAdapter(mResultAdapter);
        } else {
            mGridLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            // Event 501 carries a userId. refreshItem fills in that member only if it is still
            // temp, and removes it from the temp list.
            case 501:
                if (mAdapter != null) {
                    int userId = event.getInt("userId");
                    mAdapter.refreshItem(mGroupId, userId);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            // Events 2001 and 2002 refresh the member with a positive userId whether or not it is
            // temp. Ids of 0 or less are ignored.
            case 2001:
            case 2002:
                int userId = event.getInt("userId");
                if (userId > 0) {
                    mAdapter.updateItem(mGroupId, userId);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        switch (event.getId()) {
            // Event 401 with a true "connected" flag retries the cache lookup for members that are
            // still temp.
            case 401:
                boolean connected = event.getBoolean("connected");
                if (connected) {
                    checkList(mAdapter.getTempList());
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // getItem reads from the search list while a keyword is set, so the position matches the
        // rows on screen.
        MemberItem saveObject = mAdapter.getItem(position);
        // Kept boxed so that mResultList.remove(userId) removes by value. With an int, remove
        // would treat it as an index, so id 5 would remove the sixth entry.
        Integer userId = saveObject.getUid();
        int sizeIdx = mStateArray.indexOfKey(userId);
        // Only unselected or state-1 rows have a click listener, so a present id here is a pick
        // and is toggled off.
        if (sizeIdx >= 0) {
            mStateArray.delete(userId);
            mResultList.remove(userId);
        } else {
            // The cap is mMaxCount and counts the locked entries too, so with the current user
            // plus 2 preselected members and the default of 9 only 6 more can be picked.
            if (mStateArray.size() >= mMaxCount) {
                showToast(R.string.call_group_max_member);
                return;
            }
            mResultList.add(userId);
            mStateArray.put(userId, 1);
        }
        mAdapter.notifyDataSetChanged();
        mResultAdapter.notifyDataSetChanged();
        // 添加数量大于(>)原有数量开启(start)按钮
        if (mStateArray.size() > mMemberList.size()) {
            setMenuVisible(true);
        } else {
            setMenuVisible(false);
        }
    }

    @Override
    public void onMenuItemClick() {
        Intent intent = new Intent();
        ArrayList<Integer> selectList = new ArrayList<>();
        // SparseIntArray iterates in ascending key order, so "result" lists ids sorted by value,
        // not in the order they were picked.
        int size = mStateArray.size();
        for (int i = 0; i < size; i++) {
            int state = mStateArray.valueAt(i);
            if (state == 1) {
                selectList.add(mStateArray.keyAt(i));
            }
        }
        intent.putIntegerArrayListExtra("result", selectList);
        setResult(RESULT_OK, intent);
        silentlyFinish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Serves mDataList when mKeyword is null and mSearchList otherwise. The click listener it
     * receives is the activity.
     */
    public class ChatMemberSelectAdapter extends RecyclerView.Adapter<ChatMemberSelectAdapter.ChatGroupMemberViewHolder> {

        /**
         * A non-null mKeyword marks search mode. mPattern is the compiled form used to highlight
         * the match in each name.
         */
        private String  mKeyword;
        private Pattern mPattern;

        private int mLightColor;

        private Context              mContext;
        private SimpleOnItemClickListener mListener;

        private List<MemberItem>   mDataList;
        private List<MemberItem>   mSearchList;
        /**
         * Ids of members whose user was not in the cache when loaded or last refreshed. They are
         * handed to the repository for fetching.
         */
        private List<Integer>    mTempList;

        ChatMemberSelectAdapter(Context context, SimpleOnItemClickListener listener) {
            this.mContext = context;
            this.mListener = listener;
            mSearchList = new ArrayList<>();
            mDataList = new ArrayList<>();
            mTempList = new ArrayList<>();
            mLightColor = CompatUtils.getColor(context, R.color.colorLightText);
        }

        public void initData() {
            mDataList.clear();
            // Loads the group's members stored for the current uid and wraps each one in a
            // MemberItem.
            List<ChatMember> chatMembers =
                    IMMemberDBManager.getInstance().getList(AppData.getUid(), mGroupId);
            if (!chatMembers.isEmpty()) {
                for (ChatMember saveObject : chatMembers) {
                    MemberItem groupMember = new MemberItem();
                    groupMember.setUid(saveObject.getMid());
                    // A member whose user is not cached keeps only its uid, is flagged temp, and
                    // is queued in mTempList.
                    if (!setUserItem(groupMember, mGroupId)) {
                        groupMember.setTemp(true);
                        mTempList.add(saveObject.getMid());
                    }
                    mDataList.add(groupMember);
                }
                sortList();
            }
        }

        public boolean search(String keyword) {
            mSearchList.clear();
            mKeyword = keyword;
            // Pattern.quote makes regex characters in the keyword literal. The capture group is
            // used only to find the span to color.
            mPattern = Pattern.compile("(" + Pattern.quote(mKeyword) + ")");
            for (MemberItem groupMember : mDataList) {
                String name = groupMember.getName();
                // Matching is a case-sensitive substring test, and items without a name, such as
                // temp members, never match.
                if (groupMember.getName() != null && name.contains(keyword)) {
                    mSearchList.add(groupMember);
                }
            }
            return mSearchList.size() > 0;
        }

        public void clearSearch() {
            mSearchList.clear();
            mKeyword = null;
            mPattern = null;
        }

        /**
         * Name priority is the current user's friend remark, then the member's alias in this
         * group, then the user's nickname.
         */
        private String getAlias(UserObject user, String groupId) {
            String remark = FriendDBManager.getInstance().getRemark(AppData.getUid(), user.getUid());
            if (!StringUtils.isEmpty(remark)) return remark;
            String alias = IMMemberDBManager.getInstance().getAlias(AppData.getUid(), groupId, user.getUid());
            if (!StringUtils.isEmpty(alias)) return alias;
            return user.getNickName();
        }

        private void sortList() {
            // Temp items sort after all resolved ones, and the rest sort by name. For example,
            // temp, "Bo" and "Al" become "Al", "Bo", temp.
            Collections.sort(mDataList, (o1, o2) -> {
                if (o1.isTemp() != o2.isTemp()) {
                    return o1.isTemp() ? 1 : -1;
                }
                return StringUtils.compare(o1.getName(), o2.getName());
            });
        }

        public List<Integer> getTempList() {
            return mTempList;
        }

        /**
         * Rebuilds mTempList from scratch with the temp members still missing from the cache after
         * one more lookup.
         */
        void refreshList(String groupId) {
            mTempList.clear();
            for (MemberItem groupMember : mDataList) {
                if (groupMember.isTemp()) {
                    if (!setUserItem(groupMember, groupId)) {
                        mTempList.add(groupMember.getUid());
                    }
                }
            }
            sortList();
        }

        public void refreshItem(String groupId, Integer userId) {
            for (MemberItem groupMember : mDataList) {
                if (groupMember.isTemp() && userId == groupMember.getUid()) {
                    setUserItem(groupMember, groupId);
                    // userId is an Integer, so this removes the matching id by value, not by
                    // index.
                    mTempList.remove(userId);
                    break;
                }
            }
            sortList();
        }

        /**
         * Unlike refreshItem, this also re-reads members that are already resolved, and it leaves
         * mTempList untouched.
         */
        void updateItem(String groupId, int userId) {
            for (MemberItem groupMember : mDataList) {
                if (userId == groupMember.getUid()) {
                    setUserItem(groupMember, groupId);
                    break;
                }
            }
            sortList();
        }

        /**
         * Returns true and clears the temp flag when the repository has the user. The index letter
         * is the name's pinyin first letter, or "#" when none is found.
         */
        private boolean setUserItem(MemberItem groupMember, String groupId) {
            UserObject user = Cache.getUserRepository().get(groupMember.getUid());
            if (user != null) {
                groupMember.setName(getAlias(user, groupId));
                groupMember.setAvatar(user.getAvatarUrl());
                String letter = PinyinUtils.getFirstLetter(groupMember.getName());
                groupMember.setLetter(StringUtils.isEmpty(letter) ? "#" : letter);
                groupMember.setTemp(false);
                return true;
            }
            return false;
        }

        public MemberItem getItem(int position) {
            if (mKeyword == null) {
                return mDataList.get(position);
            } else {
                return mSearchList.get(position);
            }
        }

        @NonNull
        @Override
        public ChatGroupMemberViewHolder onCreateViewHolder(
                @NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_select_group_member_layout, viewGroup, false);
            return new ChatGroupMemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ChatGroupMemberViewHolder viewHolder, int position) {
            // Goes through getItem, so bound rows follow search mode in the same way clicks do.
            MemberItem groupMember = getItem(position);
            viewHolder.bind(groupMember);
        }

        @Override
        public int getItemCount() {
            if (mKeyword == null) {
                return mDataList.size();
            } else {
                return mSearchList.size();
            }
        }

        public class ChatGroupMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView check_iv;
            private ImageView icon_iv;
            private TextView  name_tv;

            ChatGroupMemberViewHolder(View view) {
                super(view);
                check_iv = view.findViewById(R.id.chat_select_member_check_iv);
                icon_iv = view.findViewById(R.id.chat_select_member_icon_iv);
                name_tv = view.findViewById(R.id.chat_select_member_name_tv);
            }

            public void bind(MemberItem saveObject) {
                setItemSelected(saveObject);
                ImageLoader.loadNormal(mContext, saveObject.getAvatar(), icon_iv);
                String str = saveObject.getName();
                name_tv.setText(getLightText(str));
            }

            /**
             * Three cases: an absent id is unchecked and clickable, state 0 is disabled with no
             * listener, and state 1 is checked and clickable. The listener is reset on every bind
             * because holders are recycled.
             */
            private void setItemSelected(MemberItem groupMember) {
                int stateIdx = SelectGroupMemberActivity.this.mStateArray.indexOfKey(groupMember.getUid());
                if (stateIdx < 0) {
                    check_iv.setImageResource(R.drawable.item_checkbox_normal);
                    itemView.setOnClickListener(this);
                } else {
                    int state = mStateArray.valueAt(stateIdx);
                    if (state == 0) {
                        check_iv.setImageResource(R.drawable.item_checkbox_disabled);
                        itemView.setOnClickListener(null);
                    } else {
                        check_iv.setImageResource(R.drawable.item_checkbox_checked);
                        itemView.setOnClickListener(this);
                    }
                }
            }

            private CharSequence getLightText(String str) {
                // Only the first match is colored. Outside search mode the plain name is returned.
                if (mKeyword != null && mPattern != null && str != null) {
                    Matcher matcher = mPattern.matcher(str);
                    if (matcher.find()) {
                        SpannableString spannableString = new SpannableString(str);
                        spannableString.setSpan(new ForegroundColorSpan(mLightColor), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        return spannableString;
                    }
                }
                return str;
            }

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The adapter position is resolved through getItem, so it refers to the search
                    // list when one is active.
                    int position = getAdapterPosition();
                    mListener.onItemClick(position);
                }
            }
        }
    }

    /**
     * Grid of avatars, one per id in mResultList, including the locked entries for preselected
     * members and the current user.
     */
    public class ChatMemberResultAdapter extends CommonAdapter<ChatMemberResultAdapter.ChatMemberResultViewHolder> {

        private Context mContext;

        ChatMemberResultAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mResultList.size();
        }

        @Override
        public ChatMemberResultViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_select_group_member_result_layout, viewGroup, false);
            return new ChatMemberResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChatMemberResultViewHolder
                                             contactsResultViewHolder, int i) {
            Integer userId = mResultList.get(i);
            contactsResultViewHolder.bind(userId);
        }

        public class ChatMemberResultViewHolder extends CommonViewHolder {

            private ImageView iv;

            ChatMemberResultViewHolder(View view) {
                super(view);
                // The cast requires the root view of the item layout to be an ImageView.
                iv = (ImageView) view;
            }

            public void bind(int userId) {
                UserObject user =
                        Cache.getUserRepository().get(userId);
                // An id with no cached user passes a null URL to ImageLoader.
                ImageLoader.loadNormal(mContext, user == null ? null : user.getAvatarUrl(), iv);
            }
        }
    }
}
