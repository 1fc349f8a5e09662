package com.zennono.hula.platform;

import android.os.Bundle;

import com.zennono.hula.core.ui.base.BaseActivity;

/**
 * The screen a game's rewarded video advert plays on (GameService opens it with the game's
 * "game_id"): it plays the advert and closes; the advert's end reaches the game as AdEvent 202
 * with its id.
 */
public class AdvertisingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the id is 0, which counts as the task list.
        Advertising.play(getIntent().getIntExtra("game_id", 0));
        // Nothing is left to show once both events are posted.
        finish();
    }
}
