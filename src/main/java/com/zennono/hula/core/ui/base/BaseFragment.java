package com.zennono.hula.core.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.event.Event;

/**
 * Base of the app's fragments. Its content view is inflated through setContentView in
 * onCreateView. A fragment's one load task goes from pending to running (startTasking) to
 * complete (completeTask); stopTasking puts a running task back to pending.
 */
public class BaseFragment extends Fragment {

    private static final int TASK_PENDING = 0;
    private static final int TASK_RUNNING = 1;
    private static final int TASK_COMPLETE = 2;

    private View mContentView;
    private int mTaskState = TASK_PENDING;

    public BaseActivity getBaseActivity() {
        // The host must be a BaseActivity. It is null while detached, so the helpers below throw
        // then.
        return (BaseActivity) getActivity();
    }

    protected void setContentView(LayoutInflater inflater, int layoutResId, ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the view returned from
        // onCreateView to the container itself.
        mContentView = inflater.inflate(layoutResId, container, false);
    }

    public View getContentView() {
        return mContentView;
    }

    public boolean isViewCreated() {
        return mContentView != null;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Throws before setContentView or after onDestroyView, while the view is null.
        return (T) mContentView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        // Cleared so isViewCreated turns false and the old views are not held while the fragment
        // has no view.
        mContentView = null;
        super.onDestroyView();
    }

    public void showToast(String text) {
        getBaseActivity().showToast(text);
    }

    public void showToast(int resId) {
        getBaseActivity().showToast(resId);
    }

    public void showLoadingDialog(int resId) {
        getBaseActivity().showLoadingDialog(resId);
    }

    public void dismissLoadingDialog() {
        getBaseActivity().dismissLoadingDialog();
    }

    // ------------------------------------------------------------------ load task

    public boolean haveTasking() {
        // True only while pending: before startTasking or after stopTasking, never while running
        // or once complete.
        return mTaskState == TASK_PENDING;
    }

    public void startTasking() {
        // Moves to running from any state, including complete.
        mTaskState = TASK_RUNNING;
    }

    public void stopTasking() {
        // Does nothing when pending or complete, so a finished load is not marked to run again.
        if (mTaskState == TASK_RUNNING) {
            mTaskState = TASK_PENDING;
        }
    }

    public void completeTask() {
        mTaskState = TASK_COMPLETE;
    }

    public boolean isTaskRunning() {
        return mTaskState == TASK_RUNNING;
    }

    public boolean isTaskComplete() {
        return mTaskState == TASK_COMPLETE;
    }

    // ------------------------------------------------------------------ hooks for the host

    /**
     * Key events the host hands on. Returns false when the fragment has handled the key itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // By default the fragment handles no key.
        return true;
    }

    public void onFragmentChanged(boolean hidden) {
    }

    public void refreshFragment(Event event) {
    }

    public void reloadFragment(Bundle args) {
    }

    public void setFragmentTitle(String title) {
    }

    public void setNavigationBarVisible(boolean visible) {
    }
}
