/*
 * Shows the plaza screen: a swiping banner strip on top and three topic tabs below, each backed by
 * a child fragment in one container. onCreateView finds the views, sizes the banner, sends the
 * banner request and selects the saved tab. Tabs are shown by hiding every child fragment and
 * showing the chosen one, tagged with its tab number; getCurrentFragment looks children up by that
 * tag to forward hidden-state, visibility and key events. Banner data arrives in onReceiveResult,
 * and a network-reconnect broadcast on the EventBus asks for it again.
 */
package com.zennono.hula.discover.plaza;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetAdListRespData;
import com.zennono.hula.core.db.model.Banner;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.Event;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.CaterpillarLine;
import com.zennono.hula.core.ui.widgets.PageIndicatorLayout;
import com.zennono.hula.core.ui.widgets.circulator.ViewCirculator;
import com.zennono.hula.core.ui.widgets.pager.BaseViewPager;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.BannerAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * 广场页面
 */
public class PlazaPageFragment extends BaseFragment implements
        View.OnClickListener,
        HttpReceiver {

    /**
     * Tab numbers double as the child fragments' tags (via String.valueOf) and as CaterpillarLine
     * positions, so they must stay 0, 1, 2 in display order.
     */
    private static final int FRAGMENT_NEW_TOPIC = 0;
    private static final int FRAGMENT_HOT_TOPIC = 1;
    private static final int FRAGMENT_MORE_TOPIC = 2;

    private FragmentManager mFragmentManager;

    private View mTabGroupView;
    private View mNewTopicBtn;
    private ImageView mNewTopicImage;
    private TextView mNewTopicTitle;
    private View mHotTopicBtn;
    private ImageView mHotTopicImage;
    private TextView mHotTopicTitle;
    private View mMoreTopicBtn;
    private ImageView mMoreTopicImage;
    private TextView mMoreTopicTitle;
    private CaterpillarLine mTabLineView;
    /**
     * Selected tab; switchFragment updates it last, and getCurrentFragment turns it into the tag
     * of the fragment to forward calls to.
     */
    private int mPosition = FRAGMENT_NEW_TOPIC;

    private BaseViewPager mBannerViewPager;
    private PageIndicatorLayout mPageIndexView;
    private BannerAdapter mBannerAdapter;
    private ViewCirculator mCirculator;

    /**
     * True while a banner request is in flight, so getBannerList never sends a second one; cleared
     * only when the reply for the same command arrives.
     */
    private boolean mRequesting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so broadcast events reach this fragment for its
        // whole lifetime, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_plaza_page_layout, container);

        // Order matters: views must exist before initCirculator sizes the pager, and
        // mFragmentManager must be set before switchFragment uses it.
        initView();
        initFragment();
        initCirculator();

        getBannerList();

        switchFragment(mPosition);

        return getContentView();
    }

    private void initView() {
        mTabGroupView = findView(R.id.plaza_tab_group_view);
        mNewTopicBtn = findView(R.id.plaza_new_topic_btn);
        mNewTopicImage = (ImageView) findView(R.id.plaza_new_topic_iv);
        mNewTopicTitle = (TextView) findView(R.id.plaza_new_topic_tv);
        mHotTopicBtn = findView(R.id.plaza_hot_topic_btn);
        mHotTopicImage = (ImageView) findView(R.id.plaza_hot_topic_iv);
        mHotTopicTitle = (TextView) findView(R.id.plaza_hot_topic_tv);
        mMoreTopicBtn = findView(R.id.plaza_more_topic_btn);
        mMoreTopicImage = (ImageView) findView(R.id.plaza_more_topic_iv);
        mMoreTopicTitle = (TextView) findView(R.id.plaza_more_topic_tv);
        mTabLineView = (CaterpillarLine) findView(R.id.plaza_tab_line_view);

        mBannerViewPager = (BaseViewPager) findView(R.id.plaza_banner_vp);
        mPageIndexView = (PageIndicatorLayout) findView(R.id.plaza_banner_index_view);

        mNewTopicBtn.setOnClickListener(this);
        mHotTopicBtn.setOnClickListener(this);
        mMoreTopicBtn.setOnClickListener(this);

        mTabLineView.setPadding(ScreenUtils.dipToPx(getBaseActivity(), 14.0F));
        // Three tabs match the three FRAGMENT_ constants; the line starts under tab 0, the default
        // value of mPosition.
        mTabLineView.setTabCount(3);
        mTabLineView.setPosition(0);
    }

    private void initCirculator() {
        int screenWidth = ScreenUtils.getScreenWidth(getBaseActivity());
        float realWidth = (float) screenWidth - ScreenUtils.dipToPx(getBaseActivity(), 28.0F);
        // Keeps a 1360:400 width-to-height ratio; for example, on a 1080 px wide screen where 28
        // dp is 84 px, the width is 996 and the height is 996 / 1360 * 400 ≈ 292.9, which is cut
        // to 292.
        float realHeight = realWidth / 1360.0F * 400.0F;
        mBannerViewPager.getLayoutParams().height = (int) realHeight;
        mBannerViewPager.setPagingEnabled(true);

        // Tapping a banner opens its topic list only when the item exists and has a non-empty tid;
        // otherwise the tap does nothing.
        mBannerAdapter = new BannerAdapter(getBaseActivity(), mPageIndexView, position -> {
            Banner banner = mBannerAdapter.getItem(position);
            if (banner != null) {
                String tid = banner.getTid();
                if (!StringUtils.isEmpty(tid)) {
                    Navigation.startTopicListActivity(getBaseActivity(), tid);
                }
            }
        });

        mCirculator = new ViewCirculator(mBannerViewPager, mBannerAdapter);
    }

    private void getBannerList() {
        // Later calls while a request is pending are dropped rather than queued.
        if (!mRequesting) {
            mRequesting = true;

            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.putInt("type", 2);
            data.putString("code", Language.getLanguage());
            // The command byte here must match the one checked in onReceiveResult.
            API.gameApi(this, (byte) 91, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.plaza_new_topic_btn) {
            switchFragment(FRAGMENT_NEW_TOPIC);
        } else if (view.getId() == R.id.plaza_hot_topic_btn) {
            switchFragment(FRAGMENT_HOT_TOPIC);
        } else if (view.getId() == R.id.plaza_more_topic_btn) {
            switchFragment(FRAGMENT_MORE_TOPIC);
        }
    }

    @Override
    public void refreshFragment(Event event) {
        int tab = event.getInt("tab");
        if (tab < FRAGMENT_NEW_TOPIC || tab > FRAGMENT_MORE_TOPIC) {
            return;
        }

        switchFragment(tab);
    }

    private void initFragment() {
        mFragmentManager = getChildFragmentManager();
    }

    /**
     * Callers must pass 0 to 2: any other value leaves fragment null when no child has that tag.
     * All three tabs are reset to their normal icon and colour first, and then only the selected
     * one is marked.
     */
    public void switchFragment(int tab) {
        // Animates from the old position to the new one, so it must run before mPosition is
        // updated at the end.
        mTabLineView.startWriggle(mPosition, tab);

        mNewTopicImage.setImageResource(R.drawable.icon_topic_newest_normal);
        mHotTopicImage.setImageResource(R.drawable.icon_topic_hottest_normal);
        mMoreTopicImage.setImageResource(R.drawable.icon_topic_subject_normal);

        mNewTopicTitle.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorPlazaTabTextNormal));
        mHotTopicTitle.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorPlazaTabTextNormal));
        mMoreTopicTitle.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorPlazaTabTextNormal));

        // Reuses an existing child fragment with this tag so each tab keeps its state across
        // switches; a new one is made only the first time.
        Fragment fragment = mFragmentManager.findFragmentByTag(String.valueOf(tab));

        switch (tab) {
            case FRAGMENT_NEW_TOPIC:
                mNewTopicImage.setImageResource(R.drawable.icon_topic_newest_checked);
                mNewTopicTitle.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.black));
                if (fragment == null) {
                    fragment = new NewTopicFragment();
                }
                break;

            case FRAGMENT_HOT_TOPIC:
                mHotTopicImage.setImageResource(R.drawable.icon_topic_hottest_checked);
                mHotTopicTitle.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.black));
                if (fragment == null) {
                    fragment = new HotTopicFragment();
                }
                break;

            case FRAGMENT_MORE_TOPIC:
                mMoreTopicImage.setImageResource(R.drawable.icon_topic_subject_checked);
                mMoreTopicTitle.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.black));
                if (fragment == null) {
                    fragment = new MoreTopicFragment();
                }
                break;
        }

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.plaza_fragment_container, fragment, String.valueOf(tab));
        }

        // Hides every child, the selected one included, then shows the selected one, so exactly
        // one is visible when the transaction runs. If the list is null nothing is hidden and show
        // is skipped, though a freshly added fragment is still visible.
        List<Fragment> fragmentList = mFragmentManager.getFragments();
        if (fragmentList != null) {
            for (Fragment fg : fragmentList) {
                fragmentTransaction.hide(fg);
            }
            fragmentTransaction.show(fragment);
        }

        // Commits even after the state is saved, so a switch made then may not survive a restore.
        fragmentTransaction.commitAllowingStateLoss();

        mPosition = tab;
    }

    @Override
    public void onReceiveResult(int cmd, BaseRespData resp) {
        if (cmd == 91) {
            // Cleared on failure too, so a later reconnect broadcast can retry.
            mRequesting = false;

            if (resp.isSuccess()) {
                // Success replies for this command are assumed to be GetAdListRespData.
                GetAdListRespData data = (GetAdListRespData) resp;
                mBannerAdapter.updateList(data.getList());

                if (mCirculator != null && mBannerAdapter != null) {
                    mCirculator.start();
                }
            } else {
                showToast(resp.getDesc());
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Passes hidden-state, visibility and key events to the selected child only; the other
        // tabs stay hidden anyway.
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onFragmentChanged(boolean visible) {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onFragmentChanged(visible);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment fragment = getCurrentFragment();
        // Returns true when no child fragment is found under the current tag.
        return fragment == null || fragment.onKeyDown(keyCode, event);
    }

    private BaseFragment getCurrentFragment() {
        if (mFragmentManager != null) {
            String tag = String.valueOf(mPosition);
            return (BaseFragment) mFragmentManager.findFragmentByTag(tag);
        }

        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        // reload the banners once the connection is back
        if (event.getId() == 401) {
            boolean connected = event.getBoolean("connected");
            if (connected) {
                // Goes through the mRequesting guard, so repeated broadcasts do not stack
                // requests.
                getBannerList();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCirculator != null) {
            // Stops auto-scrolling while the fragment is paused; onResume restarts it with
            // resetPlay.
            mCirculator.pausePlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCirculator != null) {
            mCirculator.resetPlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mCirculator != null) {
            mCirculator.stopPlay();
        }
    }
}
