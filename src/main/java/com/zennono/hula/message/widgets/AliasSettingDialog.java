/*
 * Shows a centered dialog for editing an alias, with an input box, a cancel button and a confirm
 * button. The constructor inflates the layout, binds the views and sizes the window, so the fluent
 * setText and setListener calls can follow right after construction. Confirm hands the typed text
 * to the listener and closes the dialog, and cancel just closes it.
 */
package com.zennono.hula.message.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;

public class AliasSettingDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the raw, untrimmed text, and only when it passes the non-empty check in onClick.
     */
    public interface OnSettingConfirmListener {
        void onConfirm(String alias);
    }

    private EditText alias_setting_input_et;
    private TextView alias_setting_cancel_tv;
    private TextView alias_setting_confirm_tv;

    private OnSettingConfirmListener mListener;

    public AliasSettingDialog(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alias_setting_layout);
        // Views are bound here, before anything else touches them; setText relies on
        // alias_setting_input_et having been set.
        initView();
        initWindowSize();
    }

    public AliasSettingDialog setText(String content) {
        alias_setting_input_et.setText(content);
        // Moves the cursor to the end of the prefilled text, so typing appends to it instead of
        // inserting at the start.
        alias_setting_input_et.setSelection(alias_setting_input_et.getText().length());
        return this;
    }

    public AliasSettingDialog setListener(OnSettingConfirmListener listener) {
        mListener = listener;
        return this;
    }

    private void initView() {
        alias_setting_input_et = findViewById(R.id.alias_setting_input_et);
        alias_setting_cancel_tv = findViewById(R.id.alias_setting_cancel_tv);
        alias_setting_confirm_tv = findViewById(R.id.alias_setting_confirm_tv);
        alias_setting_cancel_tv.setOnClickListener(this);
        alias_setting_confirm_tv.setOnClickListener(this);
    }

    private void initWindowSize() {
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Leaves 32dp of margin on each side; on a 1080px-wide screen at density 3 this gives
            // 1080 - 192 = 888px.
            lp.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext(), 64);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.alias_setting_cancel_tv) {
            dismiss();
        } else if (view.getId() == R.id.alias_setting_confirm_tv) {
            String alias = alias_setting_input_et.getText().toString();
            // When StringUtils.isNullOrEmpty rejects the text, nothing is reported and the dialog
            // stays open so the user can keep typing.
            if (!StringUtils.isNullOrEmpty(alias)) {
                // A missing listener does not stop the dialog from closing once the text is
                // non-empty.
                if (mListener != null) mListener.onConfirm(alias);
                dismiss();
            }
        }
    }
}
