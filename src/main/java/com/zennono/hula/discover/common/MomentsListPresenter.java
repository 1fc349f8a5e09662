/*
 * Drives a feed of moments: it fills a MomentListAdapter from paged server replies, turns actions
 * reported through onAction into navigation, likes, comment panels and further like or comment
 * page loads, and keeps each moment's like and comment sections current. Server replies arrive
 * either in onReceiveResult, keyed by request code, or in the six receiver lambdas built in the
 * constructor, each of which applies one kind of like or comment page to the adapter. EventBus
 * events add, remove or refresh moments and fetch new likes or comments; some of them, such as
 * 1006, are posted by this presenter itself and handled again here. The adapter exists only from
 * onCreate to onDestroy, and each server reply handler that touches it checks it for null first.
 */
package com.zennono.hula.discover.common;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.data.DeleteDynamicRespData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.data.GetCommentRespData;
import com.zennono.hula.core.data.GetLikeRespData;
import com.zennono.hula.core.data.LikeListData;
import com.zennono.hula.core.data.LikeRespData;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.MomentListAdapter;
import com.zennono.hula.discover.core.data.DataImporter;
import com.zennono.hula.discover.core.data.MomentListImporter;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.rtc.RtcManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentsListPresenter extends DynamicListPresenter implements SimpleViewListener {
    /**
     * Created in onCreate and set to null in onDestroy; reply handlers treat null as a closed
     * screen and drop the reply.
     */
    private MomentListAdapter mAdapter;
    /**
     * The receivers differ only in how they merge a page: mLikeReceiver inserts or updates
     * depending on the page's last flag, mCommentReceiver refreshes, and the two New receivers
     * insert.
     */
    private HttpReceiver mLikeReceiver, mCommentReceiver, mNewLikeReceiver, mNewCommentReceiver;
    /**
     * Both append, serving the load-more actions 115 and 114.
     */
    private HttpReceiver mMoreLikeReceiver, mMoreCommentReceiver;
    /**
     * Room id kept between linkToTarget and enterLiveRoom, so that a permission grant arriving
     * later in onPermissionsResult can still enter the room that was chosen.
     */
    private int mTempRid;

    public MomentsListPresenter(BaseActivity activity, BaseFragment fragment) {
        super(activity, fragment);
        // Used only after a successful like in case 89: a page whose last flag is set goes through
        // insertLikeList, otherwise through updateLikeList, both keyed by the moment id carried in
        // the page.
        mLikeReceiver = (requestCode, respData) -> {
            if (mAdapter == null) return;
            if (respData.isSuccess()) {
                GetLikeRespData data = (GetLikeRespData) respData;
                LikeListData likeListData = data.getData();
                if (likeListData.isLastFlag()) {
                    mAdapter.insertLikeList(likeListData.getDid(), likeListData);
                } else {
                    mAdapter.updateLikeList(likeListData.getDid(), likeListData);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                showToast(respData.getDesc());
            }
        };
        // Used only after a comment result in case 80; the whole page replaces the section through
        // refreshComments.
        mCommentReceiver = (requestCode, respData) -> {
            if (mAdapter == null) return;
            if (respData.isSuccess()) {
                GetCommentRespData data = (GetCommentRespData) respData;
                CommentListData list = data.getData();
                mAdapter.refreshComments(list);
                mAdapter.notifyDataSetChanged();
            } else {
                showToast(respData.getDesc());
            }
        };
        // Used only for event 1003; the page is always inserted with insertLikeList, never
        // updated.
        mNewLikeReceiver = (requestCode, respData) -> {
            if (mAdapter == null) return;
            if (respData.isSuccess()) {
                GetLikeRespData data = (GetLikeRespData) respData;
                LikeListData likeListData = data.getData();
                mAdapter.insertLikeList(likeListData.getDid(), likeListData);
                mAdapter.notifyDataSetChanged();
            } else {
                showToast(respData.getDesc());
            }
        };
        // Used only for event 1002; the page is inserted with insertComments.
        mNewCommentReceiver = (requestCode, respData) -> {
            if (mAdapter == null) return;
            if (respData.isSuccess()) {
                GetCommentRespData data = (GetCommentRespData) respData;
                CommentListData list = data.getData();
                mAdapter.insertComments(list);
                mAdapter.notifyDataSetChanged();
            } else {
                showToast(respData.getDesc());
            }
        };
        // Serves action 115; the page is added after the likes already shown.
        mMoreLikeReceiver = (requestCode, respData) -> {
            if (mAdapter == null) return;
            if (respData.isSuccess()) {
                GetLikeRespData data = (GetLikeRespData) respData;
                LikeListData likeListData = data.getData();
                mAdapter.appendLikeList(likeListData.getDid(), likeListData);
                mAdapter.notifyDataSetChanged();
            } else {
                showToast(respData.getDesc());
            }
        };
        // Serves action 114; the page is added after the comments already shown.
        mMoreCommentReceiver = (requestCode, respData) -> {
            if (mAdapter == null) return;
            if (respData.isSuccess()) {
                GetCommentRespData data = (GetCommentRespData) respData;
                CommentListData list = data.getData();
                mAdapter.appendComments(list);
                mAdapter.notifyDataSetChanged();
            } else {
                showToast(respData.getDesc());
            }
        };
    }

    @Override
    public void onCreate() {
        // The adapter is handed this presenter, which implements SimpleViewListener; registering
        // on EventBus here pairs with the unregister in onDestroy.
        mAdapter = new MomentListAdapter(mActivity, this);
        mViewModel.setAdapter(mAdapter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        // The parent start runs only when no load is in flight, so a second onStart while mLoading
        // is true neither shows another loading indicator nor repeats the parent's work.
        if (!mLoading) {
            showLoading(R.string.loading_now);
            super.onStart();
        }
    }

    @Override
    public void onAction(int action, int requestCode, View view, Object... objects) {
        // Each action reads its arguments from objects by position and casts them, so the sender
        // must pass them in the order and types read here; a mismatch throws ClassCastException or
        // ArrayIndexOutOfBoundsException.
        switch (action) {
            case 106:
                String dId = (String) objects[0];
                Dynamic dynamic = (Dynamic) objects[1];
                int position = (int) objects[2];
                // One screen rectangle per child of the image grid, collected in child order, so
                // rects.get(i) belongs to child i; the images and the position go to the viewer
                // along with them.
                ArrayList<Rect> rects = new ArrayList<>();
                ViewGroup viewGroup = view.findViewById(R.id.moment_item_image_group_gv);
                for (int i = 0, j = viewGroup.getChildCount(); i < j; i++) {
                    View item = viewGroup.getChildAt(i);
                    View media = item.findViewById(R.id.item_dynamic_nine_grid_iv);
                    rects.add(ViewTools.getViewRect(media));
                }
                Navigation.startMediaDisplayActivity(mActivity, dId, position, rects, dynamic.getImages());
                break;

            case 102:
                Navigation.startHomePageActivity(mActivity, RequestCode.HOME_PAGE, (Integer) objects[0]);
                break;

            case 113:
                Navigation.startMomentContentActivity(mActivity, (String) objects[0]);
                break;

            case 109:
                copyContent((String) objects[0]);
                break;

            case 110:
                CommentData commentData = (CommentData) objects[0];
                // Replying to one's own comment is not offered.
                if (commentData.getOwner() != AppData.getUid()) {
                    String name = Users.getName(commentData.getOwner());
                    // Passing the comment id, its owner and the owner's name sets the panel up for
                    // a reply, and the list then scrolls to that comment's row.
                    mViewModel.showCommentPanel(commentData.getDid(), null, commentData.getCid(), commentData.getOwner(), name);
                    mViewModel.scrollToPosition(mAdapter.findComment(commentData.getDid(), commentData.getCid()));
                }
                break;

            case 111:
                mViewModel.showCommentMenuDialog((CommentData) objects[0]);
                break;

            case 115:
                String id = (String) objects[0];
                // Loads the page after the last shown like: start is the last like time minus one
                // (see getLikeEnd), cache is 0, and mMoreLikeReceiver appends the reply.
                getLikeList(mMoreLikeReceiver, id, getLikeEnd(id), 0);
                break;

            case 114:
                String did = (String) objects[0];
                // Same pattern for comments: the last comment time minus one comes from
                // getCommentEnd and mMoreCommentReceiver appends the reply.
                getComments(mMoreCommentReceiver, did, getCommentEnd(did), 0);
                break;

            case 112:
                likeDynamic((String) objects[0]);
                break;

            case 107:
                String dynamicId = (String) objects[0];
                // Null ids and owner 0 open the panel for a comment on the moment itself, unlike
                // the reply in case 110; the list scrolls to the moment's type-11 row.
                mViewModel.showCommentPanel(dynamicId, null, null, 0, null);
                mViewModel.scrollToPosition(mAdapter.findIndex(dynamicId, 11));
                break;

            case 104:
                String did2 = (String) objects[0];
                mViewModel.showDeleteDialog(did2);
                break;

            case 117:
                ArrayList<MediaInfo> list = new ArrayList<>();
                // An empty media list opens the post screen with no media attached.
                Navigation.startDynamicPostActivity(mActivity, list);
                break;

            case 122:
                linkToTarget((Dynamic) objects[0]);
                break;

            case 123:
                linkToSource((Dynamic) objects[0]);
                break;

            case 120:
                String url = (String) objects[0];
                // The browser is opened with an empty title and only the given address.
                Navigation.startBrowserActivity(mActivity, "", url);
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing unless the moment has an extension that reports fromSource; then its source id
     * opens the topic screen.
     */
    private void linkToSource(Dynamic dynamic) {
        DyExtend ext = dynamic.getDyExtend();
        if (ext != null && ext.fromSource()) {
            String sid = ext.getSourceID();
            Navigation.startTopicActivity(mActivity, sid);
        }
    }

    /**
     * The moment's subclass picks the target: 1 enters a game, 2 a live room and 3 opens the
     * origin page in the browser; any other value, or a missing extension, does nothing.
     */
    private void linkToTarget(Dynamic dynamic) {
        DyExtend ext = dynamic.getDyExtend();
        if (ext != null) {
            switch (dynamic.getSubclass()) {
                case 1:
                    GameManager.enterGame(mActivity, StringUtils.parseInt(ext.getExtraId()));
                    break;

                case 2:
                    // The id is stored before the permission check so that, if the check has to
                    // ask the user, onPermissionsResult can still enter this room.
                    mTempRid = StringUtils.parseInt(ext.getExtraId());
                    // When check returns true the room is entered at once; otherwise entry waits
                    // for onPermissionsResult with request code 1013.
                    if (Permissions.check(mActivity, mFragment, 1013, true)) {
                        enterLiveRoom();
                    }
                    break;

                case 3:
                    Navigation.startBrowserActivity(mActivity, ext.getOriginTitle(), ext.getOriginUrl());
                    break;

                default:
                    break;
            }
        }
    }

    private void enterLiveRoom() {
        // A non-positive room id, including the field's initial 0 before any live target was
        // chosen, ends here.
        if (mTempRid <= 0) {
            return;
        }

        // The audio engine is already held by a call or a game.
        if (RtcManager.getEngineTypo() == 1) {
            mActivity.showToast(R.string.engine_occupied_tip_call_live);
            return;
        } else if (RtcManager.getEngineTypo() == 3) {
            mActivity.showToast(R.string.engine_occupied_tip_game_live);
            return;
        }

        // Reached only when the id is positive and the engine type is neither 1 nor 3.
        Navigation.startVoiceLiveActivity(mActivity, mTempRid);
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData respData) {
        // -37 is the code MomentsListRepository passes to API.dynamicApi, so moment list pages
        // land in the first case; replies to requests that name this presenter as receiver, such
        // as the refetches in cases 89 and 81, also come back here.
        switch (requestCode) {
            case -37: {
                if (respData.isSuccess()) {
                    DataImporter importer = new MomentListImporter();
                    importer.parse(respData.getParams());
                    // The last flag controls the footer below, and the last item time is stored
                    // with setStartTime.
                    mLastFlag = importer.isLastFlag();
                    double time = importer.getLastTime();
                    setStartTime(time);
                    if (mAdapter != null) {
                        // mFromStart separates a refresh from a next-page load; only a refresh
                        // drops the old rows, resets the new-moment preference and posts event
                        // 1007.
                        if (mFromStart) {
                            // Refresh
                            mAdapter.clearList();
                            // Clear the flag.
                            Prefs.setNewDynamic(false);
                            DynamicEvent event = new DynamicEvent();
                            event.setId(1007);
                            EventBus.getDefault().post(event);
                        }
                        mAdapter.addList(importer.getResultList());
                        // The type-10 footer is added only on the last page and only when at least
                        // one type-11 row is present, so an empty feed gets no ending row.
                        if (mLastFlag && mAdapter.hasType(11))
                            mAdapter.addItem(new ViewData(null, 10, "data_ending"));
                        mAdapter.notifyDataSetChanged();
                    }
                    // Only the success branch calls completeTask; both branches clear mLoading, so
                    // onStart can start another load, and both end the swipe.
                    dismissLoading();
                    stopRunning();
                    completeTask();
                    mLoading = false;

                    if (mViewModel != null) {
                        mViewModel.swipeFinish();
                    }
                } else {
                    dismissLoading();
                    stopRunning();
                    showToast(respData.getDesc());
                    mLoading = false;

                    if (mViewModel != null) {
                        mViewModel.swipeFinish();
                    }
                }
                break;
            }

            // Like pages replying under this code go through updateLikeList only, without
            // mLikeReceiver's choice between insert and update.
            case 88: {
                if (mAdapter == null) break;
                if (respData.isSuccess()) {
                    GetLikeRespData data = (GetLikeRespData) respData;
                    LikeListData likeListData = data.getData();
                    mAdapter.updateLikeList(likeListData.getDid(), likeListData);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(respData.getDesc());
                }
                break;
            }

            case 89: {
                if (mAdapter == null) break;
                if (respData.isSuccess()) {
                    LikeRespData data = (LikeRespData) respData;
                    // A successful response whose result is false changes nothing and shows no
                    // message, unlike case 80.
                    if (data.isResult()) {
                        mAdapter.updateLikeSize(data.getDid(), data.getCount(), data.isLike());
                        // After a like the count is updated and likes are fetched with start 0 and
                        // cache set to the first like time plus one, into mLikeReceiver; after an
                        // unlike the like is removed locally and the list is fetched again with
                        // start and cache both 0, replying to this presenter.
                        if (data.isLike()) {
                            mAdapter.notifyDataSetChanged();
                            double start = getLikeStart(data.getDid());
                            getLikeList(mLikeReceiver, data.getDid(), 0, start);
                        } else {
                            mAdapter.deleteLike(data.getDid(), data.getCount());
                            mAdapter.notifyDataSetChanged();
                            getLikeList(this, data.getDid(), 0, 0);
                        }
                    }
                } else {
                    showToast(respData.getDesc());
                }
                break;
            }

            case 82: {
                if (mAdapter == null) break;
                if (respData.isSuccess()) {
                    GetCommentRespData data = (GetCommentRespData) respData;
                    CommentListData list = data.getData();
                    // Comment pages replying under this code are merged with updateComments.
                    mAdapter.updateComments(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(respData.getDesc());
                }
                break;
            }

            case 80: {
                if (mAdapter == null) break;
                if (respData.isSuccess()) {
                    DynamicResultRespData data = (DynamicResultRespData) respData;
                    // On success the comment count is updated, then comments are fetched with 0
                    // and the first comment time plus one, and mCommentReceiver refreshes the
                    // section with the reply.
                    if (data.isResult()) {
                        mAdapter.updateCommentSize(data.getDid(), data.getCount());
                        mAdapter.notifyDataSetChanged();
                        double start = getCommentStart(data.getDid());
                        getComments(mCommentReceiver, data.getDid(), 0, start);
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(respData.getDesc());
                }
                break;
            }

            case 81: {
                if (mAdapter == null) break;
                if (respData.isSuccess()) {
                    DeleteDynamicRespData data = (DeleteDynamicRespData) respData;
                    if (data.isResult()) {
                        // The comment is removed locally first, so the row stays consistent until
                        // the refetch with 0 and 0 replies to this presenter.
                        mAdapter.deleteComment(data.getDid(), data.getCid(), data.getCount());
                        mAdapter.notifyDataSetChanged();
                        getComments(MomentsListPresenter.this, data.getDid(), 0, 0);
                    }
                } else {
                    showToast(respData.getDesc());
                }
                break;
            }

            case 83: {
                if (respData.isSuccess()) {
                    DynamicResultRespData data = (DynamicResultRespData) respData;
                    if (data.isResult()) {
                        // The deletion is announced as event 1006 with type 1; onDynamicEvent
                        // below removes the moment from this adapter when it receives it, as may
                        // any other subscriber.
                        DynamicEvent event = new DynamicEvent();
                        event.setId(1006);
                        event.put("type", 1);
                        event.put("dynamicId", data.getDid());
                        EventBus.getDefault().post(event);
                    } else {
                        showToast(R.string.delete_failed);
                    }
                } else {
                    showToast(respData.getDesc());
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, int[] grantResults) {
        super.onPermissionsResult(requestCode, grantResults);
        // Only request code 1013 is handled here, and the room id comes from mTempRid, which
        // linkToTarget stored before asking.
        if (requestCode == 1013 && Permissions.granted(grantResults)) {
            enterLiveRoom();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        switch (event.getId()) {
            case 1003: {
                String dId = event.getString("dynamicId");
                if (!StringUtils.isEmpty(dId)) {
                    // Likes are fetched with start 0 and cache set to the first shown like time
                    // plus one, and mNewLikeReceiver inserts the reply; an empty or missing id
                    // skips the fetch.
                    getLikeList(mNewLikeReceiver, dId, 0, getLikeStart(dId));
                }
                break;
            }
            case 1002: {
                String dId = event.getString("dynamicId");
                if (!StringUtils.isEmpty(dId)) {
                    // Same for comments, with mNewCommentReceiver inserting the reply.
                    getComments(mNewCommentReceiver, dId, 0, getCommentStart(dId));
                }
                break;
            }
            case 1005: {
                if (mAdapter != null && event.getBoolean("result")) {
                    int type = event.getInt("type");
                    String dynamic = event.getString("dynamic");
                    if (type == 1 && !StringUtils.isEmpty(dynamic)) {
                        // Only a successful type-1 event with a non-empty JSON string is used; the
                        // adapter decides where the parsed moment goes and returns that position,
                        // and two rows are reported inserted there.
                        Dynamic blog = new Dynamic(dynamic).parseJson();
                        int position = mAdapter.insertMoment(blog);
                        mAdapter.notifyItemRangeInserted(position, 2);
                        // Notify the data changed.
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 1006: {
                if (mAdapter != null) {
                    int type = event.getInt("type");
                    String dynamic = event.getString("dynamicId");
                    if (type == 1 && !StringUtils.isEmpty(dynamic)) {
                        mAdapter.deleteGroup(dynamic);
                        mAdapter.notifyDataSetChanged();
                        mViewModel.closeCommentPanel(dynamic);
                        // Example: deleting one of two moments leaves one type-11 row, and 1 < 2
                        // reloads the feed through onRefresh.
                        if (mAdapter.getItemCount(11) < 2) {
                            onRefresh();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Not reached after onDestroy, which unregisters this presenter.
        if (event.getId() == 501) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        if (event.getId() == 2001) {
            // Event 2001 redraws the whole list, as event 501 does above.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Example: a first comment time of 1700.0 gives 1701.0; the result is the last argument
     * wherever new comments are fetched (cases 80 and 1002).
     */
    private double getCommentStart(String dId) {
        return mAdapter.getFirstCommentTime(dId) + 1;
    }

    /**
     * Example: 1700.0 gives 1699.0, while 0 or any negative time is returned unchanged instead of
     * being stepped down.
     */
    private double getCommentEnd(String dId) {
        double time = mAdapter.getLastCommentTime(dId);
        return (time > 0) ? time - 1 : time;
    }

    /**
     * Same shift for likes: a first like time of 1700.0 gives 1701.0, passed as the cache argument
     * in case 89 and event 1003.
     */
    private double getLikeStart(String dId) {
        return mAdapter.getFirstLikeTime(dId) + 1;
    }

    /**
     * Example: 1700.0 gives 1699.0; 0 or any negative time is returned unchanged.
     */
    private double getLikeEnd(String dId) {
        double time = mAdapter.getLastLikeTime(dId);
        return (time > 0) ? time - 1 : time;
    }

    /**
     * This presenter is the receiver, so the reply is handled in onReceiveResult; while
     * mRepository is null the like is dropped without a message.
     */
    private void likeDynamic(String dId) {
        if (mRepository != null) {
            mRepository.likeDynamic(this, dId);
        }
    }

    /**
     * Reorders the arguments for the repository, which takes start and cache before the moment id;
     * while mRepository is null the request is dropped.
     */
    private void getLikeList(HttpReceiver receiver, String dId, double start, double cache) {
        if (mRepository != null) {
            mRepository.getLikeList(receiver, start, cache, dId);
        }
    }

    @Override
    public void onDestroy() {
        // mAdapter is cleared before the parent teardown runs, so the null checks in the reply and
        // event handlers skip any work that arrives late; no event reaches it once unregistered.
        EventBus.getDefault().unregister(this);
        mAdapter = null;
        super.onDestroy();
    }
}
