package com.zennono.hula.app;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zennono.hula.R;
import com.zennono.hula.core.App;
import com.zennono.hula.core.event.CommonEvent;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.base.BaseFragmentAdapter;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.utils.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen that a log-in ends on: five tab pages under a tab bar, in the order Navigator
 * numbers them in its 803 events ("fragment" 0 to 4), which switch the tabs too.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /** The tab bar's tabs, one per page, in the same order. */
    private static final int[] TABS = {R.id.main_tab_message_tv, R.id.main_tab_contacts_tv,
            R.id.main_tab_lobby_tv, R.id.main_tab_discover_tv, R.id.main_tab_personal_tv};

    private final List<BaseFragment> mPages = new ArrayList<>();
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        // Like the entry and account screens, the main screen closes the screens below it (the
        // launcher and the entry screens), so back does not return to them.
        App.finish(this);

        // One page per tab, each its module's page, named in full; all five stay alive while the
        // main screen is, since a page fills its list once.
        // 0: messages, the message page
        mPages.add(new com.zennono.hula.message.MessagePageFragment());
        // 1: contacts, com.zennono.hula.contact.ContactsPageFragment
        mPages.add(new com.zennono.hula.contact.ContactsPageFragment());
        // 2: lobby, com.zennono.hula.lobby.GamePageFragment2
        mPages.add(new com.zennono.hula.lobby.GamePageFragment2());
        // 3: discover, com.zennono.hula.discover.DiscoverPageFragment (803 "index": 0 moments, 1 square)
        mPages.add(new com.zennono.hula.discover.DiscoverPageFragment());
        // 4: personal, com.zennono.hula.home.PersonalPageFragment
        mPages.add(new com.zennono.hula.home.PersonalPageFragment());

        mPager = findView(R.id.main_pager_vp);
        mPager.setAdapter(new BaseFragmentAdapter<>(getSupportFragmentManager(), mPages));
        // With five pages the limit is 4, so every page is kept whichever one is shown.
        mPager.setOffscreenPageLimit(mPages.size() - 1);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int tab : TABS) {
            findView(tab).setOnClickListener(this);
        }
        // onPageSelected fires only when the page changes, so the first tab has to be marked here
        // by hand.
        selectTab(mPager.getCurrentItem());

        // The screen registers before the params are followed, so any 803 event they cause is
        // heard here.
        EventBus.getDefault().register(this);

        // The launch "params" (where a tapped notification leads) are followed once the pages are
        // laid out, so that the page they name is there to hear its event.
        JSONObject params = JsonUtils.toJsonObj(getIntent().getStringExtra("params"));
        if (params != null) {
            mPager.post(() -> Navigator.go(this, params));
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < TABS.length; i++) {
            findView(TABS[i]).setSelected(i == position);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                // Passing false jumps straight to the page instead of sliding past the pages
                // between.
                mPager.setCurrentItem(i, false);
            }
        }
    }

    /** 803: shows the tab "fragment" and hands the event on to its page (discover's "index"). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonEvent(CommonEvent event) {
        if (event.getId() == CommonEvent.GOTO_MAIN_ACTIVITY) {
            // "fragment" must be 0 to 4, the same index used in mPages and TABS.
            int position = event.getInt("fragment");
            mPager.setCurrentItem(position, false);
            // The page gets the whole event, so it can read its own keys.
            mPages.get(position).refreshFragment(event);
        }
    }

    @Override
    protected void onDestroy() {
        // The screen unregisters before super.onDestroy, so no event reaches it while it is torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
