/*
 * Shows one community post with its comments. onCreate reads the post id, an optional comment id
 * and a hide-label flag, then requests the post as operation 119. A successful reply is passed to
 * TopicDetectEmitter, which builds the ViewData rows that TopicAdapter displays. Later comment
 * pages, new comments, flowers, forwards and deletions arrive through onReceiveResult or one of
 * three lambda receivers; each patches the adapter in place and calls notifyDataSetChanged.
 * mDynamicId and mSubjectId are shared by the comment panel and every comment request. Adapter
 * rows raise numbered actions through onAction, and EventBus events from other screens trigger
 * redraws or comment refetches.
 */
package com.zennono.hula.discover.plaza;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.DeleteDynamicRespData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.data.GetCommentRespData;
import com.zennono.hula.core.data.GetDynamicRespData;
import com.zennono.hula.core.data.SendFlowerRespData;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.AssetsPromptDialog;
import com.zennono.hula.core.ui.widgets.ConfirmDialog;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.utils.GenericUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.DMMemory;
import com.zennono.hula.discover.core.adapter.TopicAdapter;
import com.zennono.hula.discover.core.detector.EmitterListener;
import com.zennono.hula.discover.core.detector.TopicDetectEmitter;
import com.zennono.hula.discover.core.widgets.CommentPanel2;
import com.zennono.hula.discover.core.widgets.FlowerLayout;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.rtc.RtcManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 社区动态详情 (推荐内容, 点赞, 评论)
 */
public class TopicActivity extends BaseActivity implements HttpReceiver, SimpleViewListener, CommentPanel2.CommentPanelListener, XSwipeRefreshListener, XSwipeLoadMoreListener {
    /**
     * mDynamicId is the shown post and survives recreation through onSaveInstanceState.
     * mCommentId, when non-empty, is the comment scrolled to after every completed load.
     * mSubjectId is copied from the loaded post's tid in detectDynamic, and onAddComment sends
     * nothing while it is empty.
     */
    private String mDynamicId, mCommentId, mSubjectId;
    /**
     * mScrolling holds the last seen scroll state, so the comment panel is collapsed only on the
     * change from idle to moving. mHideLabel is handed to the emitter on every load.
     */
    private boolean mScrolling, mHideLabel;

    private FlowerLayout mFlowerLayout;
    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private CommentPanel2 mCommentPanel;
    private TopicAdapter mAdapter;
    /**
     * Created once in initAdapter and reused for each load; detectDynamic locks it to the newly
     * fetched post every time.
     */
    private TopicDetectEmitter mEmitter;
    private LinearLayoutManager mLayoutManager;
    /**
     * All dialogs are built lazily on first show and released in onDestroy.
     */
    private MessageDialog mDeleteDialog, mRemovedDialog;
    private ConfirmDialog mConfirmDialog;
    private CenterMenuDialog mDynamicMenuDialog, mCommentMenuDialog;
    private AssetsPromptDialog mPromptDialog;

    /**
     * Room id parsed from a live-stream post. It is kept in a field because entering the room may
     * have to wait for the permission result in onRequestPermissionsResult.
     */
    private int mTempRid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_topic_details_layout);
        this.initActionBar(true, R.string.topic_detail);
        // getBundle must run before getDynamic, which sends mDynamicId. initView must run before
        // initAdapter, which attaches the adapter to the RecyclerView found there. EventBus
        // registration comes last, so events are handled only once views and adapter exist.
        this.getBundle(savedInstanceState);
        this.initView();
        this.initAdapter();
        this.getDynamic();
        EventBus.getDefault().register(this);
    }

    /**
     * 收集Bundle传参
     */
    private void getBundle(Bundle savedInstanceState) {
        // Saved state takes priority over the launching Intent, so after recreation the values
        // written by onSaveInstanceState are used. The hidden flag defaults to false when absent.
        if (savedInstanceState != null) {
            mDynamicId = savedInstanceState.getString("id");
            mCommentId = savedInstanceState.getString("comment_id");
            mHideLabel = savedInstanceState.getBoolean("hidden");
        } else {
            mDynamicId = this.getIntent().getStringExtra("id");
            mCommentId = this.getIntent().getStringExtra("comment_id");
            mHideLabel = this.getIntent().getBooleanExtra("hidden", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in getBundle.
        outState.putString("id", mDynamicId);
        outState.putString("comment_id", mCommentId);
        outState.putBoolean("hidden", mHideLabel);
        super.onSaveInstanceState(outState);
    }

    /**
     * 拉取动态数据
     */
    private void getDynamic() {
        // The same request serves the first load and every pull-to-refresh. The loading dialog is
        // closed in onReceiveResult on failure or when no post comes back; otherwise it is closed
        // in the emitter callbacks.
        this.showLoadingDialog(R.string.get_data_now);
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putString("did", mDynamicId);
        API.dynamicApi(this, (byte) 119, data);
    }

    public void initView() {
        mFlowerLayout = (FlowerLayout) this.findView(R.id.topic_flower_view);
        mCommentPanel = (CommentPanel2) this.findView(R.id.common_comment_panel);
        mSwipeLayout = (XSwipeLayout) this.findView(R.id.swipe_layout);
        mRecyclerView = (RecyclerView) this.findView(R.id.swipe_content_view);
        // Pull-to-refresh re-requests the whole post, and reaching the bottom pages older
        // comments; both go through this activity's listener methods.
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
                // Dragging and settling both count as scrolling. Because of the comparison with
                // mScrolling, the panel is reset once when a scroll begins, not on every state
                // change during it.
                boolean scrolling = (newState != RecyclerView.SCROLL_STATE_IDLE);
                if (scrolling != mScrolling) {
                    mScrolling = scrolling;
                    if (mScrolling) {
                        mCommentPanel.normal();
                    }
                }
            }
        });

        // The panel gets the swipe layout at init and this activity as its listener, so submitted
        // comments come back through onAddComment.
        mCommentPanel.init(this, mSwipeLayout);
        mCommentPanel.setListener(this);
    }

    public void initAdapter() {
        mEmitter = new TopicDetectEmitter();
        mAdapter = new TopicAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSwipeRefresh() {
        this.getDynamic();
    }

    @Override
    public void onSwipeLoadMore() {
        // 下拉列表到最底部, 拉取评论列表
        double startTime = this.getCommentEnd(mDynamicId);
        // Requests the page older than the oldest shown comment: start is the last comment time
        // minus one, and end is 0. The reply goes to mMoreCommentReceiver, which also stops the
        // load-more indicator.
        this.getCommentList(mMoreCommentReceiver, mDynamicId, startTime, 0l);
    }

    private void showRemovedDialog() {
        // Built once and reused. Confirming sets RESULT_CANCELED and closes the screen.
        if (mRemovedDialog == null) {
            mRemovedDialog = new MessageDialog(this);
            mRemovedDialog.setTitleText(R.string.hint);
            // This path is reached when the post request succeeds but returns no post.
            mRemovedDialog.setContent(R.string.dynamic_removed_tip).setConfirmBtn(R.string.confirm).setOnDialogConfirmListener(() -> {
                TopicActivity.this.setResult(RESULT_CANCELED);
                TopicActivity.this.smoothFinish();
            });
        }
        mRemovedDialog.show();
    }

    private void dismissRemovedDialog() {
        if (mRemovedDialog != null) {
            mRemovedDialog.dismiss();
            mRemovedDialog = null;
        }
    }

    /**
     * 版块广场 - 动态删除确认框
     */
    public void showDeleteDialog(String dynamicId) {
        // The dialog is built once, but the confirm listener is replaced on every call. It
        // therefore always deletes the id passed in most recently.
        if (mDeleteDialog == null) {
            mDeleteDialog = new MessageDialog(this);
            mDeleteDialog.setTitleText(R.string.delete);
            mDeleteDialog.setContent(R.string.confirm_delete_dynamic_tip);
            mDeleteDialog.setCancelBtn(R.string.cancel);
            mDeleteDialog.setConfirmBtn(R.string.delete);
        }
        mDeleteDialog.setOnDialogConfirmListener(() -> {
            TopicActivity.this.doDeleteDynamic(dynamicId);
        });
        mDeleteDialog.show();
    }

    /**
     * 赠送玫瑰花
     */
    private void sendFlower(Rect sourcePoint, Dynamic dynamic) {
        // Flowers cannot go to the current user's own post; this case stops here with a toast.
        if (AppData.getUid() == dynamic.getOwner()) { // 自己不可以送礼
            this.showToast(R.string.send_gift_to_self_tip);
            return;
        }

        // 查找鲜花道具及其价格
        Item goods = ItemDBManager.getInstance().getItem(1, 3);
        if (goods == null) {
            return;
        } else if (StringUtils.isEmpty(goods.getPrice())) {
            return;
        }
        // The type field of the price JSON picks the currency. HulaTools.getTotalPrice with
        // quantity 1 gives the amount shown in the prompt.
        JSONObject object = JsonUtils.toJsonObj(goods.getPrice());
        int total = HulaTools.getTotalPrice(object, 1);
        int type = object.optInt("type");
        // The confirmation is skipped when the stored prompt time falls on today. If the checkbox
        // is ticked when confirming, the current time is stored, so later flowers that day go
        // straight to startSendFlower.
        if (!DateTime.isToday(Prefs.getGiftConsumePromptTime())) {
            String nickName = Users.getName(dynamic.getOwner());
            String currencyName = HulaTools.getCurrencyText(type);
            String name = LanguageManager.optValue(LanguageManager.CONFIG_ITEM, goods.getName(), "code");
            this.showConfirmDialog(StringUtils.format(R.string.confirm_send_gift_tip, nickName, name, 1, total, currencyName), (checked) -> {
                if (checked) Prefs.setGiftConsumePromptTime(System.currentTimeMillis());
                this.startSendFlower(sourcePoint, goods, dynamic);
            });
        } else {
            this.startSendFlower(sourcePoint, goods, dynamic);
        }
    }

    /**
     * Parses the price again and checks its count field against the balance for the currency in
     * type: 1 uses the gold check and 2 the diamond check. Any other type does nothing. The fly
     * animation starts from sourcePoint before the request is sent, so it plays before the server
     * answers. A short balance opens the prompt dialog instead.
     */
    private void startSendFlower(Rect sourcePoint, Item goods, Dynamic dynamic) {
        JSONObject object = JsonUtils.toJsonObj(goods.getPrice());
        int total = object.optInt("count");
        int type = object.optInt("type");
        if (type == 1) { // 金币
            if (AppData.isEnoughGold(total)) {
                mFlowerLayout.fly(sourcePoint);
                this.sendFlowerItem(goods, dynamic);
            } else {
                this.showPromptDialog(type);
            }
        } else if (type == 2) { // 钻石
            if (AppData.isEnoughDiamond(total)) {
                mFlowerLayout.fly(sourcePoint);
                this.sendFlowerItem(goods, dynamic);
            } else {
                this.showPromptDialog(type);
            }
        }
    }

    public void showPromptDialog(int currencyID) {
        if (mPromptDialog == null) {
            mPromptDialog = new AssetsPromptDialog(this);
        }
        // The content and listener are set again on every call, so a reused dialog shows the
        // currency passed now.
        mPromptDialog.setContentTip(currencyID);
        mPromptDialog.setListener((action) -> {
            // Action 0 opens the task list; any other action value opens the store.
            if (action == 0) { // 前往任务页
                Navigation.startTaskListActivity(this);
            } else { // 前往商城页
                Navigation.startStoreActivity(this);
            }
        });
        mPromptDialog.show();
    }

    /**
     * Each dismiss helper also nulls its field, so the next show call rebuilds that dialog from
     * scratch.
     */
    private void dismissPromptDialog() {
        if (mPromptDialog != null) {
            mPromptDialog.dismiss();
            mPromptDialog = null;
        }
    }

    /**
     * Shared confirm dialog; its content and listener are replaced on each call. It starts checked
     * only when first created, and the listener receives the checkbox state.
     */
    private void showConfirmDialog(String content, ConfirmDialog.OnDialogConfirmListener listener) {
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialog(this);
            mConfirmDialog.setTitle(R.string.hint);
            mConfirmDialog.setConfirmText(R.string.confirm);
            mConfirmDialog.setCancelText(R.string.cancel);
            mConfirmDialog.setChecked(true);
        }
        mConfirmDialog.setContent(content);
        mConfirmDialog.setConfirmListener(listener);
        mConfirmDialog.show();
    }

    private void dismissConfirmDialog() {
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    /**
     * 版块动态菜单对话框
     */
    public void showDynamicMenuDialog(Dynamic dynamic) {
        if (mDynamicMenuDialog == null) {
            // The menu holds a single delete entry, so any selection leads to the delete
            // confirmation.
            mDynamicMenuDialog = new CenterMenuDialog(this);
            int[] data = {R.string.mm_item_delete};
            mDynamicMenuDialog.setIntData(data).refreshItem();
        }
        // The listener is rebound on each call so it uses the latest post; a null post is ignored.
        mDynamicMenuDialog.setListener((action, position) -> {
            if (dynamic != null) this.showDeleteDialog(dynamic.getDid());
        });
        mDynamicMenuDialog.show();
    }

    /**
     * 评论列表点击 (复制 or 删除)
     */
    public void showCommentMenuDialog(CommentData data) {
        // Items are rebuilt for each comment. Copy is always first, and delete is added only for
        // comments owned by the current user.
        if (mCommentMenuDialog == null) {
            mCommentMenuDialog = new CenterMenuDialog(this);
        }
        List<Integer> list = new ArrayList<>();
        list.add(R.string.mm_item_copy);
        if (data.getOwner() == AppData.getUid()) list.add(R.string.mm_item_delete);
        mCommentMenuDialog.setIntData(list).refreshItem();
        // Action 0 copies the comment text; any other action value deletes the comment, and the
        // reply arrives as operation 81.
        mCommentMenuDialog.setListener((action, position) -> {
            if (action == 0) this.copyContent(data.getContent());
            else this.doDeleteComment(data.getDid(), data.getCid());
        });
        mCommentMenuDialog.show();
    }

    private void dismissDeleteDialog() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
    }

    private void dismissCommentMenuDialog() {
        if (mCommentMenuDialog != null) {
            mCommentMenuDialog.dismiss();
            mCommentMenuDialog = null;
        }
    }

    private void dismissDynamicMenuDialog() {
        if (mDynamicMenuDialog != null) {
            mDynamicMenuDialog.dismiss();
            mDynamicMenuDialog = null;
        }
    }

    /**
     * 定位到点击的对应评论
     */
    public void scrollToPosition(int position, int offset) {
        if (mRecyclerView != null) {
            // The scroll runs 300 ms later on the view's queue. When a row follows position, that
            // next row is placed at list height minus offset from the top, so the target row's
            // bottom sits offset pixels above the bottom edge. Example: height 1600 and offset 150
            // put row position+1 at 1450. For the last row, the target is scrolled to the top
            // instead.
            mRecyclerView.postDelayed(() -> {
                if (mLayoutManager != null) {
                    if (position + 1 < mLayoutManager.getItemCount()) {
                        int realOffset = mLayoutManager.getHeight() - offset;
                        mLayoutManager.scrollToPositionWithOffset(position + 1, realOffset);
                    } else {
                        mLayoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }, 300);
        }
    }

    /**
     * 显示评论键盘
     */
    public void showCommentPanel(String rid, int userId, String nickname) {
        // A null rid and userId 0 make a comment on the post itself, as action 107 does; a comment
        // id and owner id make a reply. did and tid are set again because a refresh may have
        // changed mSubjectId.
        if (mCommentPanel != null) {
            mCommentPanel.setDid(mDynamicId);
            mCommentPanel.setTid(mSubjectId);
            mCommentPanel.setRid(rid);
            mCommentPanel.setTarget(userId, nickname);
            mCommentPanel.show();
        }
    }

    @Override
    public void onAddComment(String did, String tid, String rid, int target, String content) {
        // The panel is collapsed and the draft for did is removed before any check, so the draft
        // is cleared even when the method returns early. The request uses the activity's own ids,
        // not the did and tid arguments, and is skipped until a post has loaded. The result
        // arrives as operation 80.
        mCommentPanel.normal();
        DMMemory.removeComment(did); // 总是删除评论草稿
        if (StringUtils.isEmpty(mDynamicId) || StringUtils.isEmpty(mSubjectId)) return;
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putString("did", mDynamicId);
        data.putString("tid", mSubjectId);
        data.putString("rid", rid); // 回复评论ID
        data.putInt("owner", AppData.getUid());
        data.putString("content", content);
        // Only a positive target is sent, wrapped in a JSON object under the target key in the
        // extend field.
        if (target > 0) { // 回复评论@的用户
            JSONObject more = JsonUtils.buildJson("target", target);
            data.putString("extend", more.toString());
        }
        data.putString("code", Language.getLanguage());
        API.dynamicApi(this, (byte) 80, data);
    }

    @Override
    public void onAction(int action, int position, View view, Object... objects) {
        // Row actions come from TopicAdapter. Each case casts objects in the order the adapter
        // supplies them, so the two must change together. Unknown codes are ignored.
        switch (action) {
            case 101:
                Navigation.startTopicListActivity(this, (String) objects[0]);
                break;

            case 102:
                Navigation.startHomePageActivity(this, RequestCode.HOME_PAGE, (int) objects[0]);
                break;

            case 103: {
                int userId = (int) objects[0];
                String nickname = Users.getNickName(userId);
                Navigation.startFriendApplyActivity(this, RequestCode.FRIEND_APPLY, userId, nickname);
                break;
            }

            // Passes the screen bounds of the tapped row's image view, start index 0 and all
            // images of the post.
            case 106: { // 查看图片
                String image = (String) objects[0];
                Dynamic dynamic = (Dynamic) objects[1];
                Navigation.startMediaDisplayActivity(this, image, 0,
                        GenericUtils.toArrayList(ViewTools.getViewRect(ViewTools.getView(view, R.id.topic_item_image_iv))),
                        dynamic.getImages());
                break;
            }

            case 107: {
                // Opens the panel for a top-level comment and scrolls to the row that findIndex
                // returns for this post with key 11.
                this.showCommentPanel(null, 0, null);
                int index = mAdapter.findIndex(mDynamicId, 11);
                this.scrollToPosition(index, 0);
                break;
            }

            case 108: {
                Dynamic dynamic = (Dynamic) objects[0];
                this.forwardDynamic(dynamic);
                break;
            }

            case 109: {
                String content = (String) objects[0];
                this.copyContent(content);
                break;
            }

            case 110: {
                CommentData comment = (CommentData) objects[0];
                // Tapping one's own comment does nothing. Otherwise the panel targets that comment
                // and its author, and the list scrolls to the comment's row.
                if (comment.getOwner() != AppData.getUid()) {
                    String nickName = Users.getName(comment.getOwner());
                    this.showCommentPanel(comment.getCid(), comment.getOwner(), nickName);
                    int index = mAdapter.findComment(comment.getDid(), comment.getCid());
                    this.scrollToPosition(index, 0);
                }
                break;
            }

            case 111: {
                CommentData comment = (CommentData) objects[0];
                this.showCommentMenuDialog(comment);
                break;
            }

            case 119: {
                Rect rect = (Rect) objects[0];
                Dynamic dyc = (Dynamic) objects[1];
                this.sendFlower(rect, dyc);
                break;
            }

            case 120: {
                String url = (String) objects[0];
                Navigation.startBrowserActivity(this, "", url);
                break;
            }

            case 121: {
                Dynamic dynamic = (Dynamic) objects[0];
                this.showDynamicMenuDialog(dynamic);
                break;
            }

            case 122: {
                Dynamic forward = (Dynamic) objects[0];
                this.linkToTarget(forward);
                break;
            }
        }
    }

    /**
     * 版块动态 -> 转发按钮
     */
    private void forwardDynamic(Dynamic dynamic) {
        // Builds the share payload for the post editor: type 2 with the post's subclass and
        // images, and a DyExtend naming the source owner, id and text. The original post's
        // extension data is then copied into it.
        ShareInfo info = new ShareInfo();
        info.setType(2);
        info.setSubclass(dynamic.getSubclass());
        info.setMediaList(dynamic.getImages());
        info.setForward(dynamic.getDid());
        DyExtend source = new DyExtend();
        source.setSourceOwner(dynamic.getOwner());
        source.setSourceID(dynamic.getDid());
        source.setSource(dynamic.getContent());
        source.copy(dynamic.getDyExtend());
        info.setDyExtend(source);
        Navigation.startDynamicPostActivity(this, info);
    }

    /**
     * 版块动态 -> 第三方链接点击事件
     */
    private void linkToTarget(Dynamic dyc) {
        // Posts without extension data, or with a subclass other than 1, 2 or 3, do nothing. The
        // extra id string is parsed to an int for the game and room cases.
        DyExtend source = dyc.getDyExtend();
        if (source != null) {
            switch (dyc.getSubclass()) {
                case 1: { // 语音游戏
                    GameManager.enterGame(this, StringUtils.parseInt(source.getExtraId()));
                    break;
                }

                case 2: { // 语音直播
                    // The room id is stored first. When Permissions.check does not pass at once,
                    // request code 1013 brings the flow back through onRequestPermissionsResult,
                    // which calls enterLiveRoom with this stored id.
                    mTempRid = StringUtils.parseInt(source.getExtraId());
                    if (Permissions.check(this, 1013, true)) {
                        this.enterLiveRoom();
                    }
                    break;
                }

                case 3: // 外部链接
                    Navigation.startBrowserActivity(this, source.getOriginTitle(), source.getOriginUrl());
                    break;
            }
        }
    }

    /**
     * 进入语音直播
     */
    private void enterLiveRoom() {
        // A room id of 0 or less does nothing. Engine type 1 or 3 blocks entry with a toast; any
        // other type opens the room.
        if (mTempRid <= 0) return;
        if (RtcManager.getEngineTypo() == 1) { // 语音通话占用
            this.showToast(R.string.engine_occupied_tip_call_live);
        } else if (RtcManager.getEngineTypo() == 3) {
            this.showToast(R.string.engine_occupied_tip_game_live);
        } else {
            Navigation.startVoiceLiveActivity(this, mTempRid);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code used in linkToTarget resumes room entry, and only when
        // Permissions.granted accepts the results.
        if (requestCode == 1013 && Permissions.granted(grantResults)) {
            this.enterLiveRoom();
        }
    }

    /**
     * 好友申请 事件监听回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        // Events 304 and 305 redraw every row so the rows reflect the change.
        switch (event.getId()) {
            case 304:
            case 305:
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 动态模块 事件监听回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        switch (event.getId()) {
            case 1002: { // 新的评论列表
                String dynamicId = event.getString("dynamicId");
                // Events for other posts are ignored. The fetch uses start 0 and, as end, the
                // first shown comment time plus one, the opposite bound from onSwipeLoadMore.
                // Results are merged through mNewCommentReceiver.
                if (StringUtils.equals(mDynamicId, dynamicId)) {
                    double startTime = this.getCommentStart(dynamicId);
                    this.getCommentList(mNewCommentReceiver, dynamicId, 0, startTime);
                }
                break;
            }

            case 1010: { // 动态转发成功
                if (mAdapter != null) {
                    String dynamicId = event.getString("dynamicId");
                    if (StringUtils.equals(mDynamicId, dynamicId)) {
                        // The server's forward total replaces the count on the post's row.
                        long forwardSize = event.getLong("total");
                        mAdapter.updateForwardSize(dynamicId, forwardSize);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }

    /**
     * 缓存数据 事件监听回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Events 501 and 505 redraw all rows. The adapter exists because it is created in onCreate
        // before registration.
        switch (event.getId()) {
            case 501:
            case 505:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 用户模块 事件监听回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        // Event 2001 redraws all rows; the adapter exists for the same reason as above.
        switch (event.getId()) {
            case 2001:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 特征识别, 组装数据
     */
    private void detectDynamic(Dynamic dynamic) {
        // mSubjectId is taken from the post before the emitter runs. Both callbacks stop the
        // refresh spinner and close the loading dialog, since either the first load or a
        // pull-to-refresh may have started them.
        mSubjectId = dynamic.getTid();
        mEmitter.setHideLabel(mHideLabel).lock(dynamic).listener(new EmitterListener() {
            @Override
            public void onFailed(String message) {
                mSwipeLayout.stopRefresh();
                TopicActivity.this.showToast(message);
                TopicActivity.this.dismissLoadingDialog();
            }

            @Override
            public void onComplete(List<ViewData> list) {
                mSwipeLayout.stopRefresh();
                // The row list is replaced, not merged, so a refresh drops comments that were
                // paged in earlier. The panel is shown and rebound to the current ids only once
                // rows exist.
                mAdapter.clearList();
                mAdapter.addList(list);
                mAdapter.notifyDataSetChanged();
                TopicActivity.this.dismissLoadingDialog();
                mCommentPanel.visible();
                mCommentPanel.setDid(mDynamicId);
                mCommentPanel.setTid(mSubjectId);
                // 第一次加载完成后判断是否有跳转定位评论, 有则定位到对应的评论
                if(StringUtils.isEmpty(mCommentId))return;
                // The requested comment's row is scrolled to with a 50 dp offset above the bottom
                // edge. This runs after every completed load, refreshes included.
                int offset = ScreenUtils.dipToPx(TopicActivity.this, 50);
                TopicActivity.this.scrollToPosition(mAdapter.findComment(mDynamicId, mCommentId), offset);
            }
        }).start();
    }

    /**
     * 发表评论后刷新评论列表回调监听
     */
    private HttpReceiver mCommentReceiver = (operation, resp) -> {
        // Handles the refetch started after a comment is posted (operation 80); refreshComments
        // merges the fetched comments into the adapter.
        if (resp.isSuccess()) {
            GetCommentRespData cre = (GetCommentRespData) resp;
            mAdapter.refreshComments(cre.getData());
            mAdapter.notifyDataSetChanged();
        } else {
            this.showToast(resp.getDesc());
        }
    };

    /**
     * 新评论列表数据回调监听, 追加评论显示
     */
    private HttpReceiver mNewCommentReceiver = (operation, resp) -> {
        // Handles event 1002 refetches; insertComments adds the returned comments to the shown
        // ones.
        if (resp.isSuccess()) {
            GetCommentRespData cre = (GetCommentRespData) resp;
            mAdapter.insertComments(cre.getData());
            mAdapter.notifyDataSetChanged();
        } else {
            this.showToast(resp.getDesc());
        }
    };

    /**
     * 加载更多评论回调监听
     */
    private HttpReceiver mMoreCommentReceiver = (operation, resp) -> {
        // The load-more indicator stops before the result is checked, so it also stops on failure.
        mSwipeLayout.stopLoadMore();
        if (resp.isSuccess()) {
            GetCommentRespData cre = (GetCommentRespData) resp;
            mAdapter.appendComments(cre.getData());
            mAdapter.notifyDataSetChanged();
        } else {
            this.showToast(resp.getDesc());
        }
    };

    /**
     * 动态接口回调监听
     */
    @Override
    public void onReceiveResult(int operation, BaseRespData resp) {
        // Handles replies to requests sent with this activity as receiver: post fetch, flower,
        // post deletion, comment post and comment deletion, plus the comment list (82) that the
        // deletion refetch sends here.
        switch (operation) {
            case 119: { // 拉取指定动态消息
                if (resp.isSuccess()) {
                    GetDynamicRespData cre = (GetDynamicRespData) resp;
                    Dynamic dyc = cre.getDynamic();
                    // A successful reply without a post shows the removed dialog, which closes the
                    // screen on confirm.
                    if (dyc == null) {
                        this.dismissLoadingDialog();
                        this.showRemovedDialog();
                    } else {
                        this.detectDynamic(dyc);
                    }
                } else {
                    mSwipeLayout.stopRefresh();
                    this.dismissLoadingDialog();
                    this.showToast(resp.getDesc());
                }
                break;
            }

            case 117: { // 赠送汗液鲜花
                if (resp.isSuccess()) {
                    SendFlowerRespData ura = (SendFlowerRespData) resp;
                    // The server's total replaces the flower count on the post's row.
                    mAdapter.updateFlowerSize(ura.getDid(), ura.getTotal());
                    mAdapter.notifyDataSetChanged();
                } else {
                    this.showToast(resp.getDesc());
                }
                break;
            }

            case 83: { // 删除自己发送的汗液
                this.dismissLoadingDialog();
                if (resp.isSuccess()) {
                    DynamicResultRespData ura = (DynamicResultRespData) resp;
                    if (ura.isResult()) {
                        // Other screens learn of the deletion through DynamicEvent 1006, carrying
                        // type 2 and the post id. RESULT_OK is then returned and the screen
                        // closes.
                        DynamicEvent event = new DynamicEvent();
                        event.setId(1006);
                        event.put("type", 2);
                        event.put("dynamicId", ura.getDid());
                        EventBus.getDefault().post(event);
                        this.setResult(RESULT_OK);
                        this.finish();
                    } else {
                        this.showToast(R.string.delete_failed);
                    }
                } else {
                    this.showToast(resp.getDesc());
                }
                break;
            }

            case 80: { // 发表评论
                if (resp.isSuccess()) {
                    DynamicResultRespData ura = (DynamicResultRespData) resp;
                    if (ura.isResult()) {
                        // The comment count comes from the server. Comments up to the first shown
                        // time plus one are then refetched, and the new one reaches the list
                        // through mCommentReceiver.
                        mAdapter.updateCommentSize(ura.getDid(), ura.getCount());
                        mAdapter.notifyDataSetChanged();
                        double startTime = this.getCommentStart(ura.getDid());
                        this.getCommentList(mCommentReceiver, ura.getDid(), 0, startTime);
                    } else {
                        this.showToast(R.string.operation_failed);
                    }
                } else {
                    this.showToast(resp.getDesc());
                }
                break;
            }

            case 81: { // 删除汗液评论
                if (resp.isSuccess()) {
                    DeleteDynamicRespData ura = (DeleteDynamicRespData) resp;
                    if (ura.isResult()) {
                        // The adapter drops the comment and takes the new count. It then refetches
                        // with start and end both 0 and this activity as receiver, so the reply
                        // lands in case 82. A false result shows nothing.
                        mAdapter.deleteComment(ura.getDid(), ura.getCid(), ura.getCount());
                        mAdapter.notifyDataSetChanged();
                        this.getCommentList(this, ura.getDid(), 0, 0);
                    }
                } else {
                    this.showToast(resp.getDesc());
                }
                break;
            }

            case 82: // 拉取评论列表
                if (resp.isSuccess()) {
                    GetCommentRespData cre = (GetCommentRespData) resp;
                    // updateComments applies the whole returned list to the adapter.
                    mAdapter.updateComments(cre.getData());
                    mAdapter.notifyDataSetChanged();
                } else {
                    this.showToast(resp.getDesc());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to GameManager.exitGame with its request code, whatever that code
        // is.
        GameManager.exitGame(this, requestCode);
    }

    /**
     * 复制到系统剪切板
     */
    private void copyContent(String content) {
        // When the clipboard service is unavailable, nothing is copied and no toast appears. The
        // clip label comes from a string resource.
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(this.getString(R.string.hula_label), content);
            clipboard.setPrimaryClip(clip);
            this.showToast(R.string.copy_ok);
        }
    }

    /**
     * 获取本地评论第一个时间戳
     */
    private double getCommentStart(String dynamicId) {
        // Adds one to the first comment time, which serves as the end bound for new comments.
        // Example: 1000.0 becomes 1001.0.
        return mAdapter.getFirstCommentTime(dynamicId) + 1;
    }

    /**
     * 获取本地评论最后一个时间戳
     */
    private double getCommentEnd(String dynamicId) {
        // Subtracts one so the older page starts just before the last shown comment. A value of 0
        // or less, such as when the adapter reports no time, passes through unchanged. Example:
        // 5000.0 gives 4999.0, and 0 stays 0.
        double endTime = mAdapter.getLastCommentTime(dynamicId);
        return endTime > 0 ? endTime - 1 : endTime;
    }

    /**
     * 送鲜花
     */
    private void sendFlowerItem(Item item, Dynamic dynamic) {
        // Always sends count 1, the same quantity used for the price prompt; the reply arrives as
        // operation 117.
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putString("did", dynamic.getDid());
        data.putInt("uid", dynamic.getOwner());
        data.putInt("iid", item.getIid());
        data.putInt("count", 1);
        data.putString("code", Language.getLanguage());
        API.dynamicApi(this, (byte) 117, data);
    }

    /**
     * 删除汗液动态
     */
    private void doDeleteDynamic(String dynamicId) {
        // An empty id returns before the loading dialog opens, so no dialog is left waiting
        // without a request.
        if (StringUtils.isEmpty(dynamicId)) return;
        this.showLoadingDialog(R.string.delete_now);

        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putString("did", dynamicId);
        API.dynamicApi(this, (byte) 83, data);
    }

    /**
     * 删除评论
     */
    private void doDeleteComment(String dynamicId, String commentId) {
        // No loading dialog is shown; the reply arrives as operation 81.
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putString("did", dynamicId);
        data.putString("cid", commentId);
        API.dynamicApi(this, (byte) 81, data);
    }

    /**
     * 拉取动态评论
     */
    private void getCommentList(HttpReceiver receiver, String dynamicId, double start, double end) {
        // The caller supplies both the time range and the receiver, so each caller chooses which
        // handler merges the returned page.
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.setStart(start);
        data.setEnd(end);
        data.putString("did", dynamicId);
        API.dynamicApi(receiver, (byte) 82, data);
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no event arrives while the dialogs are being released.
        EventBus.getDefault().unregister(this);
        this.dismissConfirmDialog();
        this.dismissRemovedDialog();
        this.dismissDynamicMenuDialog();
        this.dismissCommentMenuDialog();
        this.dismissDeleteDialog();
        this.dismissPromptDialog();
        super.onDestroy();
    }
}
