/*
 * Hosts two ranking fragments in a ViewPager under a pair of text tabs. Tapping a tab jumps to its
 * page without animation. Each page change, whether from a tap or a swipe, goes through
 * onPageSelected, which gives the active tab its drawable background and makes the other
 * transparent. The two constants are page indices and also positions in mFragments, so the list
 * order must match them.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.base.BaseFragmentAdapter;
import com.zennono.hula.live.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomRankingActivity extends BaseActivity
        implements
        View.OnClickListener,
        ViewPager.OnPageChangeListener
{
    private static final int FRAGMENT_LEFT  = 0;
    private static final int FRAGMENT_RIGHT = 1;

    private List<BaseFragment> mFragments;
    private TextView mLeftTabView, mRightTabView;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_ranking_layout);
        // Tab views must exist before initFragments, because it calls onPageSelected, which
        // restyles them.
        initView();
        initFragments();
        initActionBar(true, R.string.voice_room_ranking_title);
    }

    private void initView()
    {
        mLeftTabView = findView(R.id.voice_room_ranking_left_tab_tv);
        mRightTabView = findView(R.id.voice_room_ranking_right_tab_tv);
        mViewPager = findView(R.id.voice_room_ranking_fragment_vp);
        mLeftTabView.setOnClickListener(this);
        mRightTabView.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);
    }

    private void initFragments()
    {
        mFragments = new ArrayList<>();
        mFragments.add(new VoiceRoomRankingFragment1());
        mFragments.add(new VoiceRoomRankingFragment2());
        // A limit of 2 keeps both pages' fragments alive when the other page is shown.
        mViewPager.setOffscreenPageLimit(2);
        FragmentManager manager = getSupportFragmentManager();
        mViewPager.setAdapter(new BaseFragmentAdapter<>(manager, mFragments));
        mViewPager.setCurrentItem(0, false);
        // Called directly so the left tab is highlighted at start, without relying on the pager to
        // report its initial page.
        onPageSelected(0);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.voice_room_ranking_left_tab_tv)
        {
            mViewPager.setCurrentItem(FRAGMENT_LEFT, false);
        }
        else if (id == R.id.voice_room_ranking_right_tab_tv)
        {
            mViewPager.setCurrentItem(FRAGMENT_RIGHT, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position)
    {
        switch (position)
        {
        case FRAGMENT_LEFT:
            mLeftTabView.setBackgroundResource(R.drawable.voice_room_ranking_left_tab);
            mRightTabView.setBackgroundResource(R.color.transparent);
            break;

        case FRAGMENT_RIGHT:
            mLeftTabView.setBackgroundResource(R.color.transparent);
            mRightTabView.setBackgroundResource(R.drawable.voice_room_ranking_right_tab);
            break;

        default:
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) { }
}
