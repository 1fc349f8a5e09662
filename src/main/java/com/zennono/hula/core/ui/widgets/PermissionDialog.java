/*
 * Dialog explaining what unlocks a locked permission. setPermission reads the requirement from
 * UserPermission.getLock and picks one of three tip strings and which of the two buttons to show,
 * depending on whether the required level and vip values are positive. Button taps are reported to
 * the listener as 0 for the left button and 1 for the right.
 */
package com.zennono.hula.core.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.tools.UserPermission;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class PermissionDialog extends Dialog implements View.OnClickListener {

    private TextView    mContentView;
    private Button      mLeftBtn;
    private Button      mRightBtn;

    private OnPermissionDialogListener mListener;

    public interface OnPermissionDialogListener {
        void onPermissionButtonClick(int which);
    }

    public PermissionDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);

        setContentView(R.layout.dialog_permission_layout);

        mContentView = findViewById(R.id.permission_tip_content_tv);
        mLeftBtn = findViewById(R.id.permission_tip_left_btn);
        mRightBtn = findViewById(R.id.permission_tip_right_btn);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    public void setPermission(int permission) {
        JSONObject item = UserPermission.getLock(permission);
        if (item != null) {
            // optInt returns 0 for a missing or non-numeric key, so an absent field counts as no
            // requirement.
            int vip = item.optInt("vip");
            int level = item.optInt("level");
            // Both positive shows both buttons. For example, level 10 and vip 0 skip this branch
            // and take the next one, which shows the level-only tip with just the left button.
            if (level > 0 && vip > 0) {
                String content = StringUtils.format(R.string.permission_unlock_tip, level, vip);
                mContentView.setText(content);
                mLeftBtn.setVisibility(View.VISIBLE);
                mRightBtn.setVisibility(View.VISIBLE);
                return;
            } else if (level > 0) {
                String content = StringUtils.format(R.string.permission_unlock_tip1, level);
                mContentView.setText(content);
                mLeftBtn.setVisibility(View.VISIBLE);
                mRightBtn.setVisibility(View.GONE);
                return;
            } else if (vip > 0) {
                String content = StringUtils.format(R.string.permission_unlock_tip2, vip);
                mContentView.setText(content);
                mLeftBtn.setVisibility(View.GONE);
                mRightBtn.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Reached when there is no lock entry or neither value is positive. The text is cleared
        // and both buttons are hidden, so nothing from an earlier call remains.
        mContentView.setText("");
        mLeftBtn.setVisibility(View.GONE);
        mRightBtn.setVisibility(View.GONE);
    }

    public void setListener(OnPermissionDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.permission_tip_left_btn) {
            if (mListener != null)
                mListener.onPermissionButtonClick(0);
        } else if (v.getId() == R.id.permission_tip_right_btn) {
            if (mListener != null) {
                mListener.onPermissionButtonClick(1);
            }
        }

    }
}
