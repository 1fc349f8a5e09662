/*
 * Hosts the chat room screen and passes Android lifecycle, key, permission and result callbacks on
 * to a presenter and a view model. onCreate wires the two to each other, gives the presenter a
 * repository and the start bundle, and then starts them in a fixed order. Later callbacks check
 * both objects for null before forwarding them.
 */
package com.zennono.hula.message.chat2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.message.R;

public class ChatRoomActivity extends BaseActivity {

    private IChatRoomPresenter mPresenter;
    private IChatRoomViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_layout);
        initActionBar(true, "");
        createImageMenu(0);

        // The presenter and view model hold references to each other. The repository and bundle
        // are set before any onCreate call, so both are ready when the presenter starts.
        mPresenter = new ChatRoomPresenter(this);
        mViewModel = new ChatRoomViewModel(this);
        mPresenter.setViewModel(mViewModel);
        mViewModel.setPresenter(mPresenter);
        mPresenter.setRepository(new ChatDataRepository());
        mPresenter.setBundle(getBundle(savedInstanceState));

        // The view model is created before the presenter starts, so the presenter can rely on its
        // views.
        mViewModel.onCreate();
        mPresenter.onCreate();
        mPresenter.onStart();
    }

    // Uses the saved state if present, otherwise the launching intent's extras.
    private Bundle getBundle(Bundle savedInstanceState) {
        // Either branch can produce null: there may be no intent, or an intent without extras. In
        // that case setBundle receives null.
        if(savedInstanceState == null) {
            Intent intent = getIntent();
            return intent == null ? null : intent.getExtras();
        } else {
            return savedInstanceState;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its state into outState. After the activity is recreated, getBundle
        // returns that bundle in place of the intent extras.
        if(mPresenter != null) mPresenter.onSaveBundle(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because getBundle(null) reads getIntent() and would otherwise
        // return the old extras.
        setIntent(intent);
        if(mPresenter != null) {
            mPresenter.setBundle(getBundle(null));
            // onStart runs again on the same presenter without onCreate, so the presenter must
            // handle a second start with a new bundle.
            mPresenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mPresenter != null) mPresenter.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(mPresenter != null) mPresenter.onKeyBack();
            // The back key is always consumed, so the default back handling never runs. Leaving
            // the screen is up to the presenter.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(mPresenter != null) {
            mPresenter.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mPresenter != null) mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHomeBtnClick() {
        // The presenter is notified before the view model.
        if(mPresenter != null) mPresenter.onHomeBtnClick();
        if(mViewModel != null) mViewModel.onHomeBtnClick();
    }

    @Override
    public void onMenuItemClick() {
        if(mPresenter != null) mPresenter.onMenuItemClick();
        if(mViewModel != null) mViewModel.onMenuItemClick();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On stop the view model is notified before the presenter.
        if(mViewModel != null) mViewModel.onStop();
        if(mPresenter != null) mPresenter.onStop();
    }

    @Override
    protected void onDestroy() {
        // Both are torn down before super.onDestroy, while the activity is still valid.
        if(mViewModel != null) mViewModel.onDestroy();
        if(mPresenter != null) mPresenter.onDestroy();
        super.onDestroy();
    }
}
