/*
 * Shows one ranking list together with a panel for the current user's own standing. It reads type,
 * subclass and index from saved state or arguments. It requests the list with request code -34,
 * and reloads on pull-to-refresh or when the page becomes visible. For type 1 the entries and the
 * self panel are rooms, opened in the voice live screen after a permission check. For other types
 * they are users, and a tap opens their home page. mTempRid carries the chosen room across the
 * asynchronous permission result. Cache lookups and cache events trigger adapter redraws when
 * names or images become known.
 */
package com.zennono.hula.ranking;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetRankingListRespData2;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.ui.widgets.ximage.RoundedImageView;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.rtc.RtcManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RankingSubFragment extends BaseFragment implements HttpReceiver, XSwipeRefreshListener, View.OnClickListener {
    private int mRoomId;
    private int mType;
    private int mSubclass;
    private int mIndex;

    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private View mSelfRankView;

    private RoundedImageView mAvatarView;
    private ImageView mRankMarkView;
    private ImageView mRankTopView;
    private TextView mRankTextView;
    private TextView mNameView;
    private ImageView mGenderView;
    private ImageView mMedalView;
    private TextView mCharmView;

    private RankingAdapter mAdapter;

    private boolean mRequesting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so cache events can arrive before
        // onCreateView builds the adapter; onCacheEvent guards for that.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_ranking_list_layout_v3, container);
        getBundle(savedInstanceState);
        initView();
        initRecyclerView();
        initViewAdapter();
        // Only the first page loads on creation. The other pages wait for setUserVisibleHint,
        // which relies on the base class's tasking state that startTasking sets up.
        if (mIndex == 0) {
            startTasking();
            getList();
        }
        return getContentView();
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            // A missing key reads as 0; subclass 0 falls into the linear layout and index 0 loads
            // immediately.
            mType = savedInstanceState.getInt("type");
            mSubclass = savedInstanceState.getInt("subclass");
            mIndex = savedInstanceState.getInt("index");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("index", mIndex);
        outState.putInt("type", mType);
        outState.putInt("subclass", mSubclass);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(false);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setAutoLoadMoreEnabled(false);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
        mRecyclerView = (RecyclerView) findView(R.id.swipe_content_view);
        mSelfRankView = findView(R.id.ranking_self_rank_view);
        mAvatarView = (RoundedImageView) findView(R.id.ranking_self_avatar_iv);
        mRankMarkView = (ImageView) findView(R.id.ranking_self_rank_mark_iv);
        mRankTopView = (ImageView) findView(R.id.ranking_self_rank_title_iv);
        mRankTextView = (TextView) findView(R.id.ranking_self_rank_title_tv);
        mNameView = (TextView) findView(R.id.ranking_self_name_tv);
        mGenderView = (ImageView) findView(R.id.ranking_self_gender_iv);
        mMedalView = (ImageView) findView(R.id.ranking_self_medal_iv);
        mCharmView = (TextView) findView(R.id.ranking_self_charm_tv);
        mSelfRankView.setOnClickListener(this);
    }

    private void initRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Six spans let rows hold one, two or three items. Position 0 spans 6 (full width),
        // positions 1–2 span 3 (two per row), and positions 3 onward span 2 (three per row). So
        // the first six items fill rows of 1, 2 and 3.
        if (mSubclass == 1) {
            GridLayoutManager manager = new GridLayoutManager(getBaseActivity(), 6);
            // 设置占比
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0) {
                        return 6;
                    } else {
                        if (position >= 3) {
                            return 2;
                        }
                        return 3;
                    }
                }
            });
            mRecyclerView.setLayoutManager(manager);
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        }
    }

    private void initViewAdapter() {
        // The click callback gets an adapter index. Negative values are ignored.
        mAdapter = new RankingAdapter(getBaseActivity(), index -> {
            if (index >= 0) {
                RankingItemData item = mAdapter.getItem(index);
                if (mType == 1) {
                    // The room id is stored before the permission check, because a
                    // denied-then-granted request reaches enterLiveRoom later through
                    // onRequestPermissionsResult.
                    mTempRid = item.getRid();
                    if (Permissions.check(getBaseActivity(), this, 1013, true)) {
                        enterLiveRoom();
                    }
                } else {
                    Navigation.startHomePageActivity(getBaseActivity(), RequestCode.HOME_PAGE, item.getUid());
                }
            }
        }, mType, mSubclass);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only if the view exists and the base class still reports a pending task.
        // completeTask in onReceiveResult clears that state after a reply arrives.
        if (isVisibleToUser && isViewCreated() && haveTasking()) {
            startTasking();
            getList();
        }
    }

    @Override
    public void onSwipeRefresh() {
        // Skips a second request while one is in flight. The flag is cleared only when the -34
        // reply arrives.
        if (!mRequesting) {
            getList();
        }
    }

    private void getList() {
        mRequesting = true;
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.put("type", mType);
        data.put("subclass", mSubclass);
        // The byte -34 widens to the int -34 that onReceiveResult matches.
        API.userApi(this, (byte) -34, data);
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData data) {
        if (requestCode == -34) {
            // The spinner stops and the task completes on both success and failure. On failure the
            // server's description is shown as a toast, and the list keeps its old contents.
            mRequesting = false;
            mSwipeLayout.stopRefresh();
            completeTask();
            if (data.isSuccess()) {
                GetRankingListRespData2 data2 = (GetRankingListRespData2) data;
                if (mType == 1) {
                    // The room id is saved so that a tap on the self panel can open this room
                    // later.
                    mRoomId = data2.getRid();
                    updateSelfRoom(data2.getRank(), data2.getHits());
                } else {
                    updateSelfInfo(data2.getRank(), data2.getHits());
                }

                mAdapter.updateList(data2.getList());
                mAdapter.notifyDataSetChanged();
                // Asks the cache to resolve each entry by room id or user id. A redraw happens
                // only if the callback reports that something was updated.
                checkRankingList(data2.getList());
            } else {
                showToast(data.getDesc());
            }
        }
    }

    private void checkRankingList(List<RankingItemData> list) {
        if (mType == 1) {
            Cache.getRoomRepository().checkList(updated -> {
                    if (updated) {
                        mAdapter.notifyDataSetChanged();
                    }
            }, list, data -> data.getRid());
        } else {
            Cache.getUserRepository().checkList(updated -> {
                if (updated) {
                    mAdapter.notifyDataSetChanged();
                }
            }, list, data -> data.getUid());
        }
    }

    private void updateSelfRoom(int rank, int hits) {
        // A room id of 0 or less hides the panel entirely, which is why onClick only needs to
        // compare with 0.
        if (mRoomId > 0) {
            mSelfRankView.setVisibility(View.VISIBLE);
            // Rooms have no medal or gender, so those views are hidden here. updateSelfInfo shows
            // them again.
            mMedalView.setVisibility(View.GONE);
            mGenderView.setVisibility(View.GONE);
            mCharmView.setText(NumUtils.getNumber(hits));
            RankingViews.setRanking2(mAvatarView, mRankMarkView, mRankTopView, mRankTextView, rank);
            initRoomInfo(mRoomId);
        } else {
            mSelfRankView.setVisibility(View.GONE);
        }
    }

    private void updateSelfInfo(int rank, int hits) {
        mSelfRankView.setVisibility(View.VISIBLE);
        // Shown first, then set to invisible in initUserInfo if the cached user has no vip level.
        mMedalView.setVisibility(View.VISIBLE);
        mGenderView.setVisibility(View.VISIBLE);
        mCharmView.setText(NumUtils.getNumber(hits));
        RankingViews.setRanking2(mAvatarView, mRankMarkView, mRankTopView, mRankTextView, rank);
        initUserInfo(AppData.getUid());
    }

    private void initRoomInfo(int rid) {
        // The avatar and name are filled only once the cache returns data. If it returns null, the
        // previous contents stay.
        Cache.getRoomRepository().check(data -> {
            if (data != null) {
                ImageLoader.loadMedium(getBaseActivity(), data.getIcon(), mAvatarView);
                mNameView.setText(data.getTitle());
            }
        }, rid);
    }

    private void initUserInfo(int uid) {
        Cache.getUserRepository().check(data -> {
            if (data != null) {
                ImageLoader.loadMedium(getBaseActivity(), data.getAvatarUrl(), mAvatarView);
                mNameView.setText(data.getNickName());
                HulaTools.setUserVipMedal(mMedalView, data.getVip());
                mMedalView.setVisibility(data.getVip() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }, uid);
    }

    @Override
    public void onClick(View v) {
        // Type 1 opens the user's own room when one is known. Every other type opens the current
        // user's home page.
        if (mType == 1) {
            if (mRoomId != 0) {
                mTempRid = mRoomId;
                if (Permissions.check(getBaseActivity(), this, 1013, true)) {
                    enterLiveRoom();
                }
            }
        } else {
            Navigation.startHomePageActivity(getBaseActivity(), RequestCode.HOME_PAGE, AppData.getUid().intValue());
        }
    }

    /**
     * Holds the room chosen for entry while the permission request is pending; enterLiveRoom
     * ignores it when it is 0 or less.
     */
    private int mTempRid;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1013) {
            // Entry is retried only for request code 1013 and only when the grants succeed. A
            // denial leaves the user on the list.
            if (Permissions.granted(grantResults)) {
                enterLiveRoom();
            }
        }
    }

    private void enterLiveRoom() {
        if (mTempRid <= 0) {
            return;
        }

        // If RtcManager reports engine type 1 or 3, a toast is shown instead of opening the room.
        if (RtcManager.getEngineTypo() == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
            return;
        }

        if (RtcManager.getEngineTypo() == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
            return;
        }

        Navigation.startVoiceLiveActivity(getBaseActivity(), mTempRid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        int id = event.getId();
        // Only cache event ids 502 and 507 trigger a redraw. The null check covers events
        // delivered before onCreateView creates the adapter.
        if (id == 502 || id == 507) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
