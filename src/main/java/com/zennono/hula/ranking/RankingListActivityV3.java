/*
 * Hosts three RankingListFragment pages in a ViewPager under three image tabs and keeps the
 * selected page index in mPosition. The index comes from saved state or the "index" intent extra,
 * is applied with setCurrentItem once the pager has its adapter, and is written back on save. Page
 * changes, from swipes or tab clicks, reach switchFragment through the page listener, which
 * repaints the tabs. The action-bar menu opens the help screen.
 */
package com.zennono.hula.ranking;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zennono.hula.core.simple.SimpleOnPageChangeListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.base.BaseFragmentAdapter;
import com.zennono.hula.core.ui.nav.Navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物排行
 */
public class RankingListActivityV3 extends BaseActivity implements View.OnClickListener {

    /**
     * Page indexes in the order initFragment adds the fragments, which is also the tab order.
     */
    private static final int RANKING_FRAGMENT_1 = 0;
    private static final int RANKING_FRAGMENT_2 = 1;
    private static final int RANKING_FRAGMENT_3 = 2;

    private List<BaseFragment> mFragments;
    private BaseFragmentAdapter mAdapter;
    private ViewPager mViewPager;

    private ImageView mTabView1;
    private ImageView mTabView2;
    private ImageView mTabView3;

    /**
     * Selected page, 0 to 2; Bundle.getInt returns 0 when the key is absent, so the first page is
     * the default.
     */
    private int mPosition;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_layout_v3);

        // Has to run before initFragment, which reads mPosition to pick the starting page.
        getBundle(savedInstanceState);

        // initView comes first because initFragment uses mViewPager.
        initView();
        initFragment();

        initActionBar(true, R.string.ranking_list_title);
        createImageMenu(R.drawable.menu_help);
        setMenuVisible(true);
    }

    private void getBundle(Bundle savedInstanceState) {
        // Saved state takes priority over intent extras, so after recreation the last viewed page
        // is restored instead of the launch index.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            mPosition = bundle.getInt("index");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("index", mPosition);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mViewPager = findView(R.id.ranking_container_viewpager);
        // A limit of 2 on both sides keeps all three pages alive while any one of them is shown.
        mViewPager.setOffscreenPageLimit(2);

        mTabView1 = findView(R.id.ranking_tab_view_1);
        mTabView2 = findView(R.id.ranking_tab_view_2);
        mTabView3 = findView(R.id.ranking_tab_view_3);

        mTabView1.setOnClickListener(this);
        mTabView2.setOnClickListener(this);
        mTabView3.setOnClickListener(this);
    }

    private void initFragment() {
        mFragments = new ArrayList<>(3);
        // Pages 0, 1 and 2 get types 1, 2 and 3 through the "type" argument.
        mFragments.add(createFragment(1));
        mFragments.add(createFragment(2));
        mFragments.add(createFragment(3));

        mAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        // Added before setCurrentItem so that selecting the starting page can repaint the tabs.
        mViewPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switchFragment(position);
            }
        });
        // No scroll animation; ViewPager clamps an index outside 0 to 2 to the nearest page.
        mViewPager.setCurrentItem(mPosition, false);
    }

    private RankingListFragment createFragment(int type) {
        RankingListFragment fragment = new RankingListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The selected tab gets its "_selected" drawable and the colorRanking background, and the
     * other two get plain drawables and transparent backgrounds. A position outside 0 to 2 updates
     * mPosition but leaves the tabs as they were.
     */
    public void switchFragment(int position) {
        mPosition = position;
        switch (mPosition) {
            case RANKING_FRAGMENT_1:
                mTabView1.setImageResource(R.drawable.icon_ranking_tab_1_selected);
                mTabView2.setImageResource(R.drawable.icon_ranking_tab_2);
                mTabView3.setImageResource(R.drawable.icon_ranking_tab_3);

                mTabView1.setBackgroundResource(R.color.colorRanking);
                mTabView2.setBackgroundResource(R.color.transparent);
                mTabView3.setBackgroundResource(R.color.transparent);
                break;
            case RANKING_FRAGMENT_2:
                mTabView1.setImageResource(R.drawable.icon_ranking_tab_1);
                mTabView2.setImageResource(R.drawable.icon_ranking_tab_2_selected);
                mTabView3.setImageResource(R.drawable.icon_ranking_tab_3);

                mTabView1.setBackgroundResource(R.color.transparent);
                mTabView2.setBackgroundResource(R.color.colorRanking);
                mTabView3.setBackgroundResource(R.color.transparent);
                break;
            case RANKING_FRAGMENT_3:
                mTabView1.setImageResource(R.drawable.icon_ranking_tab_1);
                mTabView2.setImageResource(R.drawable.icon_ranking_tab_2);
                mTabView3.setImageResource(R.drawable.icon_ranking_tab_3_selected);

                mTabView1.setBackgroundResource(R.color.transparent);
                mTabView2.setBackgroundResource(R.color.transparent);
                mTabView3.setBackgroundResource(R.color.colorRanking);
                break;
        }
    }

    @Override
    public void onMenuItemClick() {
        Navigation.startRankingHelpActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Tab clicks only move the pager; the page listener then calls switchFragment, so tab
        // colors are updated in one place for both clicks and swipes.
        int id = v.getId();
        if (id == R.id.ranking_tab_view_1) {
            mViewPager.setCurrentItem(0, false);
        } else if (id == R.id.ranking_tab_view_2) {
            mViewPager.setCurrentItem(1, false);
        } else if (id == R.id.ranking_tab_view_3) {
            mViewPager.setCurrentItem(2, false);
        }
    }
}
