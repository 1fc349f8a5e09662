/*
 * Shows the topics for one id, using a TopicListPresenter with the argument 1, a
 * MoreNewTopicListRepository, the topic list layout and hidden labels. The id comes from the
 * fragment arguments when the view is built. reloadFragment later replaces the repository with one
 * for a new id on the same presenter and starts it again. Hiding or pressing back closes the
 * comment panel, permission results go to the presenter, and onDestroy shuts the presenter and
 * view model down.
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
import com.zennono.hula.discover.common.MoreNewTopicListRepository;
import com.zennono.hula.discover.common.TopicListPresenter;

public class NewTopicListFragment extends BaseFragment {
    private IDynamicListViewModel mViewModel;
    private IDynamicListPresenter mPresenter;

    /**
     * The bundle is kept as the fragment arguments, and onCreateView reads its "id" key.
     */
    public static NewTopicListFragment newInstance(Bundle args) {
        NewTopicListFragment fragment = new NewTopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.setContentView(inflater, R.layout.fragment_topic_list_layout, container);
        // savedInstanceState is consulted only when no arguments exist. If both are null, id is an
        // empty string; if the key is absent, Bundle.getString yields null.
        Bundle arguments = getArguments() != null ? getArguments() : savedInstanceState;
        String id = arguments == null ? "" : arguments.getString("id");
        // This screen passes false where the tab fragments pass true, and it uses a different
        // layout.
        mViewModel = new DynamicListViewModel(getBaseActivity(), this, false);
        mPresenter = new TopicListPresenter(getBaseActivity(), this, 1);
        // The repository is set before the lifecycle calls, so the first onStart queries this id.
        mPresenter.setRepository(new MoreNewTopicListRepository(id));
        // 隐藏presenter的标签
        mPresenter.setHideLabel(true);
        // viewModel和presenter互相绑定
        mViewModel.setPresenter(mPresenter);
        mPresenter.setViewModel(mViewModel);

        // 按顺序调用生命周期方法
        mViewModel.onCreate();
        mPresenter.onCreate();
        mPresenter.onStart();
        return getContentView();
    }

    /**
     * 检测到fragment的hidden 隐藏commentPanel
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (mViewModel != null) {
                mViewModel.hideCommentPanel();
            }
        }
    }

    @Override
    public void reloadFragment(Bundle args) {
        super.reloadFragment(args);
        if (mPresenter != null) {
            // A null bundle falls back to an empty id, as in onCreateView.
            String id = args == null ? "" : args.getString("id");
            mPresenter.setRepository(new MoreNewTopicListRepository(id));
            mPresenter.onStart();
        }
    }

    @Override
    public void onFragmentChanged(boolean hidden) {
        // There is no null check here, unlike onHiddenChanged, so the view must already exist.
        if (hidden) {
            mViewModel.hideCommentPanel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A closed panel consumes the back key by returning false before the base class is
            // asked.
            if (mViewModel.hideCommentPanel()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results reach the presenter.
        if (mPresenter != null) {
            mPresenter.onPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        // Shutdown order is presenter, view model, then the base class; objects never built are
        // skipped.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        if (mViewModel != null) {
            mViewModel.onDestroy();
        }
        super.onDestroy();
    }
}
