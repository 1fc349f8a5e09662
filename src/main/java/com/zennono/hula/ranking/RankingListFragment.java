/*
 * Shows a ranking screen with three swipeable sub-lists and a three-tab header above them. The
 * ranking type and selected page come from the saved state or, failing that, the fragment
 * arguments. The type is passed to every child page and also picks the title text. Tapping a tab
 * only moves the ViewPager. The page-change listener then calls switchFragment, which animates the
 * indicator line and recolours the tabs. mPosition is shared between these paths: it is the
 * animation's starting tab and the value written back on save.
 */
package com.zennono.hula.ranking;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleOnPageChangeListener;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.base.BaseFragmentAdapter;
import com.zennono.hula.core.ui.widgets.CaterpillarLine;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class RankingListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Page indexes handed to each child as "index". RankingSubFragment loads its list as soon as
     * its view is built only when its index is 0.
     */
    private static final int RANKING_FRAGMENT_1 = 0;
    private static final int RANKING_FRAGMENT_2 = 1;
    private static final int RANKING_FRAGMENT_3 = 2;

    /**
     * mType is the ranking category shared with all children. mPosition is the selected page, kept
     * so the indicator knows where to animate from.
     */
    private int mType;
    private int mPosition;
    private TextView mTitleView;
    private TextView mTabView1;
    private TextView mTabView2;
    private TextView mTabView3;
    private CaterpillarLine mTabLineView;
    private BaseFragmentAdapter mAdapter;
    private ViewPager mViewPager;
    private List<BaseFragment> mFragments;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_ranking_layout_v3, container);
        // Order matters: initView places the indicator at mPosition and initFragments passes mType
        // to the children, so the bundle must be read first.
        getBundle(savedInstanceState);
        initView();
        initFragments();
        initTitleText();
        return getContentView();
    }

    private void getBundle(Bundle savedInstanceState) {
        // Saved state wins over arguments because both use the same keys. A missing key reads as
        // 0, which gives the first page and no title.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("type");
            mPosition = savedInstanceState.getInt("index");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Uses the same keys as the arguments, so getBundle can restore from either source.
        outState.putInt("type", mType);
        outState.putInt("index", mPosition);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mTitleView = (TextView) findView(R.id.ranking_fragment_title_tv);
        mViewPager = (ViewPager) findView(R.id.ranking_fragment_viewpager);
        mTabView1 = (TextView) findView(R.id.ranking_fragment_left_tab_tv);
        mTabView2 = (TextView) findView(R.id.ranking_fragment_center_tab_tv);
        mTabView3 = (TextView) findView(R.id.ranking_fragment_right_tab_tv);
        mTabView1.setOnClickListener(this);
        mTabView2.setOnClickListener(this);
        mTabView3.setOnClickListener(this);
        mTabLineView = (CaterpillarLine) findView(R.id.ranking_fragment_tab_line_view);
        mTabLineView.setPadding(ScreenUtils.dipToPx(getBaseActivity(), 6.0F));
        // The tab count matches the three pages built in initFragments.
        mTabLineView.setTabCount(3);
        mTabLineView.setPosition(mPosition);
    }

    private void initFragments() {
        mFragments = new ArrayList<>();
        // Subclass runs opposite to index: page 0 gets 3, page 1 gets 2 and page 2 gets 1. In the
        // child, only subclass 1 uses the grid layout.
        mFragments.add(createFragment(RANKING_FRAGMENT_1, 3));
        mFragments.add(createFragment(RANKING_FRAGMENT_2, 2));
        mFragments.add(createFragment(RANKING_FRAGMENT_3, 1));
        mAdapter = new BaseFragmentAdapter<>(getChildFragmentManager(), mFragments);
        // With three pages, a limit of 2 keeps every page alive, so switching tabs never recreates
        // a child.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switchFragment(position);
            }
        });
        // switchFragment is also called directly, so the colours and indicator are set for the
        // starting page whether or not the listener fires here.
        mViewPager.setCurrentItem(mPosition, false);
        switchFragment(mPosition);
    }

    /**
     * Packs the shared type with this page's subclass and index into the child's arguments, which
     * the child reads back in its own getBundle.
     */
    public RankingSubFragment createFragment(int index, int subclass) {
        RankingSubFragment fragment = new RankingSubFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", mType);
        bundle.putInt("subclass", subclass);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void switchFragment(int position) {
        // The animation runs from the old mPosition, so it must happen before mPosition is
        // overwritten. Positions outside 0–2 still move the indicator and are recorded, but they
        // leave the tab colours unchanged.
        mTabLineView.startWriggle(mPosition, position);
        mPosition = position;
        switch (mPosition) {
            case 0:
                mTabView1.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.black));
                mTabView2.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorContent));
                mTabView3.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorContent));
                break;
            case 1:
                mTabView1.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorContent));
                mTabView2.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.black));
                mTabView3.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorContent));
                break;
            case 2:
                mTabView1.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorContent));
                mTabView2.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorContent));
                mTabView3.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.black));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Tabs switch without animation. The colour change follows through onPageSelected, not
        // from here.
        int id = v.getId();
        if (id == R.id.ranking_fragment_left_tab_tv) {
            mViewPager.setCurrentItem(0, false);
        } else if (id == R.id.ranking_fragment_center_tab_tv) {
            mViewPager.setCurrentItem(1, false);
        } else if (id == R.id.ranking_fragment_right_tab_tv) {
            mViewPager.setCurrentItem(2, false);
        }
    }

    private void initTitleText() {
        // Any type other than 1, 2 or 3 leaves the title as inflated from the layout.
        switch (mType) {
            case 1:
                mTitleView.setText(R.string.ranking_room_title);
                break;
            case 2:
                mTitleView.setText(R.string.ranking_sent_title);
                break;
            case 3:
                mTitleView.setText(R.string.ranking_receive_title);
                break;
        }
    }
}
