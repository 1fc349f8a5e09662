/*
 * Shows the topics for one id, using a TopicListPresenter with the argument 2, a
 * MoreHotTopicListRepository, the topic list layout and hidden labels. The id is read from the
 * fragment arguments when the view is built. reloadFragment swaps in a repository for a new id on
 * the same presenter and starts it again. The other callbacks close the comment panel on hide or
 * back, forward permission results, and shut the presenter and view model down.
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
import com.zennono.hula.discover.common.MoreHotTopicListRepository;
import com.zennono.hula.discover.common.TopicListPresenter;

public class HotTopicListFragment extends BaseFragment {
    private IDynamicListViewModel mViewModel;
    private IDynamicListPresenter mPresenter;

    /**
     * The bundle becomes the fragment arguments, and onCreateView reads its "id" key.
     */
    public static HotTopicListFragment newInstance(Bundle args) {
        HotTopicListFragment fragment = new HotTopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.setContentView(inflater, R.layout.fragment_topic_list_layout, container);
        // savedInstanceState is used only when no arguments were set. If both are null, id becomes
        // an empty string; if the key is missing, Bundle.getString gives null.
        Bundle arguments = getArguments() != null ? getArguments() : savedInstanceState;
        String id = arguments == null ? "" : arguments.getString("id");
        // This screen passes false where the tab fragments pass true, and it uses a different
        // layout.
        mViewModel = new DynamicListViewModel(getBaseActivity(), this, false);
        mPresenter = new TopicListPresenter(getBaseActivity(), this, 2);
        mPresenter.setRepository(new MoreHotTopicListRepository(id));
        // setHideLabel(true) is applied before the link and lifecycle calls, so the presenter has
        // it from the start.
        mPresenter.setHideLabel(true);
        mViewModel.setPresenter(mPresenter);
        mPresenter.setViewModel(mViewModel);

        // The view model is created, then the presenter is created and started with the repository
        // set above.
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
        }
    }

    @Override
    public void reloadFragment(Bundle args) {
        super.reloadFragment(args);
        if (mPresenter != null) {
            // A null bundle gives an empty id, the same fallback as in onCreateView.
            String id = args == null ? "" : args.getString("id");
            mPresenter.setRepository(new MoreHotTopicListRepository(id));
            mPresenter.onStart();
        }
    }

    @Override
    public void onFragmentChanged(boolean hidden) {
        // There is no null check, so this relies on onCreateView having run.
        if (hidden) {
            mViewModel.hideCommentPanel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A closed panel consumes the back key by returning false before the base class sees
            // it.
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
        // Shutdown order is presenter, view model, then the base class.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        if (mViewModel != null) {
            mViewModel.onDestroy();
        }
        super.onDestroy();
    }
}
