/*
 * Hosts two tabs supplied through BaseFragmentActivity's hooks: the gift record list on the left,
 * which is shown first, and the friend gift ranking on the right.
 */
package com.zennono.hula.gift;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zennono.hula.core.ui.base.BaseFragmentActivity;
import com.zennono.hula.ranking.R;

public class GiftRecordActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLeftTitle(R.string.gift_record);
        setRightTitle(R.string.gift_ranking);
        initActionBar(true, R.string.gift_title);

        // default left
        switchFragment(0);
    }

    @Override
    public Fragment getLeftFragment() {
        // Each call builds a new fragment instance.
        return new GiftRecordFragment();
    }

    @Override
    public Fragment getRightFragment() {
        return new GiftFriendFragment();
    }
}
