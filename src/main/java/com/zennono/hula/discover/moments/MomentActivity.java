/*
 * Shows one dynamic with its likes and comments in a swipe-refreshable list, and lets the user
 * comment, reply, like, copy, delete and follow its links. Startup reads the dynamic id and an
 * optional comment id, sends request 84, and hands the returned Dynamic to MomentDetectEmitter,
 * whose onComplete fills MomentAdapter and may scroll to that comment. Row taps reach onAction as
 * an action code plus params, and most of them lead to an API.dynamicApi call. Its reply lands
 * either in onReceiveResult, keyed by the byte request code, or in a lambda receiver that decides
 * whether rows are inserted, appended, refreshed or updated. Paging bounds are adapter times
 * offset by one, and EventBus events add fetches or redraws between onCreate and onDestroy.
 */
package com.zennono.hula.discover.moments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.DeleteDynamicRespData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.data.GetCommentRespData;
import com.zennono.hula.core.data.GetDynamicRespData;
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
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.DMMemory;
import com.zennono.hula.discover.core.adapter.MomentAdapter;
import com.zennono.hula.discover.core.detector.EmitterListener;
import com.zennono.hula.discover.core.detector.MomentDetectEmitter;
import com.zennono.hula.discover.core.widgets.CommentPanel2;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.rtc.RtcManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentActivity extends BaseActivity implements HttpReceiver,
        SimpleViewListener, CommentPanel2.CommentPanelListener, XSwipeRefreshListener,
        XSwipeLoadMoreListener {

    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;

    private CommentPanel2 mCommentPanel;
    private LinearLayoutManager mLayoutManager;

    private MomentAdapter mAdapter;
    private MomentDetectEmitter mEmitter;

    /**
     * Id of the dynamic shown here; it is saved across recreation and used to match EventBus
     * events and adapter lookups.
     */
    private String mDynamicId;
    /**
     * Optional comment to scroll to. It is never cleared, so every successful reload, a swipe
     * refresh included, scrolls back to it.
     */
    private String mCommentId;
    /**
     * True when the loaded dynamic's permission is non-zero. It is set in detectDynamic and, when
     * true, keeps the comment panel hidden and blocks showCommentPanel.
     */
    private boolean mPrivacy;

    /**
     * Last known scroll state: true for any non-idle state, false when idle.
     */
    private boolean mScrolling;
    private MessageDialog mRemovedDialog;
    private MessageDialog mDeleteDialog;
    private CenterMenuDialog mMenuDialog;

    /**
     * Live room id kept between the permission request in linkToTarget and the retry in
     * onRequestPermissionsResult, because the permission result callback does not carry it.
     */
    private int mTempRid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initView must create mRecyclerView before initAdapter attaches the
        // adapter, and getDynamic and the EventBus subscribers both use mAdapter, so they come
        // after it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_details_layout);
        initActionBar(true, R.string.dynamic_detail);
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        getDynamic();
        EventBus.getDefault().register(this);
    }

    /**
     * Saved state wins over the launching intent, so after recreation the ids come from
     * onSaveInstanceState under the same "id" and "comment_id" keys.
     */
    private void getBundle(Bundle bundle) {
        if (bundle != null) {
            mDynamicId = bundle.getString("id");
            mCommentId = bundle.getString("comment_id");
        } else {
            mDynamicId = getIntent().getStringExtra("id");
            mCommentId = getIntent().getStringExtra("comment_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in getBundle, or a recreated activity would fall back to the
        // intent values.
        outState.putString("id", mDynamicId);
        outState.putString("comment_id", mCommentId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Also called on swipe refresh. The loading dialog shown here is dismissed in case 84 on
     * failure or on a null dynamic, and otherwise by the emitter callbacks in detectDynamic.
     */
    private void getDynamic() {
        showLoadingDialog(R.string.get_data_now);
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("did", mDynamicId);
        API.dynamicApi(this, (byte) 84, reqData);
    }

    public void initView() {
        mCommentPanel = (CommentPanel2) findView(R.id.common_comment_panel);
        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        mRecyclerView = (RecyclerView) findView(R.id.swipe_content_view);

        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging and settling both count as scrolling, so the check below fires only on
                // the idle-to-moving edge. A gesture therefore calls mCommentPanel.normal() once,
                // not on every state change.
                boolean scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                if (scrolling != mScrolling) {
                    mScrolling = scrolling;
                    if (mScrolling) {
                        mCommentPanel.normal();
                    }
                }
            }
        });
        mCommentPanel.init(this, mSwipeLayout);
        mCommentPanel.setListener(this);
    }

    public void initAdapter() {
        mEmitter = new MomentDetectEmitter();
        mAdapter = new MomentAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSwipeRefresh() {
        getDynamic();
    }

    @Override
    public void onSwipeLoadMore() {
        // Asks for older comments. The start is the last loaded comment time minus one and the end
        // is 0; the reply goes to mMoreCommentReceiver, which appends the rows.
        getCommentList(mMoreCommentReceiver, mDynamicId, getCommentEnd(mDynamicId), 0);
    }

    /**
     * Built once and reused. Its confirm button returns RESULT_CANCELED and closes the activity,
     * because the requested dynamic no longer exists.
     */
    private void showRemovedDialog() {
        if (mRemovedDialog == null) {
            mRemovedDialog = new MessageDialog(this);
            mRemovedDialog.setTitleText(R.string.hint);
            mRemovedDialog.setContent(R.string.dynamic_removed_tip)
                    .setConfirmBtn(R.string.confirm)
                    .setOnDialogConfirmListener(() -> {
                        setResult(RESULT_CANCELED);
                        smoothFinish();
                    });
        }
        mRemovedDialog.show();
    }

    private void dismissRemovedDialog() {
        if (mRemovedDialog != null) {
            mRemovedDialog.dismiss();
            // Nulling the field means a later show builds a fresh dialog for this activity.
            mRemovedDialog = null;
        }
    }

    public void showDeleteDialog(String dynamicId) {
        if (mDeleteDialog == null) {
            mDeleteDialog = new MessageDialog(this);
            mDeleteDialog.setTitleText(R.string.delete);
            mDeleteDialog.setContent(R.string.confirm_delete_dynamic_tip);
            mDeleteDialog.setCancelBtn(R.string.cancel);
            mDeleteDialog.setConfirmBtn(R.string.delete);
        }
        // The listener is replaced on every call, even when the dialog is reused, so the confirm
        // always deletes the id passed this time rather than one captured earlier.
        mDeleteDialog.setOnDialogConfirmListener(() -> doDeleteDynamic(dynamicId));
        mDeleteDialog.show();
    }

    public void showMenuDialog(CommentData data) {
        if (mMenuDialog == null) {
            mMenuDialog = new CenterMenuDialog(this);
        }
        // Copy is always item 0, and delete is added only when the comment's owner equals the
        // current user's uid. Any position other than 0 is treated as delete, which can only be
        // chosen when that item exists.
        List<Integer> list = new ArrayList<>();
        list.add(R.string.mm_item_copy);
        if (data.getOwner() == AppData.getUid().intValue()) {
            list.add(R.string.mm_item_delete);
        }
        mMenuDialog.setIntData(list).refreshItem();
        mMenuDialog.setListener((position, value) -> {
            if (position == 0) {//复制
                copyContent(data.getContent());
            } else {//删除
                doDeleteComment(data.getDid(), data.getCid());
            }
        });
        mMenuDialog.show();
    }

    private void dismissDeleteDialog() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
    }

    private void dismissMenuDialog() {
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
    }

    /**
     * Runs 300 ms later and reads the item count and height at that time. When item pos + 1
     * exists, its top is placed at height minus offset, so item pos ends about offset pixels above
     * the bottom edge. Example: height 1800, offset 150, pos 5 of 10 items puts item 6's top at
     * 1650 px. Otherwise item pos is pinned to the top.
     */
    public void scrollToPosition(int pos, int offset) {
        if (mRecyclerView != null) {
            mRecyclerView.postDelayed(() -> {
                if (mLayoutManager != null) {
                    if (pos + 1 < mLayoutManager.getItemCount()) {
                        int realOffset = mLayoutManager.getHeight() - offset;
                        mLayoutManager.scrollToPositionWithOffset(pos + 1, realOffset);
                    } else {
                        mLayoutManager.scrollToPositionWithOffset(pos, 0);
                    }
                }
            }, 300);
        }
    }

    /**
     * rid is the comment being replied to, and target and targetName name its author. Both are
     * null or 0 when commenting on the dynamic itself, as action 107 does.
     */
    public void showCommentPanel(String did, String rid, int target, String targetName) {
        if (!mPrivacy) {//非公开动态不允许评论
            if (mCommentPanel != null) {
                mCommentPanel.setDid(did);
                mCommentPanel.setRid(rid);
                mCommentPanel.setTarget(target, targetName);
                mCommentPanel.show();
            }
        }
    }

    @Override
    public void onAddComment(String did, String cid, String rid, int target, String content) {
        mCommentPanel.normal();
        DMMemory.removeComment(did);
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("did", did);
        reqData.putString("rid", rid);
        reqData.putInt("owner", AppData.getUid());
        reqData.putString("content", content);
        // The target uid is sent as an "extend" JSON only for replies. A target of 0, as used for
        // a plain comment, sends no extend field.
        if (target > 0) {
            reqData.putString("extend", JsonUtils.buildJson("target", target).toString());
        }
        reqData.putString("code", Language.getLanguage());
        API.dynamicApi(this, (byte) 80, reqData);
    }

    @Override
    public void onAction(int action, int position, View view, Object... params) {
        switch (action) {
            case 102:
                int uid = (int) params[0];
                Navigation.startHomePageActivity(this, RequestCode.HOME_PAGE, uid);
                break;
            case 104:
                showDeleteDialog((String) params[0]);
                break;
            case 112:
                likeDynamic((String) params[0]);
                break;
            case 107:
                String did = (String) params[0];
                showCommentPanel(did, null, 0, null);
                // Scrolls with offset 0, so the row that findIndex returns sits just above the
                // bottom edge, near the comment panel.
                scrollToPosition(mAdapter.findIndex(did, 11), 0);
                break;
            case 106:
                String url = (String) params[0];
                Dynamic dynamic = (Dynamic) params[1];
                int index = (int) params[2];
                // Collects the on-screen rect of each image cell in grid child order, so that
                // entry i matches image i when it is passed to the media viewer with the tapped
                // index.
                ArrayList<Rect> rectList = new ArrayList<>();
                ViewGroup picGroupView = (ViewGroup) view.findViewById(R.id.moment_item_image_group_gv);
                int size = picGroupView.getChildCount();
                for (int i = 0; i < size; i++) {
                    View imageView = picGroupView.getChildAt(i).findViewById(R.id.item_dynamic_nine_grid_iv);
                    rectList.add(ViewTools.getViewRect(imageView));
                }
                Navigation.startMediaDisplayActivity(this, url, index, rectList, dynamic.getImages());
                break;
            case 109:
                copyContent((String) params[0]);
                break;
            case 110:
                CommentData data = (CommentData) params[0];
                if (data.getOwner() != AppData.getUid()) {//是自己的评论不支持再回复自己
                    String uidName = Users.getName(data.getOwner());
                    showCommentPanel(data.getDid(), data.getCid(), data.getOwner(), uidName);
                    // The scroll uses the position of the comment being replied to, so that
                    // comment ends up just above the bottom edge.
                    scrollToPosition(mAdapter.findComment(data.getDid(), data.getCid()), 0);
                }
                break;
            case 111:
                CommentData data_ = (CommentData) params[0];
                showMenuDialog(data_);
                break;
            case 120:
                Navigation.startBrowserActivity(this, "", (String) params[0]);
                break;
            case 123:
                Dynamic dt = (Dynamic) params[0];
                linkToSource(dt);
                break;
            case 122:
                Dynamic dyLink = (Dynamic) params[0];
                linkToTarget(dyLink);
                break;
            case 115:
                String did_ = (String) params[0];
                // Loads older likes for the tapped dynamic, starting one below the oldest like
                // time held; mMoreLikeReceiver appends them.
                getLikeList(mMoreLikeReceiver, did_, getLikeEnd(did_), 0);
                break;
        }
    }

    /**
     * Opens the topic only when the extend data reports fromSource. A null extend or a false flag
     * does nothing.
     */
    private void linkToSource(Dynamic dynamic) {
        DyExtend dyExtend = dynamic.getDyExtend();
        if (dyExtend != null) {
            boolean fromSource = dyExtend.fromSource();
            if (fromSource) {
                Navigation.startTopicActivity(this, dyExtend.getSourceID());
            }
        }
    }

    /**
     * Picks the target by the dynamic's subclass: 3 opens the stored origin URL, 1 enters a game
     * by the parsed extra id, and 2 opens a live room. Other subclasses and a null extend do
     * nothing.
     */
    private void linkToTarget(Dynamic dynamic) {
        DyExtend dyExtend = dynamic.getDyExtend();
        if (dyExtend != null) {
            int type = dynamic.getSubclass();
            switch (type) {
                case 3:
                    Navigation.startBrowserActivity(this, dyExtend.getOriginTitle(), dyExtend.getOriginUrl());
                    break;
                case 1:
                    GameManager.enterGame(this, StringUtils.parseInt(dyExtend.getExtraId()));
                    break;
                case 2:
                    mTempRid = StringUtils.parseInt(dyExtend.getExtraId());
                    // When Permissions.check passes at once, the room opens here. Otherwise the
                    // retry comes from onRequestPermissionsResult with the same 1013 code, using
                    // mTempRid.
                    if (Permissions.check(this, 1013, true)) {
                        enterLiveRoom();
                    }
                    break;
            }
        }
    }

    private void enterLiveRoom() {
        // A room id of 0 or less, such as an unset mTempRid, opens nothing.
        if (mTempRid <= 0) return;
        int type = RtcManager.getEngineTypo();
        // Engine types 1 and 3 only show a toast and return. Any other value lets the room open.
        if (type == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
            return;
        } else if (type == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
            return;
        }
        Navigation.startVoiceLiveActivity(this, mTempRid);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the room entry only for the request code used in linkToTarget and only when the
        // grant succeeds.
        if (requestCode == 1013 && Permissions.granted(grantResults)){
            enterLiveRoom();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        // Event 1002 fetches newer comments and event 1003 fetches newer likes. Both run only when
        // the event's dynamic id differs from mDynamicId, bounded by 0 and the newest time held
        // plus one.
        switch (event.getId()) {
            case 1002:
                String did = event.getString("dynamicId");
                if (!StringUtils.equals(mDynamicId, did)) {
                    getCommentList(mNewCommentReceiver, did, 0, getCommentStart(did));
                }
                break;
            case 1003:
                String did_ = event.getString("dynamicId");
                if (!StringUtils.equals(mDynamicId, did_)) {
                    getLikeList(mNewLikeReceiver, did_, 0, getLikeStart(did_));
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        if (event.getId() == 501) {
            // Rebuilds every row, since the event carries no position.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        if (event.getId() == 2001) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void detectDynamic(Dynamic dynamic) {
        // Set before the emitter starts, because onComplete reads it to decide whether to show the
        // comment panel.
        mPrivacy = dynamic.getPermission() != 0;
        // The emitter drives both outcomes. Each one stops the refresh spinner and dismisses the
        // loading dialog opened by getDynamic, and only onComplete replaces the rows.
        mEmitter.lock(dynamic).listener(new EmitterListener() {
            @Override
            public void onFailed(String msg) {
                mSwipeLayout.stopRefresh();
                showToast(msg);
                dismissLoadingDialog();
            }

            @Override
            public void onComplete(List<ViewData> dyData) {
                mSwipeLayout.stopRefresh();
                // Clears the list before adding, so a refresh replaces the rows rather than
                // duplicating them.
                mAdapter.clearList();
                mAdapter.addList(dyData);
                mAdapter.notifyDataSetChanged();
                dismissLoadingDialog();
                if (!mPrivacy) {
                    mCommentPanel.visible().setDid(mDynamicId);
                }
                if (!StringUtils.isEmpty(mCommentId)) {
                    // With a 50 dp offset, the target comment ends about 50 dp above the bottom
                    // edge.
                    int offset = ScreenUtils.dipToPx(MomentActivity.this, 50);
                    scrollToPosition(mAdapter.findComment(mDynamicId, mCommentId), offset);
                }
            }
        }).start();
    }

    /**
     * Reply to the newer-likes fetch made after a like in case 89. When the data's last flag is
     * set the likes are inserted, otherwise the like list is updated.
     */
    private HttpReceiver mLikeReceiver = (requestCode, data) -> {
        if (data.isSuccess()) {
            LikeListData likeListData = ((GetLikeRespData) data).getData();
            if (likeListData.isLastFlag()) {
                mAdapter.insertLikeList(likeListData.getDid(), likeListData);
            } else {
                mAdapter.updateLikeList(likeListData.getDid(), likeListData);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(data.getDesc());
        }
    };

    /**
     * Reply to the newer-comments fetch made after a comment is added in case 80. The adapter
     * refreshes its comments from the returned data.
     */
    private HttpReceiver mCommentReceiver = (requestCode, data) -> {
        if (data.isSuccess()) {
            GetCommentRespData respData = (GetCommentRespData) data;
            mAdapter.refreshComments(respData.getData());
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(data.getDesc());
        }
    };

    /**
     * Reply to the event-driven fetch for event 1003; newer likes are always inserted.
     */
    private HttpReceiver mNewLikeReceiver = (requestCode, data) -> {
        if (data.isSuccess()) {
            LikeListData likeListData = ((GetLikeRespData) data).getData();
            mAdapter.insertLikeList(likeListData.getDid(), likeListData);
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(data.getDesc());
        }
    };

    /**
     * Reply to the event-driven fetch for event 1002; newer comments are always inserted.
     */
    private HttpReceiver mNewCommentReceiver = (requestCode, data) -> {
        if (data.isSuccess()) {
            GetCommentRespData respData = (GetCommentRespData) data;
            mAdapter.insertComments(respData.getData());
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(data.getDesc());
        }
    };

    /**
     * Reply to action 115; older likes are appended.
     */
    private HttpReceiver mMoreLikeReceiver = (requestCode, data) -> {
        if (data.isSuccess()) {
            LikeListData likeListData = ((GetLikeRespData) data).getData();
            mAdapter.appendLikeList(likeListData.getDid(), likeListData);
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(data.getDesc());
        }
    };

    private HttpReceiver mMoreCommentReceiver = (requestCode, data) -> {
        // Stopped before the success check, so the load-more spinner ends on a failed reply too.
        mSwipeLayout.stopLoadMore();
        if (data.isSuccess()) {
            GetCommentRespData respData = (GetCommentRespData) data;
            mAdapter.appendComments(respData.getData());
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(data.getDesc());
        }
    };

    @Override
    public void onReceiveResult(int requestCode, BaseRespData data) {
        switch (requestCode) {
            case 80://评论
                if (data.isSuccess()) {
                    DynamicResultRespData respData = (DynamicResultRespData) data;
                    // When the result is true, the shown count is updated from the reply and then
                    // comments newer than the first held one are fetched, for example up to 1501
                    // when the first held time is 1500. mCommentReceiver handles that reply.
                    if (respData.isResult()) {
                        mAdapter.updateCommentSize(respData.getDid(), respData.getCount());
                        mAdapter.notifyDataSetChanged();
                        double due = getCommentStart(respData.getDid());
                        getCommentList(mCommentReceiver, respData.getDid(), 0, due);
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(data.getDesc());
                }
                break;
            case 81:
                if (data.isSuccess()) {
                    DeleteDynamicRespData respData = (DeleteDynamicRespData) data;
                    // After the local delete, the list is reloaded with both bounds 0. The
                    // receiver is this activity, so the reply comes back as case 82. A false
                    // result shows nothing.
                    if (respData.isResult()) {
                        mAdapter.deleteComment(respData.getDid(), respData.getCid(), respData.getCount());
                        mAdapter.notifyDataSetChanged();
                        getCommentList(this, respData.getDid(), 0, 0);
                    }
                } else {
                    showToast(data.getDesc());
                }
                break;
            case 82:
                if (data.isSuccess()) {
                    GetCommentRespData respData = (GetCommentRespData) data;
                    mAdapter.updateComments(respData.getData());
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(data.getDesc());
                }
                break;
            case 83:
                // Dismissed before any branch, so the dialog from doDeleteDynamic closes on every
                // outcome.
                dismissLoadingDialog();
                if (data.isSuccess()) {
                    DynamicResultRespData respData = (DynamicResultRespData) data;
                    if (respData.isResult()) {
                        // Posts event 1006 with type 1 and the deleted id so other subscribers can
                        // drop the dynamic, then returns RESULT_OK and closes.
                        DynamicEvent delete = new DynamicEvent();
                        delete.setId(1006);
                        delete.put("type", 1);
                        delete.put("dynamicId", respData.getDid());
                        EventBus.getDefault().post(delete);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(R.string.delete_failed);
                    }
                } else {
                    showToast(data.getDesc());
                }
                break;
            case 84:
                if (data.isSuccess()) {
                    GetDynamicRespData respData = (GetDynamicRespData) data;
                    Dynamic dynamic = respData.getDynamic();
                    // A successful reply without a dynamic means the dynamic is gone, so the
                    // removed dialog offers only to close.
                    if (dynamic == null) {
                        dismissLoadingDialog();
                        showRemovedDialog();
                    } else {
                        detectDynamic(dynamic);
                    }
                } else {
                    // Failure must stop the refresh spinner and close the loading dialog here,
                    // since the emitter, which does that otherwise, never runs.
                    mSwipeLayout.stopRefresh();
                    dismissLoadingDialog();
                    showToast(data.getDesc());
                }
                break;
            case 88:
                if (data.isSuccess()) {
                    LikeListData likeListData = ((GetLikeRespData) data).getData();
                    // Also reached through the reload with 0 bounds made after an unlike in case
                    // 89.
                    mAdapter.updateLikeList(likeListData.getDid(), likeListData);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(data.getDesc());
                }
                break;
            case 89:
                if (data.isSuccess()) {
                    LikeRespData respData = (LikeRespData) data;
                    if (respData.isResult()) {
                        // The reply's isLike gives the state after the request. A like fetches
                        // likes newer than the first held one through mLikeReceiver, while an
                        // unlike removes the like locally and reloads the whole list, which comes
                        // back as case 88.
                        mAdapter.updateLikeSize(respData.getDid(), respData.getCount(), respData.isLike());
                        if (respData.isLike()) {
                            mAdapter.notifyDataSetChanged();
                            double due = getLikeStart(respData.getDid());
                            getLikeList(mLikeReceiver, respData.getDid(), 0, due);
                        } else {
                            mAdapter.deleteLike(respData.getDid(), respData.getCount());
                            mAdapter.notifyDataSetChanged();
                            getLikeList(this, respData.getDid(), 0, 0);
                        }
                    }
                } else {
                    showToast(data.getDesc());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed to GameManager.exitGame, whatever the result code or data.
        GameManager.exitGame(this,requestCode);
    }

    private void copyContent(String content) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The success toast appears only when the clipboard service is available and the clip has
        // been set.
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText(getString(R.string.hula_label), content);
            clipboardManager.setPrimaryClip(clipData);
            showToast(R.string.copy_ok);
        }
    }

    /**
     * Upper bound for fetching newer items: the newest held time plus one, for example 1500 gives
     * 1501.
     */
    private double getCommentStart(String did) {
        double first = mAdapter.getFirstCommentTime(did);
        return first + 1;
    }

    /**
     * Start bound for fetching older items: the oldest held time minus one, for example 1500 gives
     * 1499. A value of 0 or less is returned unchanged, so it never goes below 0.
     */
    private double getCommentEnd(String did) {
        double end = mAdapter.getLastCommentTime(did);
        return end > 0 ? end - 1 : end;
    }

    /**
     * Same rule as getCommentStart, applied to like times.
     */
    private double getLikeStart(String did) {
        double first = mAdapter.getFirstLikeTime(did);
        return first + 1;
    }

    /**
     * Same rule as getCommentEnd, applied to like times.
     */
    private double getLikeEnd(String did) {
        double end = mAdapter.getLastLikeTime(did);
        return end > 0 ? end - 1 : end;
    }

    private void doDeleteDynamic(String dynamicId) {
        // An empty id returns before any dialog or request, so nothing changes on screen.
        if (!StringUtils.isEmpty(dynamicId)) {
            showLoadingDialog(R.string.delete_now);
            CommonGeneralReqData reqData = new CommonGeneralReqData();
            reqData.putString("did", dynamicId);
            API.dynamicApi(this, (byte) 83, reqData);
        }
    }

    /**
     * Shows no loading dialog. The reply is handled in onReceiveResult case 81.
     */
    private void doDeleteComment(String did, String cid) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("did", did);
        reqData.putString("cid", cid);
        API.dynamicApi(this, (byte) 81, reqData);
    }

    /**
     * The receiver decides how the rows are merged. Every call uses request code 82, but only
     * replies sent to this activity reach case 82; the lambdas handle their own.
     */
    private void getCommentList(HttpReceiver receiver, String did, double start, double end) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.setStart(start);
        reqData.setEnd(end);
        reqData.putString("did", did);
        API.dynamicApi(receiver, (byte) 82, reqData);
    }

    /**
     * One request serves both like and unlike. The reply's isLike, handled in case 89, tells which
     * one happened.
     */
    private void likeDynamic(String dynamicId) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("did", dynamicId);
        API.dynamicApi(this, (byte) 89, reqData);
    }

    /**
     * Works like getCommentList, but for likes with request code 88. Only replies sent to this
     * activity reach case 88.
     */
    private void getLikeList(HttpReceiver receiver, String did, double start, double end) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.setStart(start);
        reqData.setEnd(end);
        reqData.putString("did", did);
        API.dynamicApi(receiver, (byte) 88, reqData);
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed and the EventBus subscriber removed before super.onDestroy, so no
        // event or dialog touches the finished activity.
        dismissRemovedDialog();
        dismissMenuDialog();
        dismissDeleteDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
