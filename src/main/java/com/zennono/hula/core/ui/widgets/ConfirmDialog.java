package com.zennono.hula.core.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennono.hula.core.R;

/**
 * Two-button prompt with a "don't ask again today" box. Confirm hands the box's state to the
 * listener and closes the dialog; cancel only closes it.
 */
public class ConfirmDialog extends Dialog {

    private TextView mTitleView;
    private TextView mContentView;
    private CheckBox mCheckBox;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;
    private OnDialogConfirmListener mListener;

    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_confirm_layout);
        mTitleView = findViewById(R.id.confirm_title_tv);
        mContentView = findViewById(R.id.confirm_content_tv);
        mCheckBox = findViewById(R.id.confirm_check_cb);
        mCancelBtn = findViewById(R.id.confirm_cancel_btn);
        mConfirmBtn = findViewById(R.id.confirm_ok_btn);
        // Cancel never calls the listener. The back key and outside touches also close the dialog
        // without it.
        mCancelBtn.setOnClickListener(v -> dismiss());
        // The listener runs before dismiss and gets the box's state. With no listener, confirm
        // only closes the dialog.
        mConfirmBtn.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onConfirm(mCheckBox.isChecked());
            }
            dismiss();
        });
    }

    @Override
    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setContent(String content) {
        mContentView.setText(content);
    }

    public void setConfirmText(int resId) {
        mConfirmBtn.setText(resId);
    }

    public void setCancelText(int resId) {
        mCancelBtn.setText(resId);
    }

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    public void setConfirmListener(OnDialogConfirmListener listener) {
        mListener = listener;
    }

    public interface OnDialogConfirmListener {
        void onConfirm(boolean checked);
    }
}
