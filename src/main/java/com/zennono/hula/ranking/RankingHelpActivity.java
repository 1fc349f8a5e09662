/*
 * Shows the ranking help page by inflating its layout and setting up the action bar with the help
 * title.
 */
package com.zennono.hula.ranking;

import android.os.Bundle;

import com.zennono.hula.core.ui.base.BaseActivity;

public class RankingHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_help_layout);
        initActionBar(true, R.string.gift_ranking_help_title);


    }
}
