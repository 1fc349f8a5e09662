/*
 * Shows the topics of one subject in two tabs, newest and hottest, each a fragment tagged with its
 * tab index and kept alive by hiding and showing it. The subject id and starting tab come from
 * saved state or intent extras into mBundle. That bundle is handed to every fragment and copied
 * back into saved state. Subject details are read from the subject cache. If they are missing, a
 * cache check is requested, and the matching CacheEvent fills them in later. The camera menu opens
 * a PhotoManager whose picked or shot media goes to the topic post screen, and a successful
 * DynamicEvent for a different subject switches the whole screen to that subject.
 */
package com.zennono.hula.discover.plaza;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.Subject;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.PhotoManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.CaterpillarLine;
import com.zennono.hula.core.utils.GenericUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.game.GameManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicListActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Tab indices are used three ways: as switch cases, as fragment tags through String.valueOf
     * ("0" and "1"), and as positions on the CaterpillarLine.
     */
    private static final int FRAGMENT_NEW_TOPIC = 0;
    private static final int FRAGMENT_HOT_TOPIC = 1;

    /**
     * Index of the tab now shown; getCurrentFragment looks the fragment up by this value, and
     * switchFragment updates it only after committing.
     */
    private int mPosition = 0;
    /**
     * Subject id read from the "id" key; stays null when there are neither extras nor saved state,
     * and then setSubjectInfo does nothing.
     */
    private String mTid;

    private Subject mSubject;
    private PhotoManager mPhotoManager;
    /**
     * Shared with the fragments and saved state. Only its "id" is written back (in
     * onDynamicEvent); "index" keeps the value it was created with.
     */
    private Bundle mBundle;
    private FragmentManager mFragmentManager;

    private ImageView mNewTopicTabView;
    private TextView mNewTopicTextView;
    private ImageView mHotTopicTabView;
    private TextView mHotTopicTextView;
    private ImageView mSubjectImageView;
    private TextView mSubjectDescView;

    private CaterpillarLine mTabLineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_topic_list_layout);

        // Must run before initView and initFragment, which read mPosition, and before fragments
        // are created from mBundle.
        getBundle(savedInstanceState);

        initActionBar(true, "");
        createImageMenu(R.drawable.menu_camera);
        setMenuVisible(true);

        initView();
        // Depends on initView having run, because switchFragment updates the tab icons, text
        // colours and tab line.
        initFragment();
        initPhotoManager();
        setSubjectInfo(true);
    }

    private void getBundle(@Nullable Bundle savedInstanceState) {
        // Saved state takes priority over the launch extras; a missing "index" yields 0, so the
        // newest tab opens.
        if (savedInstanceState != null) {
            mBundle = savedInstanceState;
            mTid = mBundle.getString("id");
            mPosition = mBundle.getInt("index");
        } else {
            mBundle = getIntent().getExtras();
            if (mBundle != null) {
                mTid = mBundle.getString("id");
                mPosition = mBundle.getInt("index");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mBundle stays null when the activity started without extras and nothing was saved.
        if (mBundle != null) {
            outState.putAll(mBundle);
        }
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mNewTopicTabView = findView(R.id.new_topic_tab_iv);
        mNewTopicTextView = findView(R.id.new_topic_tab_tv);
        mHotTopicTabView = findView(R.id.hot_topic_tab_iv);
        mHotTopicTextView = findView(R.id.hot_topic_tab_tv);
        mSubjectImageView = findView(R.id.topic_list_subject_image_iv);
        mSubjectDescView = findView(R.id.topic_list_subject_desc_tv);
        mTabLineView = findView(R.id.plaza_tab_line_view);

        findView(R.id.new_topic_tab_btn).setOnClickListener(this);
        findView(R.id.hot_topic_tab_btn).setOnClickListener(this);

        // Two tabs share the line width after a 14dp padding; the starting position matches the
        // tab initFragment will show.
        mTabLineView.setPadding(ScreenUtils.dipToPx(this, 14));
        mTabLineView.setTabCount(2);
        mTabLineView.setPosition(mPosition);

        float imageHeight = (float) ScreenUtils.getScreenWidth(this)
                - ScreenUtils.dipToPx(this, 28);

        // Banner keeps a 1360:280 aspect ratio
        imageHeight = imageHeight / 1360 * 280;

        mSubjectImageView.getLayoutParams().height = (int) imageHeight;
    }

    private void initFragment() {
        mFragmentManager = getSupportFragmentManager();
        switchFragment(mPosition);
    }

    private void initPhotoManager() {
        mPhotoManager = new PhotoManager(new PhotoManager.OnPhotoManagerListener() {
            @Override
            public void onSelectList(int requestCode, ArrayList<MediaInfo> dataList) {
                // The subject may not be cached yet, in which case the post screen receives a null
                // id.
                String tid = (mSubject == null ? null : mSubject.getTid());
                // Only the first selected item is used; initPhotoManager's owner sets single
                // selection before opening the dialog.
                MediaInfo media = GenericUtils.getFirst(dataList);
                Navigation.startTopicPostActivity(TopicListActivity.this, tid, media);
            }

            @Override
            public void onTakePhoto(int type, MediaInfo info) {
                String tid = (mSubject == null ? null : mSubject.getTid());
                Navigation.startTopicPostActivity(TopicListActivity.this, tid, info);
            }
        });
    }

    /**
     * reload is true on first display and after a subject change, so a missing subject triggers a
     * cache check. The cache event passes false, so a still-missing subject does not request
     * another check and loop.
     */
    private void setSubjectInfo(boolean reload) {
        if (!StringUtils.isEmpty(mTid)) {
            mSubject = Cache.getSubjectRepository().get(mTid);
            if (mSubject != null) {
                setActionbarTitle(mSubject.getTitle());

                ImageLoader.loadTopicBanner(this, mSubject.getImage(), mSubjectImageView);
                mSubjectDescView.setText(mSubject.getContent());
            } else if (reload) {
                Cache.getSubjectRepository().check(mTid);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.new_topic_tab_btn) {
            switchFragment(FRAGMENT_NEW_TOPIC);
        } else if (view.getId() == R.id.hot_topic_tab_btn) {
            switchFragment(FRAGMENT_HOT_TOPIC);
        }
    }

    /**
     * Reuses the fragment found by its tag or creates it with mBundle, adds it if needed, hides
     * every fragment, shows the chosen one and records the new index. commitAllowingStateLoss lets
     * this run from event callbacks even after state has been saved, at the price of losing this
     * change if the activity is then restored.
     */
    public void switchFragment(int position) {
        // The line animates from the previous index (mPosition is not yet updated) to the new one;
        // on the first call both are the same.
        mTabLineView.startWriggle(mPosition, position);

        // After recreation the fragment manager restores fragments under the same tags, so this
        // lookup finds them instead of adding duplicates.
        Fragment fragment = mFragmentManager.findFragmentByTag(String.valueOf(position));

        switch (position) {
            case FRAGMENT_NEW_TOPIC:
                mNewTopicTabView.setImageResource(R.drawable.icon_topic_newest_checked);
                mHotTopicTabView.setImageResource(R.drawable.icon_topic_hottest_normal);

                mNewTopicTextView.setTextColor(ContextCompat.getColor(this, R.color.black));
                mHotTopicTextView.setTextColor(ContextCompat.getColor(this,
                        R.color.colorPlazaTabTextNormal));

                if (fragment == null) {
                    fragment = NewTopicListFragment.newInstance(mBundle);
                }
                break;
            case FRAGMENT_HOT_TOPIC:
                mNewTopicTabView.setImageResource(R.drawable.icon_topic_hottest_normal);
                mHotTopicTabView.setImageResource(R.drawable.icon_topic_newest_checked);

                mNewTopicTextView.setTextColor(ContextCompat.getColor(this,
                        R.color.colorPlazaTabTextNormal));
                mHotTopicTextView.setTextColor(ContextCompat.getColor(this, R.color.black));

                if (fragment == null) {
                    fragment = HotTopicListFragment.newInstance(mBundle);
                }
                break;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        if (!fragment.isAdded()) {
            transaction.add(R.id.topic_list_fragment_container, fragment,
                    String.valueOf(position));
        }

        // Hides every fragment, including the target, and the show below re-displays the target
        // within the same transaction.
        for (Fragment fragments : mFragmentManager.getFragments()) {
            transaction.hide(fragments);
        }

        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        // Updated last so the wriggle start above and getCurrentFragment always see the previous
        // and then the current tab.
        mPosition = position;
    }

    /**
     * Passes the current bundle (with the new "id") to every fragment already in the manager, each
     * cast to BaseFragment. A tab not yet opened is created later from mBundle anyway.
     */
    private void reloadFragment() {
        if (mFragmentManager != null) {
            for (Fragment fragment : mFragmentManager.getFragments()) {
                ((BaseFragment) fragment).reloadFragment(mBundle);
            }
        }
    }

    @Override
    public void onMenuItemClick() {
        if (mPhotoManager != null) {
            // Results arrive through onSelectList or onTakePhoto on the listener built in
            // initPhotoManager.
            mPhotoManager.setSingle(true);
            mPhotoManager.showPhotoDialog(this, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Null before any fragment is committed or when no fragment carries the current tag; then
        // the key goes straight to the base class.
        BaseFragment baseFragment = getCurrentFragment();
        // The current fragment returns false when it has handled the key itself
        if (baseFragment != null && !baseFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Nullable
    private BaseFragment getCurrentFragment() {
        if (mFragmentManager != null) {
            String tag = String.valueOf(mPosition);
            return (BaseFragment) mFragmentManager.findFragmentByTag(tag);
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Only event id 505 whose "tid" matches this screen refreshes the header. It passes false
        // so no new check is requested.
        if (event.getId() == 505) {
            String tid = event.getString("tid");
            if (StringUtils.equals(tid, mTid)) {
                setSubjectInfo(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        // Acts only on a successful event with id 1005 whose type is 2 and which carries a
        // non-empty dynamic JSON string.
        if (event.getId() == 1005
                && event.getBoolean("result")) {
            int type = event.getInt("type");
            String json = event.getString("dynamic");

            if (type == 2 && !StringUtils.isEmpty(json)) {
                Dynamic dynamic = new Dynamic(json).parseJson();
                // A post under the subject already shown changes nothing here. Only a different
                // tid moves the screen to that subject.
                if (dynamic != null && !StringUtils.equals(mTid, dynamic.getTid())) {
                    mTid = dynamic.getTid();
                    // With no bundle, the new id lives only in mTid. Fragments are then reloaded
                    // with null, and the id is not saved on rotation.
                    if (mBundle != null) {
                        mBundle.putString("id", mTid);
                    }
                    setSubjectInfo(true);
                    reloadFragment();

                    // After the reload the newest tab is always shown, whichever tab was open.
                    switchFragment(FRAGMENT_NEW_TOPIC);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPhotoManager != null) {
            mPhotoManager.onRequestPermissionsResult(this, null, requestCode, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result goes first to GameManager.exitGame with its request code, then to
        // the photo manager.
        GameManager.exitGame(this, requestCode);

        if (mPhotoManager != null) {
            mPhotoManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (mPhotoManager != null) {
            // Nulling it makes the null checks in the menu, permission and result callbacks skip
            // it after destruction.
            mPhotoManager.close();
            mPhotoManager = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
