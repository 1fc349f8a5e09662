/*
 * Drives a paged list screen. Swipe gestures and numbered events from the view model come in here,
 * and each one either starts a repository request with this object as the HTTP receiver, or acts
 * locally by copying text or opening another screen. mLoading and mLastFlag decide whether a list
 * request may start. setViewModel and setRepository must be called before onStart, onRefresh or
 * onLoadMore. onDestroy drops every collaborator, so afterwards only the helpers that check for
 * null can run without a NullPointerException.
 */
package com.zennono.hula.discover.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.discover.R;

public class DynamicListPresenter implements IDynamicListPresenter, HttpReceiver {

    /**
     * When true, onLoadMore sends nothing and only finishes the swipe.
     */
    boolean mLastFlag;
    /**
     * Set before each list request; while it is true, a second list request is not started on top
     * of the one in progress.
     */
    boolean mLoading;
    /**
     * True for requests from start 0 (onStart, onRefresh) and false for onLoadMore, recording
     * which kind of load was last sent.
     */
    boolean mFromStart;
    boolean mHideLabel;
    /**
     * Cursor that onLoadMore passes to getDynamicList; it stays 0 until setStartTime is called,
     * which would ask for the first page again.
     */
    private double mStartTime;
    protected BaseActivity mActivity;
    protected BaseFragment mFragment;
    protected IDynamicListViewModel mViewModel;
    protected IDynamicListRepository mRepository;

    DynamicListPresenter(BaseActivity activity, BaseFragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void setViewModel(IDynamicListViewModel viewModel) {
        mViewModel = viewModel;
    }

    @Override
    public void setRepository(IDynamicListRepository repository) {
        mRepository = repository;
    }

    @Override
    public void setHideLabel(boolean hideLabel) {
        mHideLabel = hideLabel;
    }

    @Override
    public void onStart() {
        // Unlike onRefresh, this also starts the fragment's task indicator.
        if (!mLoading) {
            mLoading = true;
            mFromStart = true;
            mFragment.startTasking();
            mRepository.getDynamicList(this, 0);
        }
    }

    @Override
    public boolean onRefresh() {
        if (!mLoading) {
            mLoading = true;
            mFromStart = true;
            mRepository.getDynamicList(this, 0);
            return true;
        }

        // Reached when a load is already running, so the pulled refresh header is closed rather
        // than left spinning; false tells the caller nothing was sent.
        mViewModel.swipeFinish();
        return false;
    }

    @Override
    public boolean onLoadMore() {
        if (!mLoading && !mLastFlag) {
            mLoading = true;
            mFromStart = false;
            mRepository.getDynamicList(this, mStartTime);
            return true;
        }

        mViewModel.swipeFinish();
        return false;
    }

    @Override
    public void onPermissionsResult(int requestCode, int[] grantResults) {

    }

    @Override
    public void onReceiveResult(int api, BaseRespData respData) {

    }

    @Override
    public void onEvent(int type, Object... objects) {
        String did;
        // Arguments arrive untyped from postEvent, so each case casts by position: a wrong type
        // throws ClassCastException, too few throws ArrayIndexOutOfBoundsException, and a type
        // with no case does nothing.
        switch (type) {
            case 101: // copy comment
                copyContent((String) objects[0]);
                break;
            case 102: // delete comment
                did = (String) objects[0];
                String cid = (String) objects[1];
                mRepository.deleteComment(this, did, cid);
                break;
            case 103: // delete dynamic
                did = (String) objects[0];
                mRepository.deleteDynamic(this, did);
                break;
            case 104: // add comment
                did = (String) objects[0];
                String tid = (String) objects[1];
                String rid = (String) objects[2];
                int target = (Integer) objects[3];
                String content = (String) objects[4];
                mRepository.addComment(this, did, tid, rid, target, content);
                break;
            case 105: // navigate to assets
                int tabIndex = (Integer) objects[0];
                // Tab 0 opens the task list; every other value, not only 1, opens the store.
                if (tabIndex == 0) {
                    Navigation.startTaskListActivity(mActivity);
                } else {
                    Navigation.startStoreActivity(mActivity);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Methods that use these references without a null check, such as onStart and copyContent,
        // must not run after this.
        mActivity = null;
        mFragment = null;
        mViewModel = null;
        mRepository = null;
    }

    /**
     * No null check on mActivity, so this must be called before onDestroy; if the clipboard
     * service is missing, nothing is copied and no toast appears.
     */
    void copyContent(String content) {
        ClipboardManager manager = (ClipboardManager) mActivity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            ClipData clipData = ClipData.newPlainText(mActivity.getString(R.string.hula_label), content);
            manager.setPrimaryClip(clipData);
            showToast(R.string.copy_ok);
        }
    }

    /**
     * Results go to the receiver passed in, not to this presenter.
     */
    void getComments(HttpReceiver receiver, String did, double start, double end) {
        mRepository.getCommentList(receiver, start, end, did);
    }

    /**
     * This and the helpers below check for null, so they can still be called after onDestroy
     * without throwing.
     */
    void stopRunning() {
        if (mFragment != null) {
            mFragment.stopTasking();
        }
    }

    void completeTask() {
        if (mFragment != null) {
            mFragment.completeTask();
        }
    }

    void setStartTime(double startTime) {
        mStartTime = startTime;
    }

    void showToast(int resId) {
        if (mActivity != null) {
            mActivity.showToast(resId);
        }
    }

    void showToast(String content) {
        if (mActivity != null) {
            mActivity.showToast(content);
        }
    }

    void showLoading(int resId) {
        if (mActivity != null) {
            mActivity.showLoadingDialog(resId);
        }
    }

    void showLoading(String message) {
        if (mActivity != null) {
            mActivity.showLoadingDialog(true, message);
        }
    }

    void dismissLoading() {
        if (mActivity != null) {
            mActivity.dismissLoadingDialog();
        }
    }
}
