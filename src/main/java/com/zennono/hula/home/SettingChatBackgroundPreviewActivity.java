/*
 * Shows a chosen image as a candidate chat background. When the "use" menu item is tapped, it
 * returns the same path to the caller as image_path with RESULT_OK and finishes. The path comes
 * from the intent on first start and from the saved Bundle after recreation. Leaving any other way
 * sets no OK result, so a caller that checks for RESULT_OK stores nothing.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;

import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.ximage.BackgroundImageView;
import com.zennono.hula.core.utils.StringUtils;

public class SettingChatBackgroundPreviewActivity extends BaseActivity {

    private String mImagePath;

    private BackgroundImageView preview_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_background_preview_layout);
        getBundle(savedInstanceState);
        initView();
        initActionBar(true, R.string.chat_background);
        createTextMenu(R.string.use);
        setMenuVisible(true);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mImagePath = savedInstanceState.getString("image_path");
        } else {
            mImagePath = getIntent().getStringExtra("image_path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("image_path", mImagePath);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        preview_iv = (BackgroundImageView) findView(R.id.chat_background_preview_iv);
        // An empty path leaves the view blank, but the menu item still returns that empty path.
        if (!StringUtils.isEmpty(mImagePath)) {
            preview_iv.setImagePath(mImagePath);
        }
    }

    @Override
    public void onMenuItemClick() {
        Intent intent = new Intent();
        intent.putExtra("image_path", mImagePath);
        setResult(RESULT_OK, intent);
        smoothFinish();
    }
}
