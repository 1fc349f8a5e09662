package com.zennono.hula.core.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.zennono.hula.core.R;

/**
 * A screen with two tabs under the action bar, each showing one fragment. The fragments are made
 * on first selection and then hidden and shown, so each keeps its state.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    /**
     * The index is the tab position: 0 left, 1 right. Tags let fragments the manager restores
     * after recreation be found, not added twice.
     */
    private static final String[] TAGS = {"left", "right"};

    private TextView mLeftTab;
    private TextView mRightTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through BaseActivity's wrapper, so the tabs sit under the action bar. Nothing shows
        // until switchFragment is called.
        setContentView(R.layout.activity_base_fragment_layout);
        mLeftTab = findView(R.id.base_fragment_left_tab_tv);
        mRightTab = findView(R.id.base_fragment_right_tab_tv);
        mLeftTab.setOnClickListener(v -> switchFragment(0));
        mRightTab.setOnClickListener(v -> switchFragment(1));
    }

    public abstract Fragment getLeftFragment();

    public abstract Fragment getRightFragment();

    public void setLeftTitle(int resId) {
        mLeftTab.setText(resId);
    }

    public void setRightTitle(int resId) {
        mRightTab.setText(resId);
    }

    /**
     * Shows the left (0) or right (1) fragment and marks its tab as selected.
     */
    public void switchFragment(int position) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = manager.findFragmentByTag(TAGS[i]);
            if (i == position) {
                if (fragment == null) {
                    // Asked only when no fragment has the tag, so each call must return a new
                    // fragment.
                    fragment = i == 0 ? getLeftFragment() : getRightFragment();
                    transaction.add(R.id.base_fragment_content_fl, fragment, TAGS[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // A switch after the state is saved goes through instead of throwing, but may be lost on
        // restore.
        transaction.commitAllowingStateLoss();
        // A position other than 0 or 1 hides both fragments and selects neither tab.
        mLeftTab.setSelected(position == 0);
        mRightTab.setSelected(position == 1);
    }
}
