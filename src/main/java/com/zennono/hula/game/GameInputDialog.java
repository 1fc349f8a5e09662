/*
 * Shows a bottom-anchored, screen-wide text input bar as a dialog and passes the entered text to a
 * GameInputListener. The text watcher keeps the send button enabled only while the text is
 * non-empty after StringUtils.trimEnd. Tapping send hands the listener that trimmed text, then
 * clears the field and closes the dialog. Tapping the background view closes the dialog without
 * sending.
 */
package com.zennono.hula.game;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

public class GameInputDialog extends Dialog implements View.OnClickListener {
    private View mBackView;
    private EditText mEditText;
    private TextView mSendBtn;
    private GameInputListener mListener;

    /**
     * The layout has to be set before initView, because initView looks its views up by id.
     */
    public GameInputDialog(Context context) {
        super(context, R.style.GameInputDialog);
        setContentView(R.layout.view_game_input_bar_layout);
        initView();
        initWindow();
    }

    private void initView() {
        mBackView = findViewById(R.id.game_input_background_view);
        mEditText = (EditText) findViewById(R.id.game_input_bar_text_view);
        mSendBtn = (TextView) findViewById(R.id.game_input_bar_send_btn);
        mBackView.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        // Runs after each edit, so the button follows the current text. Until the first edit, its
        // enabled state is whatever the layout gives it.
        mEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = StringUtils.trimEnd(mEditText.getText().toString());
                mSendBtn.setEnabled(!StringUtils.isEmpty(text));
            }
        });
    }

    /**
     * The window is checked for null before use. It is resized to the full screen width and its
     * content height, and pinned to the bottom as an application panel.
     */
    private void initWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.getScreenWidth(getContext());
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    public void setListener(GameInputListener listener) {
        mListener = listener;
    }

    /**
     * Views are told apart by id because one listener serves both the background and the send
     * button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_input_background_view) {
            dismiss();
        } else if (v.getId() == R.id.game_input_bar_send_btn) {
            // With no listener set, the text is dropped, but the field is still cleared and the
            // dialog still closes.
            if (mListener != null) {
                String content = mEditText.getText().toString();
                mListener.onSendButtonClick(StringUtils.trimEnd(content));
            }
            // Clearing here means the next showing of this same dialog starts empty.
            mEditText.setText("");
            dismiss();
        }
    }

    /**
     * Receives the text with StringUtils.trimEnd applied, not the raw field contents.
     */
    public interface GameInputListener {
        void onSendButtonClick(String content);
    }
}
