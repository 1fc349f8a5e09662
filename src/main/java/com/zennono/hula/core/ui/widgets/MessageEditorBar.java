/*
 * Input bar that pairs a text field with an image button and a send button, reporting user actions
 * to a single MessageEditListener. Child views are looked up by id in onFinishInflate, so the bar
 * only works when inflated from a layout that contains those three ids; until then, every accessor
 * sees null fields. Each text change re-evaluates whether the send button is enabled, using the
 * text as returned by getText().
 */
package com.zennono.hula.core.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.utils.StringUtils;

public class MessageEditorBar extends LinearLayout implements View.OnClickListener {

    private EditText mEditView;
    private ImageView mSmilieBtn;
    private TextView mSendButton;

    /**
     * May be null. Every callback checks it before calling, so events that arrive before
     * setListener are dropped.
     */
    private MessageEditListener mListener;

    public interface MessageEditListener {
        void onClickSendButton();

        void onClickSmiliesView();

        void onTouchInputView();
    }

    public MessageEditorBar(Context context) {
        super(context);
    }

    public MessageEditorBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageEditorBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MessageEditorBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(MessageEditListener listener) {
        mListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEditView = findViewById(R.id.common_message_editor_input_et);
        mSmilieBtn = findViewById(R.id.common_message_editor_smilies_iv);
        mSendButton = findViewById(R.id.common_message_editor_send_btn);

        mSmilieBtn.setOnClickListener(this);
        mSendButton.setOnClickListener(this);
        mEditView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                checkInputState();
            }
        });
        // The listener is notified only on ACTION_DOWN, once per touch gesture. Returning false
        // lets the EditText still handle the touch itself, for focus and cursor placement.
        mEditView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mListener != null)
                    mListener.onTouchInputView();
            }
            return false;
        });
    }

    /**
     * Goes through getText(), so text that StringUtils.trimEnd reduces to empty leaves the send
     * button disabled.
     */
    private void checkInputState() {
        boolean enable = !StringUtils.isEmpty(getText());
        mSendButton.setEnabled(enable);
    }

    public EditText getEditView() {
        return mEditView;
    }

    public void setHint(String hint) {
        mEditView.setHint(hint);
    }

    /**
     * Moves the cursor to the end of the new text so typing continues after it.
     */
    public void setText(String text) {
        mEditView.setText(text);
        mEditView.setSelection(mEditView.getText().length());
    }

    /**
     * Returns the field's text after StringUtils.trimEnd. setText stores its argument without that
     * step, so the value read back can differ from the one set.
     */
    public String getText() {
        String text = mEditView.getText().toString();
        return StringUtils.trimEnd(text);
    }

    public void setImageResource(int resId) {
        mSmilieBtn.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id because this one listener is shared by the send and image buttons.
        int id = v.getId();
        if (id == R.id.common_message_editor_send_btn) {
            if (mListener != null)
                mListener.onClickSendButton();
        } else if (id == R.id.common_message_editor_smilies_iv) {
            if (mListener != null)
                mListener.onClickSmiliesView();
        }
    }
}
