/*
 * Edits a room title. The input starts with the incoming "data" string, and a counter shows how
 * many of the 24 characters remain. The save menu item is shown only when the trimmed input is
 * non-empty and differs from the original title. Tapping save returns the trimmed text as the
 * "result" extra with RESULT_OK and finishes.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;

public class VoiceRoomSettingTitleActivity extends BaseActivity {

    /**
     * Used only to compute the remaining-count display; the count uses the raw, untrimmed length.
     */
    private static final int MAX_LENGTH = 24;

    private EditText mInputView;
    private TextView mNumberView;
    /**
     * The title as received; it stays unchanged while typing, so it serves as the baseline for
     * deciding whether there is anything to save.
     */
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice_room_setting_title_layout);
        initActionBar(true, R.string.voice_room_setting_title);
        createTextMenu(R.string.save);
        getBundle(savedInstanceState);
        // The text watcher is attached before initData sets the text, so that setText already runs
        // the watcher and hides the save item while the input equals the original.
        initView();
        initData();
        setLength();
    }

    private void initView() {
        mInputView = (EditText) findView(R.id.voice_room_setting_title_input_et);
        mNumberView = (TextView) findView(R.id.voice_room_setting_title_num_tv);
        mInputView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                setLength();

                String text = mInputView.getText().toString().trim();
                // Example: original "Party", input "Party " trims to "Party" and the item stays
                // hidden; input "Party 2" shows it; all spaces trims to empty and hides it.
                if (!StringUtils.isEmpty(text) && !text.equals(mTitle)) {
                    setMenuVisible(true);
                } else {
                    setMenuVisible(false);
                }
            }
        });
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("data");
        } else {
            mTitle = getIntent().getStringExtra("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("data", mTitle);
        super.onSaveInstanceState(outState);
    }

    private void initData() {
        mInputView.setText(mTitle);
        mInputView.setSelection(mInputView.getText().length());
    }

    private void setLength() {
        int length = mInputView.getText().length();
        // Example: 10 characters typed, spaces included, shows 14.
        mNumberView.setText(String.valueOf(MAX_LENGTH - length));
    }

    @Override
    public void onMenuItemClick() {
        // Trimmed here as well, so the returned title matches the text the visibility check
        // compared.
        String text = mInputView.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        smoothFinish();
    }
}
