/*
 * Shows a two-button prompt dialog with a message, either preset by a type code or set directly,
 * and reports which button was pressed through a single listener.
 */
package com.zennono.hula.core.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennono.hula.core.R;

public class AssetsPromptDialog extends Dialog implements View.OnClickListener {

    private TextView mContentView;
    private Button mLeftBtn;
    private Button mRightBtn;
    private OnAssetsPromptDialogListener mListener;

    public AssetsPromptDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_assets_prompt_layout);

        mContentView = findViewById(R.id.assets_prompt_content_tv);
        mLeftBtn = findViewById(R.id.assets_prompt_left_btn);
        mRightBtn = findViewById(R.id.assets_prompt_right_btn);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        // The dialog can be dismissed by an outside touch or the back key, and in that case no
        // listener call is made.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Type 1 shows the gold tip and type 2 the diamond tip; any other value leaves the current
     * text unchanged.
     */
    public void setContentTip(int type) {
        switch (type) {
            case 1:
                setContent(R.string.gold_not_enough_tip);
                break;
            case 2:
                setContent(R.string.diamond_not_enough_tip);
                break;
            default:
                break;
        }
    }

    public void setContent(int strId) {
        mContentView.setText(strId);
    }

    public void setContent(String content) {
        mContentView.setText(content);
    }

    public void setListener(OnAssetsPromptDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * The left button reports option 0 and the right button option 1; the dialog does not dismiss
     * itself, so the listener has to close it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.assets_prompt_left_btn) {
            if (mListener != null) {
                mListener.onOptionItemSelected(0);
            }
        } else if (v.getId() == R.id.assets_prompt_right_btn) {
            if (mListener != null) {
                mListener.onOptionItemSelected(1);
            }
        }
    }

    public interface OnAssetsPromptDialogListener {
        void onOptionItemSelected(int option);
    }
}
