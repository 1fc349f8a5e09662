/*
 * Hosts the recommended-users fragment as the left tab and the nearby-users fragment as the right
 * tab, opening the tab index taken from saved state or from the "index" intent extra, which
 * defaults to 0.
 */
package com.zennono.hula.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zennono.hula.core.ui.base.BaseFragmentActivity;

public class NearbyListActivity extends BaseFragmentActivity {

	private int mCurrentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(true, R.string.nearby_list_title);
		getBundle(savedInstanceState);
		setLeftTitle(R.string.recommend_user_title);
		setRightTitle(R.string.nearby_user_title);
		switchFragment(mCurrentPosition);
	}

	/**
	 * Saved state is checked first, so after recreation the index saved in onSaveInstanceState
	 * wins over the launching intent.
	 */
	private void getBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mCurrentPosition = savedInstanceState.getInt("index");
		} else {
			mCurrentPosition = getIntent().getIntExtra("index", 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", mCurrentPosition);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Fragment getLeftFragment() {
		return new RecommandFragment();
	}

	@Override
	public Fragment getRightFragment() {
		return new NearbyFragment();
	}
}
