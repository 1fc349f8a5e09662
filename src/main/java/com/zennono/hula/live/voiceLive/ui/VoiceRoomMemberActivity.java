/*
 * Shows the members of one voice room and lets the viewer search them, remove members or change
 * their roles. The room id, owner and level come from saved state or the launching intent.
 * onCreate then fetches the first page of members, and the swipe layout's load-more callback
 * fetches later pages starting at the current list size. Each network answer arrives in
 * onReceiveResult, switched on the command byte, and updates both the paged member adapter and the
 * search result adapter. mTargetId and mTargetRole hold the user and role of a delete or role
 * request until its answer arrives.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetVoiceRoomMemberListRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.SearchRespData;
import com.zennono.hula.core.data.SearchResultData;
import com.zennono.hula.core.data.VoiceRoomMemberData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.KeyboardTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.config.LiveConfig;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceRoomApi;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomMemberAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class VoiceRoomMemberActivity extends BaseActivity implements HttpReceiver, XSwipeLoadMoreListener {
    //频道ID
    private int mRoomId;
    //房主ID
    private int mRoomOwner;
    //房间等级
    private int mRoomLevel;
    //总成员数量
    private int mMemberCount;
    //操作的目标ID
    private int mTargetId;
    /**
     * Role asked for by the latest role change; it is read back in the -66 answer to update both
     * adapters and the live room.
     */
    private int mTargetRole;

    private TextView mMemberView;
    private EditText mEditText;

    private RecyclerView mResultView;
    private XSwipeLayout mSwipeLayout;
    private EmptyTipView mEmptyTipView;

    /**
     * True until the first member page succeeds. While true, a fetch starts at offset 0 and its
     * answer replaces the list instead of appending to it.
     */
    private boolean mFromStart = true;
    /**
     * Cleared once the loaded count reaches the total reported by the server; onSwipeLoadMore then
     * turns load-more off.
     */
    private boolean mHaveMore = true;
    /**
     * Set by member-list, delete and role requests and cleared in the matching answer branch;
     * getMemberList sends nothing while it is set.
     */
    private boolean mRequesting = false;

    /**
     * mMemberAdapter holds the paged room members, while mResultAdapter holds search results in a
     * separate list that is hidden when the search box is empty.
     */
    private VoiceRoomMemberAdapter mMemberAdapter;
    private VoiceRoomMemberAdapter mResultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_member_layout);
        // Must run before initViewData and updateMemberCount, which read the room fields it fills.
        getBundle(savedInstanceState);
        initView();
        initActionBar(true, R.string.voice_room_title_member);
        initViewData();
        // Shows the room's limit with a member count of 0 until the first page reports the real
        // total.
        updateMemberCount();
        showLoadingDialog(R.string.loading_now);
        getMemberList();
        // Registered last and unregistered in onDestroy, so cache events are only handled while
        // the activity exists.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        mMemberView = findView(R.id.voice_room_member_number_tv);

        mResultView = findView(R.id.voice_room_member_search_rv);
        mResultAdapter = new VoiceRoomMemberAdapter(this, mResultListListener);
        mResultView.setAdapter(mResultAdapter);
        mResultView.setHasFixedSize(true);
        mResultView.setItemAnimator(new DefaultItemAnimator());
        mResultView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView recyclerView = findView(R.id.swipe_content_view);
        mMemberAdapter = new VoiceRoomMemberAdapter(this, mMemberListListener);
        recyclerView.setAdapter(mMemberAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Only load-more is enabled and pull-to-refresh is off, so the member list is filled from
        // offset 0 once and then grows by appended pages.
        mSwipeLayout = findView(R.id.swipe_layout);
        mSwipeLayout.setOverScrollEnabled(false);
        mSwipeLayout.setOverScrollDragEnabled(false);
        mSwipeLayout.setScrollContentOnLoaded(false);
        mSwipeLayout.setFollowContentOnFinished(false);
        mSwipeLayout.setLockContentOnSwiping(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setIXFooter();

        mEmptyTipView = findView(R.id.common_empty_tip_view);

        mEditText = findView(R.id.common_search_bar_et);
        // On the keyboard's search action, a non-empty trimmed keyword starts a search; the
        // keyboard is hidden and focus cleared either way. Returning false leaves the default
        // handling of the action in place.
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String key = mEditText.getText().toString().trim();
                if(!StringUtils.isEmpty(key)) {
                    searchMemberList(key);
                }
                KeyboardTools.hideKeyboard(mEditText);
                mEditText.clearFocus();
            }
            return false;
        });
        // Emptying the box, or leaving only spaces, clears and hides the result list and the empty
        // tip. Typing text does not search by itself; only the search action does.
        mEditText.addTextChangedListener(new SimpleTextChangedListener(){
            @Override
            public void afterTextChanged(Editable s) {
                String key = mEditText.getText().toString().trim();
                if(StringUtils.isEmpty(key)) {
                    mResultAdapter.clearList();
                    mResultAdapter.notifyDataSetChanged();
                    mResultView.setVisibility(View.GONE);
                    mEmptyTipView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Saved state is preferred over the intent so a recreated activity keeps its room; any missing
     * key falls back to 0.
     */
    private void getBundle(Bundle b) {
        if(b == null) {
            mRoomId = getIntent().getIntExtra("id", 0);
            mRoomOwner = getIntent().getIntExtra("room_owner", 0);
            mRoomLevel = getIntent().getIntExtra("room_level", 0);
        }else {
            mRoomId = b.getInt("id", 0);
            mRoomOwner = b.getInt("room_owner", 0);
            mRoomLevel = b.getInt("room_level", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same three keys that getBundle reads back.
        outState.putInt("id", mRoomId);
        outState.putInt("room_owner", mRoomOwner);
        outState.putInt("room_level", mRoomLevel);
        super.onSaveInstanceState(outState);
    }

    private void initViewData() {
        // Passes the owner id to both adapters and redraws them, before any member data has
        // arrived.
        mMemberAdapter.setOwner(mRoomOwner);
        mMemberAdapter.notifyDataSetChanged();

        mResultAdapter.setOwner(mRoomOwner);
        mResultAdapter.notifyDataSetChanged();
    }

    private void updateMemberCount() {
        // The limit is looked up from the room level, so a level of 0 from a missing extra gives
        // the level-0 limit.
        int memberLimit = LiveConfig.Privileges.getMemberLimit(mRoomLevel);

        //"#"占位，随后替换为红色的成员数量
        String text  = StringUtils.format(R.string.voice_room_member_count, "#", String.valueOf(memberLimit));
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        SpannableString highlightSpan = new SpannableString(String.valueOf(mMemberCount));
        highlightSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, highlightSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The '#' put into the formatted text marks where the red count goes. For example, if the
        // text were "#/50" with 12 members, startIndex is 0 and endIndex 1, and the result reads
        // "12/50" with "12" in red.
        int startIndex = text.indexOf("#");
        int endIndex = startIndex + 1;

        ssb.replace(startIndex, endIndex, highlightSpan);
        mMemberView.setText(ssb);
    }

    /**
     * Called by the swipe layout near the end of the list. It fetches the next page only when more
     * remain and at least one row is loaded; otherwise it turns load-more off and ends the footer
     * animation.
     */
    @Override
    public void onSwipeLoadMore() {
        if(mHaveMore && mMemberAdapter.getDataList() > 0) {
            getMemberList();
        }else {
            mSwipeLayout.setLoadMoreEnabled(false);
            mSwipeLayout.stopLoadMore();
        }
    }

    private void getMemberList() {
        if(!mRequesting) {
            mRequesting = true;
            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            // The offset is the number of rows already loaded, so after a first page of 20 rows
            // the next request starts at 20.
            data.setStart(mFromStart ? 0 : mMemberAdapter.getDataList());
            data.put("lrid", mRoomId);
            //成员列表
            API.liveApi(this, (byte) -64, data);
        }
    }

    /**
     * A search does not set mRequesting or show the loading dialog, so it can run while a member
     * page is loading.
     */
    private void searchMemberList(String key) {
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putInt("type", 4); //type 4:语音房用户搜索
        data.putInt("lrid",mRoomId); //语音房ID
        data.putString("keyword", key); //关键词
        API.searchApi(this, (byte) 75, data);
    }

    @Override
    public void onReceiveResult(int cmd, BaseRespData resp) {
        switch (cmd) {
            case -64: //成员列表
                dismissLoadingDialog();
                mRequesting = false;
                if (resp.isSuccess()) {
                    GetVoiceRoomMemberListRespData data = (GetVoiceRoomMemberListRespData) resp;
                    mMemberCount = data.getCount();
                    // Only a successful first page replaces the list and switches to append mode.
                    // A failure leaves mFromStart set, so the next fetch again starts at 0.
                    if (mFromStart) {
                        mFromStart = false;
                        mMemberAdapter.updateList(data.getList());
                    } else {
                        mMemberAdapter.addList(data.getList());
                    }
                    // Example: with a total of 45, more pages are wanted while fewer than 45 rows
                    // are loaded; at 45 or more, mHaveMore turns false and the next load-more
                    // disables loading.
                    mHaveMore = mMemberAdapter.getDataList() >= mMemberCount ? false : true;
                    mMemberAdapter.notifyDataSetChanged();
                    // Asks the user cache about the uids on the new page; its callback redraws the
                    // member list.
                    checkMemberList(data.getList());
                    updateMemberCount();
                } else {
                    showToast(resp.getDesc());
                }
                // Ends the footer animation after both success and failure.
                mSwipeLayout.stopLoadMore();
                break;
            case -65: //删除成员
                dismissLoadingDialog();
                if (resp.isSuccess()) {
                    // A call can succeed while the server's result flag is false; then nothing
                    // changes and no toast is shown.
                    if(((ResultRespData)resp).isResult()) {
                        mResultAdapter.removeMember(mTargetId);
                        mResultAdapter.notifyDataSetChanged();
                        mMemberAdapter.removeMember(mTargetId);
                        mMemberAdapter.notifyDataSetChanged();
                        // The total drops by one so the red count matches the shorter list.
                        mMemberCount--;
                        updateMemberCount();
                        IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
                        if(room != null) {
                            // The removed user is passed to the current live room, if one exists,
                            // with role 0.
                            room.updateMemberRole(mTargetId, 0);
                        }
                    }
                }else {
                    showToast(resp.getDesc());
                }
                mRequesting = false;
                break;
            case -66: //设置成员角色
                dismissLoadingDialog();
                if (resp.isSuccess()) {
                    if(((ResultRespData)resp).isResult()) {
                        // Both lists are updated because the same user can appear in the paged
                        // list and in the search results.
                        mMemberAdapter.updateMember(mTargetId, mTargetRole);
                        mMemberAdapter.notifyDataSetChanged();
                        mResultAdapter.updateMember(mTargetId, mTargetRole);
                        mResultAdapter.notifyDataSetChanged();
                        IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
                        if(room != null) {
                            room.updateMemberRole(mTargetId, mTargetRole);
                        }
                        showToast(R.string.set_success);
                    }
                }else {
                    showToast(resp.getDesc());
                }
                mRequesting = false;
                break;
            case 75: //搜索
                if (resp.isSuccess()) {
                    SearchRespData data = (SearchRespData) resp;
                    // The search branch neither clears mRequesting nor dismisses a dialog, since
                    // searchMemberList sets neither.
                    mResultAdapter.updateResults(data.getList());
                    mResultAdapter.notifyDataSetChanged();
                    mResultView.setVisibility(View.VISIBLE);
                    checkResultList(data.getList());
                    checkSearchResult();
                    // A second request fetches member records for the result users to fill in the
                    // result rows.
                    getMemberInfo(data.getList());
                } else {
                    showToast(resp.getDesc());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Collects each result's rid into a JSON array and asks VoiceRoomApi for their member records.
     * The answer is merged into the result adapter only if the result list is still shown, so a
     * search cleared in the meantime is not refilled. A null or empty list sends no request.
     */
    private void getMemberInfo(List<SearchResultData> data) {
        if(data != null && !data.isEmpty()) {
            JSONArray array = new JSONArray();
            for(SearchResultData item : data) {
                array.put(item.getRid());
            }
            VoiceRoomApi.getMemberList((result, list) -> {
                if(result && mResultView.isShown()) {
                    for(VoiceRoomMemberData item : list) {
                        mResultAdapter.updateMember(item);
                    }
                    mResultAdapter.notifyDataSetChanged();
                }
            }, array);
        }
    }

    /**
     * The cache is keyed by uid; its callback only redraws the adapter.
     */
    private void checkMemberList(List<VoiceRoomMemberData> list) {
        Cache.getUserRepository().checkList(result -> {
            if(mMemberAdapter != null) {
                mMemberAdapter.notifyDataSetChanged();
            }
        }, list, VoiceRoomMemberData::getUid);
    }

    /**
     * Same cache check as checkMemberList, but keyed by the uid of each search result and
     * redrawing the result list.
     */
    private void checkResultList(List<SearchResultData> list) {
        Cache.getUserRepository().checkList(result -> {
            if(mResultAdapter != null) {
                mResultAdapter.notifyDataSetChanged();
            }
        }, list, SearchResultData::getUid);
    }

    /**
     * Stores the uid for the -65 answer, which removes that user from both lists and lowers the
     * count.
     */
    private void deleteMember(int userId) {
        mRequesting = true;
        mTargetId = userId;
        showLoadingDialog(R.string.delete_now);
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("lrid", mRoomId);
        data.putInt("uid", userId);
        API.liveApi(this, (byte) -65, data);
    }

    /**
     * Stores the uid and role for the -66 answer, which applies them to both lists and to the live
     * room.
     */
    private void updateMember(int userId, int role) {
        mRequesting = true;
        mTargetId = userId;
        mTargetRole = role;
        showLoadingDialog(R.string.setting_now);
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("lrid", mRoomId);
        data.putInt("role", role);
        data.putInt("uid", userId);
        API.liveApi(this, (byte) -66, data);
    }

    private void checkSearchResult() {
        // Passes the result count and the trimmed keyword to the empty tip view together with the
        // empty-search string.
        int count = mResultAdapter.getItemCount();
        String key = mEditText.getText().toString().trim();
        mEmptyTipView.checkResult(count, R.string.search_text_result_empty, key);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both lists pass HOME_PAGE when opening a home page. On return both lists are redrawn so
        // any user data changed there shows up.
        if(requestCode == RequestCode.HOME_PAGE) {
            mMemberAdapter.notifyDataSetChanged();
            mResultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the main thread because it redraws adapters. Only events with id 501 and a positive
     * userId redraw both lists; all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        if(event.getId() == 501) {
            int userId = event.getInt("userId");
            if(userId > 0) {
                mMemberAdapter.notifyDataSetChanged();
                mResultAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //角色：0 房主，2 和 4 为可设置的角色
    private SimpleViewListener mMemberListListener = (viewType, position, view, data) -> {
        // Types 2 and 3 are skipped for a member with role 0. Types 4 and 5 are skipped only when
        // the member already has role 2 or 4 respectively.
        switch (viewType) {
            case 2: {
                if (mMemberAdapter.getItem(position).getRole() != 0) {
                    mMemberAdapter.toggleAction(position);
                    mMemberAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 3: {
                VoiceRoomMemberData data1 = mMemberAdapter.getItem(position);
                if (data1.getRole() != 0) {
                    deleteMember(data1.getUid());
                }
                break;
            }
            case 4: {
                VoiceRoomMemberData data1 = mMemberAdapter.getItem(position);
                if (data1.getRole() != 2) {
                    updateMember(data1.getUid(), 2);
                }
                break;
            }
            case 5: {
                VoiceRoomMemberData data1 = mMemberAdapter.getItem(position);
                if (data1.getRole() != 4) {
                    updateMember(data1.getUid(), 4);
                }
                break;
            }
            // View type 1 opens the user's home page.
            case 1:
                Navigation.startHomePageActivity(this, RequestCode.HOME_PAGE, mMemberAdapter.getItem(position).getUid());
                break;
        }
    };

    /**
     * Mirrors mMemberListListener for the search result adapter, so actions from either list send
     * the same requests and are handled by the same answer branches.
     */
    private SimpleViewListener mResultListListener = (viewType, position, view, data) -> {
        switch (viewType) {
            case 2: {
                if (mResultAdapter.getItem(position).getRole() != 0) {
                    mResultAdapter.toggleAction(position);
                    mResultAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 3: {
                VoiceRoomMemberData data1 = mResultAdapter.getItem(position);
                if (data1.getRole() != 0) {
                    deleteMember(data1.getUid());
                }
                break;
            }
            case 4: {
                VoiceRoomMemberData data1 = mResultAdapter.getItem(position);
                if (data1.getRole() != 2) {
                    updateMember(data1.getUid(), 2);
                }
                break;
            }
            case 5: {
                VoiceRoomMemberData data1 = mResultAdapter.getItem(position);
                if (data1.getRole() != 4) {
                    updateMember(data1.getUid(), 4);
                }
                break;
            }
            case 1:
                Navigation.startHomePageActivity(this, RequestCode.HOME_PAGE, mResultAdapter.getItem(position).getUid());
                break;
        }
    };

}
