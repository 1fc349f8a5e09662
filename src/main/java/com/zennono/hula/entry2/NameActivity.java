/*
 * Collects a first and last name as one registration step, reached with an auth code and an
 * Account passed in the launching intent. onCreate restores those two values, wires the fields and
 * loads any registration data already stored in preferences. The text listener keeps the next
 * button enabled only while both fields have text. On a tap, nextStep checks the trimmed names,
 * fills the registration request with the mobile, country code, auth code and merged nickname,
 * saves it and opens the birthday step.
 */
package com.zennono.hula.entry2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zennono.hula.R;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.data.constant.AuthType;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.StringUtils;

public class NameActivity extends BaseActivity implements View.OnClickListener {

    private EditText mFirstInputView;
    private EditText mLastInputView;
    private View mNextButton;
    private String mAuthCode;
    private Account mAccount;
    private RegisterReqData mRegisterInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_name_layout);
        getBundle(savedInstanceState);
        initView();
        initRegisterInfo();
    }

    /**
     * Restored state is preferred over the intent so the values survive recreation; the keys match
     * what onSaveInstanceState writes.
     */
    public void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mAuthCode = getIntent().getStringExtra("code");
            mAccount = (Account) getIntent().getSerializableExtra("data");
        } else {
            mAuthCode = savedInstanceState.getString("code");
            mAccount = (Account) savedInstanceState.getSerializable("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("code", mAuthCode);
        outState.putSerializable("data", mAccount);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mFirstInputView = findView(R.id.entry_first_name_input_et);
        mLastInputView = findView(R.id.entry_last_name_input_et);
        mNextButton = findView(R.id.entry_next_step_button);
        mFirstInputView.addTextChangedListener(mTextListener);
        mLastInputView.addTextChangedListener(mTextListener);
        mNextButton.setOnClickListener(this);
    }

    private void initRegisterInfo() {
        String registerInfo = Prefs.getUserRegisterInfo();
        // With nothing stored, mRegisterInfo stays null and nextStep builds a fresh request
        // instead.
        if (!StringUtils.isEmpty(registerInfo)) {
            mRegisterInfo = new RegisterReqData(registerInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.entry_next_step_button:
                nextStep();
                break;
        }
    }

    private void nextStep() {
        // Trimming here means a field holding only spaces enables the button but is still rejected
        // below: "  " becomes "" and shows the first-name tip.
        String firstName = mFirstInputView.getText().toString().trim();
        String lastName = mLastInputView.getText().toString().trim();
        if (StringUtils.isEmpty(firstName)) {
            showToast(R.string.entry_first_name_input_tip);
            return;
        }
        if (StringUtils.isEmpty(lastName)) {
            showToast(R.string.entry_last_name_input_tip);
            return;
        }
        String nickname = HulaTools.mergeNickname(firstName, lastName);
        if (mRegisterInfo == null) {
            mRegisterInfo = AppData.buildRegisterRequest();
        }
        // The request's fields are overwritten on every tap, so mAccount must be non-null here,
        // having come from the intent or saved state.
        mRegisterInfo.setAuthType(AuthType.MOBILE);
        mRegisterInfo.setMobile(mAccount.getAccount());
        mRegisterInfo.setAuthCode(mAuthCode);
        mRegisterInfo.setCountryCode(mAccount.getLoginCode());
        mRegisterInfo.setNickName(nickname);
        AppData.saveRegisterInfo(mRegisterInfo, 1);
        Navigation.startBirthdayActivity(this, mRegisterInfo);
        UserLog.postRegStep(mRegisterInfo, "name_button");
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes the back key, so pressing it never finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

    private SimpleTextChangedListener mTextListener = new SimpleTextChangedListener() {
        @Override
        public void afterTextChanged(Editable s) {
            // The button needs both fields non-empty. Untrimmed, so spaces alone enable it.
            boolean hasFirst = mFirstInputView.getText().length() > 0;
            boolean hasLast = mLastInputView.getText().length() > 0;
            mNextButton.setEnabled(hasFirst && hasLast);
        }
    };
}
