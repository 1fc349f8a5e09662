/*
 * Owns the list screen's widgets. It finds the swipe layout, recycler view, comment panel, flower
 * view and navigation spacer in the fragment, forwards swipe gestures to the presenter, and shows
 * the menus and dialogs for items and comments. Choices made in those dialogs are not handled
 * here; they are posted as numbered events through a Handler to the presenter's onEvent, which
 * runs after the current click returns. The comment panel keeps unsent drafts in DMMemory, keyed
 * by did. onCreate must run once the fragment's views exist, and setPresenter before any swipe or
 * dialog event, because both call the presenter without a null check.
 */
package com.zennono.hula.discover.common;

import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.widgets.AssetsPromptDialog;
import com.zennono.hula.core.ui.widgets.ConfirmDialog;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.DMMemory;
import com.zennono.hula.discover.core.widgets.CommentPanel2;
import com.zennono.hula.discover.core.widgets.FlowerLayout;

import java.util.ArrayList;
import java.util.List;

public class DynamicListViewModel implements IDynamicListViewModel, CommentPanel2.CommentPanelListener,
        XSwipeRefreshListener, XSwipeLoadMoreListener {

    /**
     * Only when true does showing or hiding the comment panel toggle the navigation bar and its
     * spacer.
     */
    private boolean mMainPage;
    /**
     * Last scroll state seen, so image requests are paused or resumed only on a change, not on
     * every state callback.
     */
    private boolean mScrolling;
    private View mNavSpaceView;
    /**
     * Built in the constructor with no Looper argument, so it posts to the looper of the
     * constructing thread, which must have one.
     */
    private Handler mHandler;
    private BaseActivity mActivity;
    private BaseFragment mFragment;
    /**
     * These dialogs are built lazily on first use and then reused; onDestroy dismisses each one
     * and sets it back to null.
     */
    private ConfirmDialog mConfirmDialog;
    private MessageDialog mDeleteDialog;
    private RecyclerView mRecyclerView;
    private FlowerLayout mFlowerLayout;
    private CommentPanel2 mCommentPanel;
    private XSwipeLayout mSwipeLayout;
    private AssetsPromptDialog mPromptDialog;
    private IDynamicListPresenter mPresenter;
    private LinearLayoutManager mLayoutManager;
    private CenterMenuDialog mCommentMenuDialog;
    private CenterMenuDialog mDynamicMenuDialog;

    public DynamicListViewModel(BaseActivity act, BaseFragment frag, boolean mainPage) {
        mMainPage = mainPage;
        mActivity = act;
        mFragment = frag;
        mHandler = new Handler();
    }

    /**
     * findView reads from the fragment, so its views must already be created; each cast throws
     * ClassCastException if the layout puts a different widget under that id.
     */
    @Override
    public void onCreate() {
        // parent view
        mFlowerLayout = (FlowerLayout) mFragment.findView(R.id.dynamic_flower_view);
        mCommentPanel = (CommentPanel2) mFragment.findView(R.id.common_comment_panel);
        mSwipeLayout = (XSwipeLayout) mFragment.findView(R.id.swipe_layout);
        mRecyclerView = (RecyclerView) mFragment.findView(R.id.swipe_content_view);
        mNavSpaceView = mFragment.findView(R.id.navigation_space_view);

        // Refresh and load-more both report to this object, which hands them on to the presenter.
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setOverScrollEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setScrollContentOnLoaded(true);
        mSwipeLayout.setFollowContentOnFinished(true);
        mSwipeLayout.setLockContentOnSwiping(true);

        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setItemViewCacheSize(100);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView's idle state, so dragging and settling both count as
                // scrolling. When scrolling starts, the panel hides and image loads pause; they
                // resume when it stops.
                boolean scrolling = newState != 0;
                if (scrolling != mScrolling) {
                    mScrolling = scrolling;
                    if (mScrolling) {
                        hideCommentPanel();
                        ImageLoader.pauseRequests(mActivity);
                    } else {
                        ImageLoader.resumeRequests(mActivity);
                    }
                }
            }
        });

        // The listener set next routes a sent comment back to onAddComment.
        mCommentPanel.init(mActivity, mSwipeLayout);
        mCommentPanel.setListener(this);
    }

    @Override
    public void setPresenter(IDynamicListPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setAdapter(BaseViewAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void swipeFinish() {
        // Both indicators are closed because the caller does not say whether a refresh or a
        // load-more was pending.
        mSwipeLayout.finishRefresh();
        mSwipeLayout.finishLoadMore();
    }

    @Override
    public void onSwipeRefresh() {
        // The boolean result is dropped: when the presenter refuses, it already calls swipeFinish
        // itself.
        mPresenter.onRefresh();
    }

    @Override
    public void onSwipeLoadMore() {
        mPresenter.onLoadMore();
    }

    @Override
    public void scrollToPosition(int position) {
        // Negative positions are ignored, and the scroll runs 300 ms later, so the item count is
        // read at that time, not at the call.
        if (mRecyclerView != null && position >= 0) {
            mRecyclerView.postDelayed(() -> {
                if (mActivity != null && mLayoutManager != null) {
                    // Places the top of the next item at the layout's height, just past the bottom
                    // edge, so the target ends at the bottom of the screen. For position 4 of 10
                    // items, item 5's top goes at the height. For the last item (9 of 10) there is
                    // no next item, so the target is aligned to the top instead.
                    int preIndex = position + 1;
                    if (preIndex < mLayoutManager.getItemCount()) {
                        int height = mLayoutManager.getHeight();
                        mLayoutManager.scrollToPositionWithOffset(preIndex, height);
                    } else {
                        mLayoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }, 300L);
        }
    }

    @Override
    public void onDestroy() {
        // Each dialog is dismissed and cleared, so a later show call builds a fresh one.
        dismissDynamicMenuDialog();
        dismissCommentMenuDialog();
        dismissConfirmDialog();
        dismissDeleteDialog();
        dismissPromptDialog();
    }

    @Override
    public boolean hideCommentPanel() {
        // The typed text is saved as a draft under the panel's did before hiding, so reopening for
        // the same did restores it; returns whether anything was hidden.
        if (mCommentPanel != null && mCommentPanel.isVisible()) {
            DMMemory.setComment(mCommentPanel.did(), mCommentPanel.text());
            showNavigationBar(true);
            mCommentPanel.hide();
            return true;
        }
        return false;
    }

    @Override
    public void closeCommentPanel(String did) {
        // Only closes the panel when it is open for this did; the draft is still saved.
        if (mCommentPanel != null && mCommentPanel.isDid(did)) {
            hideCommentPanel();
        }
    }

    @Override
    public void onAddComment(String did, String tid, String rid, int target, String content) {
        // Order matters: hideCommentPanel writes the current text as a draft, so removeComment
        // must follow it, or the sent comment would reappear the next time the panel opens for
        // this did.
        hideCommentPanel();
        DMMemory.removeComment(did);
        // 104: add comment
        postEvent(104, did, tid, rid, target, content);
    }

    @Override
    public void showDeleteDialog(String did) {
        // Built once; the confirm listener is replaced on each call so it uses the did of the
        // latest request.
        if (mDeleteDialog == null) {
            mDeleteDialog = new MessageDialog(mActivity);
            mDeleteDialog.setTitleText(R.string.hint);
            mDeleteDialog.setContent(R.string.confirm_delete_dynamic_tip);
            mDeleteDialog.setCancelBtn(R.string.cancel);
            mDeleteDialog.setConfirmBtn(R.string.delete);
        }

        // 103: delete dynamic
        mDeleteDialog.setOnDialogConfirmListener(() -> postEvent(103, did));
        mDeleteDialog.show();
    }

    @Override
    public void showDynamicMenuDialog(Dynamic dynamic) {
        if (mDynamicMenuDialog == null) {
            mDynamicMenuDialog = new CenterMenuDialog(mActivity);
            // The menu has one entry, so the listener below treats any selection as delete and
            // ignores position.
            int[] items = {R.string.mm_item_delete};
            mDynamicMenuDialog.setIntData(items)
                    .refreshItem();
        }

        mDynamicMenuDialog.setListener((position, text) -> {
            if (dynamic != null) {
                showDeleteDialog(dynamic.getDid());
            }
        });

        mDynamicMenuDialog.show();
    }

    @Override
    public void showCommentMenuDialog(CommentData item) {
        if (mCommentMenuDialog == null) {
            mCommentMenuDialog = new CenterMenuDialog(mActivity);
        }

        // The list is rebuilt on every call because the delete entry depends on the comment: it is
        // added only when the comment's owner equals the current uid.
        List<Integer> items = new ArrayList<>();
        items.add(R.string.mm_item_copy);
        if (item.getOwner() == AppData.getUid()) {
            items.add(R.string.mm_item_delete);
        }
        mCommentMenuDialog.setIntData(items)
                .refreshItem();

        mCommentMenuDialog.setListener((position, text) -> {
            // Position 0 is always copy; any other position can only be delete, which exists only
            // on the user's own comments.
            if (position == 0) {
                // 101: copy comment
                postEvent(101, item.getContent());
            } else {
                // 102: delete comment
                postEvent(102, item.getDid(), item.getCid());
            }
        });

        mCommentMenuDialog.show();
    }

    @Override
    public void showCommentPanel(String did, String tid, String rid, int target, String hint) {
        if (mCommentPanel != null) {
            // Hides the navigation bar first, then fills the panel with the reply target and any
            // draft that hideCommentPanel saved for this did.
            showNavigationBar(false);
            mCommentPanel.setDid(did);
            mCommentPanel.setTid(tid);
            mCommentPanel.setRid(rid);
            mCommentPanel.setTarget(target, hint);
            mCommentPanel.setText(DMMemory.getComment(did));
            mCommentPanel.show();
        }
    }

    @Override
    public void showPromptDialog(int contentId) {
        if (mPromptDialog == null) {
            mPromptDialog = new AssetsPromptDialog(mActivity);
        }

        mPromptDialog.setContentTip(contentId);
        // 105: navigate to assets
        mPromptDialog.setListener((type) ->
                postEvent(105, type));
        mPromptDialog.show();
    }

    @Override
    public void showConfirmDialog(String text, Rect rect, Item iData, Dynamic dynamic) {
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialog(mActivity);
            mConfirmDialog.setTitle(R.string.hint);
            mConfirmDialog.setConfirmText(R.string.confirm);
            mConfirmDialog.setCancelText(R.string.cancel);
            // Applied only when the dialog is first built; later calls only replace the content
            // and the listener.
            mConfirmDialog.setChecked(true);
        }

        mConfirmDialog.setContent(text);
        // 120: send flower
        mConfirmDialog.setConfirmListener((checked) ->
                postEvent(120, checked, rect, iData, dynamic));
        mConfirmDialog.show();
    }

    @Override
    public void sendFlower(Rect startRect) {
        if (mFlowerLayout != null) {
            // Only plays the flying animation from startRect; no request is sent here.
            mFlowerLayout.fly(startRect);
        }
    }

    /* private method */
    private void showNavigationBar(boolean visible) {
        // Does nothing except on the main page; the spacer view is optional, but the fragment's
        // bar is toggled whenever the first check passes.
        if (mMainPage && mFragment != null) {
            if (mNavSpaceView != null) {
                mNavSpaceView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            mFragment.setNavigationBarVisible(visible);
        }
    }

    private void postEvent(int type, Object... objects) {
        // The presenter is read when the task runs, not when it is posted, and the task runs only
        // after the current callback, such as a dialog click, has returned.
        mHandler.post(() -> mPresenter.onEvent(type, objects));
    }

    private void dismissDeleteDialog() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            // Nulling after dismiss lets the next show call rebuild the dialog; the other dismiss
            // helpers follow the same pattern.
            mDeleteDialog = null;
        }
    }

    private void dismissDynamicMenuDialog() {
        if (mDynamicMenuDialog != null) {
            mDynamicMenuDialog.dismiss();
            mDynamicMenuDialog = null;
        }
    }

    private void dismissCommentMenuDialog() {
        if (mCommentMenuDialog != null) {
            mCommentMenuDialog.dismiss();
            mCommentMenuDialog = null;
        }
    }

    private void dismissConfirmDialog() {
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    private void dismissPromptDialog() {
        if (mPromptDialog != null) {
            mPromptDialog.dismiss();
            mPromptDialog = null;
        }
    }
}
