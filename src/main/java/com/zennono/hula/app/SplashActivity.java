package com.zennono.hula.app;

import android.os.Bundle;

import com.zennono.hula.core.ui.base.BaseActivity;

/**
 * The launcher screen: the version check, the config, then the auto log-in with the stored
 * account's sid, which ends on the main screen (with the launch intent's "params"), or on the
 * account or entry screen when there is no stored sid or the server refuses it.
 */
public class SplashActivity extends BaseActivity {

    private EntryManager mEntryManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntryManager = new EntryManager(this);
        mEntryManager.loginWith(EntryManager.ENTRY_SPLASH_LOGIN);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the manager made in onCreate; it is set there, so it is not null here.
        mEntryManager.onDestroy();
        super.onDestroy();
    }
}
