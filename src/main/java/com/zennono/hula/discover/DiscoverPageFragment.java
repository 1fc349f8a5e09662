package com.zennono.hula.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.mgt.DMessageDBManager;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.Event;
import com.zennono.hula.core.tools.PhotoManager;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.GenericUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.core.DMMemory;
import com.zennono.hula.discover.moments.MomentsPageFragment;
import com.zennono.hula.discover.plaza.PlazaPageFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoverPageFragment extends BaseFragment implements View.OnClickListener {

    private static final int FRAGMENT_MOMENTS = 0;
    private static final int FRAGMENT_PLAZA = 1;

    private int mPosition = FRAGMENT_PLAZA;

    private View mMessageView;// 消息提醒
    private TextView mMessageNumView;// 消息未读数

    private ImageView mSquareIconView;
    private TextView mSquareTextView;

    private ImageView mMomentsIconView;
    private TextView mMomentsTextView;

    private FragmentManager mFragmentManager;

    private PhotoManager mPhotoManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        DMMemory.clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_discover_page_layout, container);

        initView();
        initFragment();
        initPhotoManager();
        mPhotoManager.onRestoreInstanceState(savedInstanceState);
        setMessageNum(mPosition);
        // A tap on the main screen's tab shows this page before its view is made: it picks its
        // sub-page now, as it does when shown later.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }

        return getContentView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoManager != null) {
            mPhotoManager.onSaveInstanceState(outState);
        }
    }

    private void initPhotoManager() {
        mPhotoManager = new PhotoManager(new PhotoManager.OnPhotoManagerListener() {

            @Override
            public void onSelectList(int requestCode, ArrayList<MediaInfo> list) {
                if (mPosition == FRAGMENT_PLAZA) {
                    Navigation.startTopicPostActivity(getBaseActivity(), GenericUtils.getFirst(list));
                } else {
                    Navigation.startDynamicPostActivity(getBaseActivity(), list);
                }
            }

            @Override
            public void onTakePhoto(int requestCode, MediaInfo info) {
                if (mPosition == FRAGMENT_PLAZA) {
                    Navigation.startTopicPostActivity(getBaseActivity(), info);
                } else {
                    Navigation.startDynamicPostActivity(getBaseActivity(), GenericUtils.toArrayList(info));
                }
            }

        });
    }

    private void initView() {
        mSquareIconView = findView(R.id.discover_plaza_tab_icon_iv);
        mMomentsIconView = findView(R.id.discover_moments_tab_icon_iv);
        mSquareTextView = findView(R.id.discover_plaza_tab_text_tv);
        mMomentsTextView = findView(R.id.discover_moments_tab_text_tv);

        mMessageView = findView(R.id.discover_page_message_view);
        mMessageNumView = findView(R.id.discover_page_message_num_tv);

        View squareTabBtn = findView(R.id.discover_plaza_tab_btn);
        View momentsTabBtn = findView(R.id.discover_moments_tab_btn);
        View postIv = findView(R.id.discover_page_post_iv);

        squareTabBtn.setOnClickListener(this);
        momentsTabBtn.setOnClickListener(this);
        postIv.setOnClickListener(this);
        mMessageView.setOnClickListener(this);
    }

    private void initFragment() {
        mFragmentManager = getChildFragmentManager();
    }

    public void switchFragment(int position) {
        setMessageNum(position);

        String fragmentTag = String.valueOf(position);
        Fragment currentFragment = mFragmentManager.findFragmentByTag(fragmentTag);

        switch (position) {
            case FRAGMENT_MOMENTS:
                mSquareIconView.setImageResource(R.drawable.icon_discover_plazza_normal);
                mMomentsIconView.setImageResource(R.drawable.icon_discover_moments_checked);
                mSquareTextView.setVisibility(View.VISIBLE);
                mMomentsTextView.setVisibility(View.VISIBLE);
                mSquareTextView.setAlpha(0.5f);
                mMomentsTextView.setAlpha(1f);

                if (currentFragment == null) {
                    currentFragment = new MomentsPageFragment();
                }
                break;
            case FRAGMENT_PLAZA:
                mSquareIconView.setImageResource(R.drawable.icon_discover_plaza_checked);
                mMomentsIconView.setImageResource(R.drawable.icon_discover_moments_normal);
                mSquareTextView.setVisibility(View.VISIBLE);
                mMomentsTextView.setVisibility(View.VISIBLE);
                mSquareTextView.setAlpha(1f);
                mMomentsTextView.setAlpha(0.5f);

                if (currentFragment == null) {
                    currentFragment = new PlazaPageFragment();
                }
                break;
        }

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        if (!currentFragment.isAdded()) {
            fragmentTransaction.add(R.id.discover_fragment_container, currentFragment, fragmentTag);
        }

        List<Fragment> fragments = mFragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            fragmentTransaction.hide(fragment);
        }

        fragmentTransaction.show(currentFragment).commitAllowingStateLoss();
        mPosition = position;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isViewCreated() && isVisibleToUser) {
            if (Prefs.isFirstDiscoverPage()) {
                Prefs.setFirstDiscoverPage();
                switchFragment(FRAGMENT_PLAZA);
            } else {
                if (DMessageDBManager.getInstance().getUnreadCount(AppData.getUid()) > 0) {
                    switchFragment(FRAGMENT_MOMENTS);
                } else if (Prefs.getTopicMessageCount() > 0) {
                    switchFragment(FRAGMENT_PLAZA);
                } else if (Prefs.hasNewDynamic()) {
                    switchFragment(FRAGMENT_MOMENTS);
                } else if (haveTasking()) {
                    switchFragment(FRAGMENT_MOMENTS);
                    completeTask();
                }
            }
        }
    }

    @Override
    public void refreshFragment(Event event) {
        int position = event.getInt("index");
        boolean isPost = event.getBoolean("post");

        if (position == FRAGMENT_MOMENTS || position == FRAGMENT_PLAZA) {
            switchFragment(position);

            if (isPost) {
                showPostDialog();
            }

            BaseFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.refreshFragment(event);
            }
        }
    }

    private void showPostDialog() {
        if (mPhotoManager == null) return;

        mPhotoManager.setSingle(mPosition == FRAGMENT_PLAZA);
        mPhotoManager.showPhotoDialog(getBaseActivity(), this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.discover_plaza_tab_btn) {
            switchFragment(FRAGMENT_PLAZA);
        } else if (v.getId() == R.id.discover_moments_tab_btn) {
            switchFragment(FRAGMENT_MOMENTS);
        } else if (v.getId() == R.id.discover_page_post_iv) {
            showPostDialog();
        } else if (v.getId() == R.id.discover_page_message_view) {
            if (mPosition == FRAGMENT_PLAZA) {
                String topicDId = Prefs.getTopicDynamicId();
                if (!StringUtils.isEmpty(topicDId)) {
                    Navigation.startTopicActivity(getBaseActivity(), topicDId, Prefs.getTopicCommentId());
                }
                Prefs.setTopicDynamicId("");
                Prefs.setTopicMessageCount(0);

                DynamicEvent event = new DynamicEvent();
                event.setId(1004);
                EventBus.getDefault().post(event);
            } else {
                Navigation.startDynamicMessageActivity(getBaseActivity(), RequestCode.DYNAMIC_MESSAGE);
            }
        }
    }

    @Override
    public void onFragmentChanged(boolean isAdded) {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onFragmentChanged(isAdded);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            return fragment.onKeyDown(keyCode, event);
        }
        return true;
    }

    private BaseFragment getCurrentFragment() {
        if (mFragmentManager != null) {
            String fragmentTag = String.valueOf(mPosition);
            BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentByTag(fragmentTag);
            return fragment;
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (mPhotoManager != null) {
            mPhotoManager.onRequestPermissionsResult(getBaseActivity(), this, requestCode, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mPhotoManager != null) {
            mPhotoManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        switch (event.getId()) {
            case 1002:
                String messageId = event.getString("dynamicId");
                if (!StringUtils.isEmpty(messageId)) {
                    setMessageNum(mPosition);
                }
                break;
            case 1003:
                String likeId = event.getString("dynamicId");
                if (!StringUtils.isEmpty(likeId)) {
                    setMessageNum(mPosition);
                }
                break;
            case 1004:
                setMessageNum(mPosition);
                break;
        }
    }

    private void setMessageNum(int position) {
        if (position == FRAGMENT_PLAZA) {
            int num = Prefs.getTopicMessageCount();
            if (num > 0) {
                mMessageView.setVisibility(View.VISIBLE);
                mMessageNumView.setText(String.valueOf(num));
            } else {
                mMessageView.setVisibility(View.GONE);
            }
        } else {
            int num = DMessageDBManager.getInstance().getUnreadCount(AppData.getUid());
            if (num > 0) {
                mMessageView.setVisibility(View.VISIBLE);
                mMessageNumView.setText(String.valueOf(num));
            } else {
                mMessageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mPhotoManager != null) {
            mPhotoManager.close();
            mPhotoManager = null;
        }

        DMMemory.clear();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
