/*
 * A dialog for entering a membership fee from 0 to MAX_FEE. A text watcher tidies the input as it
 * is typed. Confirm parses the value, passes it to OnConfirmListener if one is set, and then
 * closes the dialog.
 */
package com.zennono.hula.live.voiceLive.window;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;

public class VoiceRoomMembershipDialog extends Dialog implements View.OnClickListener {

    /**
     * Used both to cap the typed value and to show the allowed range in the hint text.
     */
    private static final int MAX_FEE = 1000;

    private EditText mInputView;
    private TextView mSectionView;

    private OnConfirmListener mListener;

    public interface OnConfirmListener {
        void onConfirm(int fee);
    }

    public VoiceRoomMembershipDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_voice_room_setting_membership_layout);
        setWindowSize();
        initView();
        initData();
    }

    private void initView() {
        mInputView = (EditText) findViewById(R.id.voice_room_membership_input_et);
        mSectionView = (TextView) findViewById(R.id.voice_room_membership_section_tv);
        findViewById(R.id.voice_room_membership_confirm_btn).setOnClickListener(this);
        mInputView.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void afterTextChanged(Editable text) {
                String content = text.toString();
                // Drops one leading zero when more than one character is present, so "05" becomes
                // "5". Changing the Editable inside afterTextChanged runs the watcher again, so
                // "007" becomes "07" and then "7".
                if (text.toString().length() > 1 && content.startsWith("0")) {
                    text.replace(0, 1, "");
                }
                int fee = StringUtils.parseInt(content);
                // Input above the cap is replaced with the cap: "1500" becomes "1000".
                if (fee > MAX_FEE) {
                    text.clear();
                    text.append(String.valueOf(MAX_FEE));
                }
            }
        });
    }

    private void setWindowSize() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Makes the dialog 64dp narrower than the screen.
            params.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext(), 64.f);
            window.setAttributes(params);
        }
    }

    private void initData() {
        String end = String.valueOf(MAX_FEE);
        mSectionView.setText(StringUtils.format(R.string.voice_room_setting_membership_section, 0, end));
    }

    /**
     * Setting the text goes through the watcher, so setText(2000) shows 1000. The cursor is then
     * placed at the end of the text.
     */
    public void setText(int coin) {
        mInputView.setText(String.valueOf(coin));
        mInputView.setSelection(mInputView.getText().length());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voice_room_membership_confirm_btn) {
            int fee = StringUtils.parseInt(mInputView.getText().toString());
            if (mListener != null) {
                // The listener is called before dismiss, so it can still read the dialog's state.
                mListener.onConfirm(fee);
            }
            dismiss();
        }
    }

    public void setListener(OnConfirmListener listener) {
        mListener = listener;
    }
}
