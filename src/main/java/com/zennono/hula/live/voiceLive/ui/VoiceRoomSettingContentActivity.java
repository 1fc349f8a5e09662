/*
 * Edits the room description. It receives the current text as "data", shows it with a
 * remaining-characters counter, and shows the save menu only while the text differs from the
 * original. Save returns the trimmed text as "result" with RESULT_OK.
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

public class VoiceRoomSettingContentActivity extends BaseActivity {

    /**
     * Used only to compute the counter. For example, 37 typed characters display "63".
     */
    private static final int MAX_LENGTH = 100;

    private EditText mInputView;
    private TextView mNumberView;

    private String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_setting_content_layout);
        initActionBar(true, R.string.voice_room_setting_desc);
        createTextMenu(R.string.save);
        getBundle(savedInstanceState);
        initView();
        // The text listener is attached in initView, so setting the text here already runs the
        // counter and menu check. setLength is also called directly afterwards.
        initData();
        setLength();
    }

    private void initView() {
        mInputView = findView(R.id.voice_room_setting_content_input_et);
        mNumberView = findView(R.id.voice_room_setting_content_number_tv);

        mInputView.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void afterTextChanged(Editable s) {
                setLength();
                String content = mInputView.getText().toString();
                // The comparison uses the untrimmed input against the original. If no "data" extra
                // was given, mContent is null, the comparison is never equal, and any text, even
                // empty, shows the save menu.
                if (!content.equals(mContent)) {
                    setMenuVisible(true);
                } else {
                    setMenuVisible(false);
                }
            }

        });
    }

    private void getBundle(Bundle bundle) {
        if (bundle != null) {
            // Restoring the original text keeps the "changed" comparison against the value the
            // screen was opened with, not against any edited text.
            mContent = bundle.getString("data");
        } else {
            mContent = getIntent().getStringExtra("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("data", mContent);
        super.onSaveInstanceState(outState);
    }

    private void initData() {
        mInputView.setText(StringUtils.replaceLine(mContent));
        // Places the cursor at the end of the prefilled text.
        mInputView.setSelection(mInputView.getText().length());
    }

    private void setLength() {
        int number = mInputView.getText().length();
        mNumberView.setText(String.valueOf(MAX_LENGTH - number));
    }

    @Override
    public void onMenuItemClick() {
        // Surrounding whitespace is trimmed before the text is passed through replaceLine and
        // returned.
        String content = mInputView.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("result", StringUtils.replaceLine(content));
        setResult(RESULT_OK, intent);
        smoothFinish();
    }

}
