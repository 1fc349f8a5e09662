/*
 * Shows a dialog for writing a friend-request message, with a counter of characters left out of
 * 50, a cancel button and a confirm button. The caller sets the target user id and the listener.
 * Confirm passes that id and the trimmed message to the listener and closes the dialog. Touching
 * outside the dialog also closes it.
 */
package com.zennono.hula.message.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.message.R;

public class FriendApplyDialog extends Dialog implements View.OnClickListener {

    /**
     * Starting value of the remaining-characters counter.
     */
    private static final int MAX_LENGTH = 50;

    public interface OnRequestConfirmListener {
        void onSendFriendRequest(int userId, String message);
    }

    private OnRequestConfirmListener mListener;

    private LinearLayout friend_request_container_ll;
    private EditText friend_request_input_et;
    private TextView friend_request_length_tv;
    private TextView friend_request_cancel_tv;
    private TextView friend_request_confirm_tv;

    /**
     * User id passed to the listener; it stays 0 if setTarget is never called.
     */
    private int mTarget;

    public FriendApplyDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        // Must come before setContentView, because Android rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_friend_request_dialog);
        this.setCanceledOnTouchOutside(true);
        initView();
        initWindowSize();
    }

    private void initView() {
        friend_request_container_ll = findViewById(R.id.friend_request_container_ll);
        friend_request_input_et = findViewById(R.id.friend_request_input_et);
        friend_request_length_tv = findViewById(R.id.friend_request_length_tv);
        friend_request_cancel_tv = findViewById(R.id.friend_request_cancel_tv);
        friend_request_confirm_tv = findViewById(R.id.friend_request_confirm_tv);
        friend_request_cancel_tv.setOnClickListener(this);
        friend_request_confirm_tv.setOnClickListener(this);
        friend_request_length_tv.setText(String.valueOf(MAX_LENGTH));
        friend_request_input_et.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the untrimmed text, so "hello" leaves 45 and leading or trailing spaces
                // count too; the value goes negative when more than 50 characters are present.
                int remain = MAX_LENGTH - friend_request_input_et.getText().toString().length();
                friend_request_length_tv.setText(String.valueOf(remain));
            }
        });
    }

    private void initWindowSize() {
        // Sizes the content container rather than the dialog window, leaving 32dp on each side of
        // the screen width.
        ViewGroup.LayoutParams lp = friend_request_container_ll.getLayoutParams();
        lp.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext(), 64);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        friend_request_container_ll.setLayoutParams(lp);
    }

    public void setListener(OnRequestConfirmListener listener) {
        mListener = listener;
    }

    public void setTarget(int target) {
        mTarget = target;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.friend_request_cancel_tv) {
            dismiss();
        } else if (view.getId() == R.id.friend_request_confirm_tv) {
            // Without a listener the confirm tap still closes the dialog, but nothing is sent.
            if (mListener != null) {
                // The trimmed message may be empty, and it is sent as it is.
                String message = friend_request_input_et.getText().toString().trim();
                mListener.onSendFriendRequest(mTarget, message);
            }
            dismiss();
        }
    }
}
