package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.ui.base.BaseActivity;

/**
 * Edits the signature and hands it back to the caller as "signature"; the caller saves it. An
 * empty signature is handed back too, so it can be cleared.
 */
public class UserSignatureEditorActivity extends BaseActivity {

    private EditText mInputView;

    private String mSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_signature_editor_layout);
        initActionBar(true, R.string.signature);
        createTextMenu(R.string.save);
        mInputView = findView(R.id.user_signature_editor_input_et);

        mSignature = AppData.getUserModel().getSignature();
        // Null becomes "", so the comparison below works and an empty field counts as unchanged.
        if (mSignature == null) {
            mSignature = "";
        }
        mInputView.setText(mSignature);
        // Puts the cursor at the end of the signature.
        mInputView.setSelection(mInputView.getText().length());
        // Save shows only while the text differs from the signature the screen opened with.
        setMenuVisible(false);
        mInputView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                setMenuVisible(!getSignature().equals(mSignature));
            }
        });
    }

    private String getSignature() {
        // Trimmed, so edits that only add spaces do not show Save, and the trimmed text is what
        // gets returned.
        return mInputView.getText().toString().trim();
    }

    @Override
    public void onMenuItemClick() {
        Intent intent = new Intent();
        // May be empty, which clears the signature.
        intent.putExtra("signature", getSignature());
        setResult(RESULT_OK, intent);
        smoothFinish();
    }
}
