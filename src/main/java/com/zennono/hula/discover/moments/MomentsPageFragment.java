/*
 * Builds a feed list screen from a DynamicListViewModel and a MomentsListPresenter backed by a
 * MomentsListRepository. The two objects are created and linked to each other in onCreateView,
 * then started in a fixed order. The fragment's other callbacks forward to them: hiding it closes
 * the comment panel, showing it again may restart the presenter, the back key closes the panel
 * first, permission results go to the presenter, and onDestroy shuts both down.
 */
package com.zennono.hula.discover.moments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.common.DynamicListViewModel;
import com.zennono.hula.discover.common.IDynamicListPresenter;
import com.zennono.hula.discover.common.IDynamicListViewModel;
import com.zennono.hula.discover.common.MomentsListPresenter;
import com.zennono.hula.discover.common.MomentsListRepository;
import com.zennono.hula.game.GameManager;

/**
 * 朋友圈
 */
public class MomentsPageFragment extends BaseFragment {
    /**
     * Assigned only in onCreateView, so it stays null until the view has been built.
     */
    private IDynamicListViewModel mViewModel;
    private IDynamicListPresenter mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.setContentView(inflater, R.layout.fragment_discover_child_layout, container);
        mViewModel = new DynamicListViewModel(getBaseActivity(), this, true);
        mPresenter = new MomentsListPresenter(getBaseActivity(), this);
        mPresenter.setRepository(new MomentsListRepository());
        // Both directions of the link are set before any lifecycle call, so each object can reach
        // the other from its own onCreate.
        mViewModel.setPresenter(mPresenter);
        mPresenter.setViewModel(mViewModel);

        // The view model is created first, then the presenter is created and started; onStart is
        // the same entry that onHiddenChanged calls again later.
        mViewModel.onCreate();
        mPresenter.onCreate();
        mPresenter.onStart();
        return getContentView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (mViewModel != null) {
                mViewModel.hideCommentPanel();
            }
        } else {
            // Restarts the presenter only when isTaskRunning() is false and either
            // isTaskComplete() is false or Prefs.hasNewDynamic() is true. For example, a completed
            // task with no new content leaves the shown list alone.
            if (!isTaskRunning() && (!isTaskComplete() || Prefs.hasNewDynamic()) && mPresenter != null) {
                mPresenter.onStart();
            }
        }
    }

    @Override
    public void onFragmentChanged(boolean hidden) {
        // Unlike onHiddenChanged, there is no null check here, so this relies on onCreateView
        // having already run.
        if (hidden) {
            mViewModel.hideCommentPanel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If hideCommentPanel returns true, the key goes no further and false is returned.
            // Otherwise the base class decides.
            if (mViewModel.hideCommentPanel()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to GameManager.exitGame with its request code, whatever it is;
        // the result code and data are not used here.
        GameManager.exitGame(getBaseActivity(), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPresenter != null) {
            // Only the request code and the grant results are forwarded; the permission names are
            // dropped.
            mPresenter.onPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is shut down before the view model, and both before super.onDestroy. The
        // null checks cover a fragment whose view was never created.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        if (mViewModel != null) {
            mViewModel.onDestroy();
        }
        super.onDestroy();
    }
}
