/*
 * Shows the newest topics by linking a DynamicListViewModel to a TopicListPresenter built with the
 * argument 1 and fed by a NewTopicListRepository. Both are created, linked and started in
 * onCreateView. Hiding the fragment or pressing back closes the comment panel. Permission results
 * go to the presenter, and onDestroy shuts both down. Becoming visible again does not restart the
 * presenter.
 */
package com.zennono.hula.discover.plaza;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.common.DynamicListViewModel;
import com.zennono.hula.discover.common.IDynamicListPresenter;
import com.zennono.hula.discover.common.IDynamicListViewModel;
import com.zennono.hula.discover.common.NewTopicListRepository;
import com.zennono.hula.discover.common.TopicListPresenter;

/**
 * 最新话题
 */
public class NewTopicFragment extends BaseFragment {
    /**
     * Null until onCreateView runs; only some callbacks check for that.
     */
    private IDynamicListViewModel mViewModel;
    private IDynamicListPresenter mPresenter;

    public NewTopicFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.setContentView(inflater, R.layout.fragment_discover_child_layout, container);

        mViewModel = new DynamicListViewModel(getBaseActivity(), this, true);
        // The value 1 is passed unchanged to TopicListPresenter; the hot-topic fragments build the
        // same class with 2.
        mPresenter = new TopicListPresenter(getBaseActivity(), this, 1);
        mPresenter.setRepository(new NewTopicListRepository());
        // The link is made in both directions before any lifecycle call, so either side can use
        // the other during onCreate.
        mViewModel.setPresenter(mPresenter);
        mPresenter.setViewModel(mViewModel);

        // The view model is created first, then the presenter is created and started.
        mViewModel.onCreate();
        mPresenter.onCreate();
        mPresenter.onStart();
        return getContentView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the hidden case is handled; showing the fragment again does not reload the list.
        if (hidden) {
            if (mViewModel != null) {
                mViewModel.hideCommentPanel();
            }
        }
    }

    @Override
    public void onFragmentChanged(boolean hidden) {
        // There is no null check, so this assumes the view has already been built.
        if (hidden) {
            mViewModel.hideCommentPanel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When a panel was closed, false is returned without passing the key to the base
            // class.
            if (mViewModel.hideCommentPanel()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPresenter != null) {
            mPresenter.onPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is shut down before the view model, and both before the base class; the
        // null checks cover a view that was never created.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        if (mViewModel != null) {
            mViewModel.onDestroy();
        }
        super.onDestroy();
    }
}
