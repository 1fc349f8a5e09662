/*
 * Collects a country code and mobile number, requests a captcha for it and moves to the captcha
 * screen, while also offering third-party login and registration through Platform. onCreate fills
 * the fields in layers: a default code from the device's country, then stored registration data,
 * which locks the fields and hides the login options, then the passed Account if its login type is
 * 1 or 5. getCaptcha blocks offline and duplicate sends, reuses an unexpired captcha for the same
 * number, and otherwise sends request 14. onReceiveResult handles that reply by saving the number
 * and captcha data and navigating on. Platform results arrive through onActivityResult and the two
 * PlatformCallback fields.
 */
package com.zennono.hula.entry2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.app.EntryListener;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.area.AreaManager;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CaptchaReqData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Validator;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.xtext.CEditText;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.NetworkUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.platform.Platform;
import com.zennono.hula.platform.PlatformCallback;

import org.json.JSONObject;

public class PhoneActivity extends BaseActivity implements HttpReceiver, View.OnClickListener,
        EntryListener, LinkSpan.LinkSpanClickListener {

    private TextView mCodeView;
    private CEditText mPhoneView;
    private View mNextButton;
    private TextView mProtocolView;
    private View mFacebookView;
    private String mPhoneCode;
    private String mPhoneNum;
    private Account mAccount;
    /**
     * Set when a captcha request is sent and cleared only when reply 14 arrives, so repeated taps
     * in between do nothing.
     */
    private boolean mRequesting;
    /**
     * Created in onCreate and nulled in onDestroy; mCallback1 checks it before logging in.
     */
    private EntryManager mEntryManager;
    /**
     * Non-null only when a saved registration step has stored data; its presence selects captcha
     * type 3 over 1.
     */
    private RegisterReqData mRegisterInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_phone_layout);
        getBundle(savedInstanceState);
        initView();
        initPhoneCode();
        initProtocolText();
        initRegisterInfo();
        initAccountInfo();
        initEntryManager();
    }

    private void initView() {
        mCodeView = findView(R.id.entry_phone_code_tv);
        mPhoneView = findView(R.id.entry_phone_input_et);
        mNextButton = findView(R.id.entry_next_step_button);
        mProtocolView = findView(R.id.entry_phone_protocol_tv);
        mFacebookView = findView(R.id.entry_phone_facebook_button);
        // This movement method is what lets the LinkSpans in the protocol text receive clicks.
        mProtocolView.setMovementMethod(SpanLinkMovementMethod.getInstance());
        mCodeView.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mFacebookView.setOnClickListener(this);
        mPhoneView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only edits to the number rerun this check; the code field's text is read as it
                // stands at that moment.
                boolean codeEmpty = mCodeView.getText().length() > 0;
                boolean phoneEmpty = mPhoneView.getText().length() > 0;
                mNextButton.setEnabled(codeEmpty && phoneEmpty);
            }
        });
    }

    /**
     * Restored state is preferred over the intent so the account survives recreation.
     */
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mAccount = (Account) savedInstanceState.getSerializable("data");
        } else {
            mAccount = (Account) getIntent().getSerializableExtra("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", mAccount);
        super.onSaveInstanceState(outState);
    }

    private void initPhoneCode() {
        String countryCode = ApolloUtils.getCountryCode(this);
        // The dialling code shown is derived from the device's country; later steps in onCreate
        // may overwrite it.
        String phoneCode = AreaManager.getAp(countryCode);
        mCodeView.setText(phoneCode);
    }

    private void initProtocolText() {
        String temp = getString(R.string.entry_terms_privacy_temp);
        SpannableStringBuilder builder = new SpannableStringBuilder(temp);
        // Each placeholder is three characters long, hence the +3 end of the replaced range.
        int termsIndex = temp.indexOf("{0}");
        if (termsIndex >= 0) {
            builder.replace(termsIndex, termsIndex + 3, getSpannable(R.string.entry_terms_text));
            // Re-reading the text after the first replacement keeps the {1} index correct, since
            // the terms text shifts everything after it; a 5-character terms string moves {1} two
            // places right.
            temp = builder.toString();
        }
        int privacyIndex = temp.indexOf("{1}");
        if (privacyIndex >= 0) {
            builder.replace(privacyIndex, privacyIndex + 3, getSpannable(R.string.entry_privacy_text));
        }
        mProtocolView.setText(builder);
    }

    private CharSequence getSpannable(int strId) {
        String text = getString(strId);
        SpannableString spannableString = new SpannableString(text);
        // Every span uses this activity as its listener, so the terms and privacy links both go to
        // onLinkSpanClick.
        LinkSpan userProtocolSpan = new LinkSpan(Color.WHITE, this);
        spannableString.setSpan(userProtocolSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void initAccountInfo() {
        if (mAccount != null) {
            int loginType = mAccount.getLoginType();
            // Only accounts of login type 1 or 5 prefill the fields; 5 is the type getAccount
            // stamps on accounts built here.
            if (loginType == 1 || loginType == 5) {
                mCodeView.setText(mAccount.getLoginCode());
                mPhoneView.setText(mAccount.getAccount());
                mPhoneView.setSelection(mPhoneView.getText().length());
            }
        }
    }

    private void initEntryManager() {
        mEntryManager = new EntryManager(this);
        mEntryManager.setListener(this);
    }

    private void initRegisterInfo() {
        int registerStep = Prefs.getUserRegisterStep();
        // A saved step above zero makes the number read-only and hides the protocol text and
        // third-party button, so only the stored number can continue.
        if (registerStep > 0) {
            mProtocolView.setVisibility(View.GONE);
            mFacebookView.setVisibility(View.GONE);
            mPhoneView.setFocusable(false);
            mPhoneView.setFocusableInTouchMode(false);
            String info = Prefs.getUserRegisterInfo();
            if (!StringUtils.isEmpty(info)) {
                mRegisterInfo = new RegisterReqData(info);
                mCodeView.setText(mRegisterInfo.getCountryCode());
                mPhoneView.setText(mRegisterInfo.getMobile());
                mPhoneView.setSelection(mPhoneView.getText().length());
                // Hiding the drawable and disabling the code view keep the user from changing the
                // locked number or its code.
                mPhoneView.hideDrawable();
                mCodeView.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.entry_next_step_button:
                getCaptcha();
                break;
            case R.id.entry_phone_code_tv:
                Navigation.startAreaCodeActivity(this, RequestCode.AREA_CODE);
                break;
            case R.id.entry_phone_facebook_button:
                // The result comes back through onActivityResult into mCallback1.
                Platform.getInstance().startLogin(this, 8, mCallback1);
                UserLog.post("facebook_button2");
                break;
        }
    }

    @Override
    public void onOtherRegister(int type) {
        // The outcome of this registration lands in mCallback2.
        Platform.getInstance().startRegister(this, type, mCallback2);
    }

    private boolean checkNetwork() {
        // When offline, a dialog is shown instead of a toast and getCaptcha stops before any
        // request.
        if (!NetworkUtils.isConnected(this)) {
            showTipDialog("", getString(R.string.network_off_tip), getString(R.string.confirm), null);
            return false;
        }
        return true;
    }

    private void getCaptcha() {
        if (!checkNetwork()) return;
        if (mRequesting) return;
        mPhoneNum = mPhoneView.getText().toString();
        mPhoneCode = mCodeView.getText().toString();
        if (StringUtils.isEmpty(mPhoneCode)) {
            showToast(R.string.country_code_empty_tip);
            return;
        }
        if (StringUtils.isNullOrEmpty(mPhoneNum)) {
            showToast(R.string.phone_number_empty_tip);
            return;
        }
        if (!Validator.isMobile(mPhoneNum)) {
            showToast(R.string.phone_number_error_tip);
            return;
        }
        // A still-valid captcha for the same number is reused: confirming the dialog opens the
        // captcha screen directly and no new request is sent.
        if (isCaptchaUsable()) {
            showTipDialog(getString(R.string.hint), getString(R.string.new_captcha_tip),
                    getString(R.string.confirm), () -> {
                        Navigation.startCaptchaActivity(PhoneActivity.this, getAccount());
                    });
            return;
        }
        mRequesting = true;
        showLoadingDialog(R.string.getting);
        CaptchaReqData captchaData = new CaptchaReqData();
        captchaData.setCode(mPhoneCode);
        captchaData.setMobile(mPhoneNum);
        if (mRegisterInfo != null) {
            // Type 3 is sent while a saved registration is in progress, 1 otherwise.
            captchaData.setType(3);
        } else {
            captchaData.setType(1);
        }
        UserLog.postCaptcha(captchaData.getCode(), captchaData.getMobile(), captchaData.getType(), "captcha_button");
        // The id 14 passed here is what onReceiveResult matches to handle the reply.
        API.authApi(this, (byte) 14, captchaData);
    }

    private boolean isCaptchaUsable() {
        // The saved key is code and number joined, as written in onReceiveResult; code "A" with
        // number "123" compares as "A123".
        boolean sameNumber = StringUtils.equals(mPhoneCode + mPhoneNum, Prefs.getLastPhone());
        if (sameNumber) {
            String captchaInfo = Prefs.getCaptchaInfo();
            if (!StringUtils.isEmpty(captchaInfo)) {
                JSONObject jsonObject = JsonUtils.toJsonObj(captchaInfo);
                if (jsonObject != null) {
                    // expire is stored in seconds, so milliseconds are divided down; with expire
                    // 1000, a current time of 999 s is usable and 1000 s is not, and a missing
                    // expire reads as 0 and is never usable.
                    long currentTime = System.currentTimeMillis() / 1000;
                    long expire = jsonObject.optLong("expire");
                    return currentTime < expire;
                }
            }
        }
        return false;
    }

    private Account getAccount() {
        // A passed account is reused, with its number, code and type overwritten by the values
        // just read.
        if (mAccount == null) {
            mAccount = new Account();
        }
        mAccount.setAccount(mPhoneNum);
        mAccount.setLoginCode(mPhoneCode);
        mAccount.setLoginType(5);
        return mAccount;
    }

    //HttpReceiver
    @Override
    public void onReceiveResult(int requestId, BaseRespData resp) {
        if (requestId == 14) {
            // Cleared before the success check so a failed request can be retried.
            mRequesting = false;
            dismissLoadingDialog();
            if (!resp.isSuccess()) {
                showToast(resp.getDesc());
            } else {
                // Saving the joined number and the captcha params lets isCaptchaUsable reuse this
                // captcha on a later attempt.
                Prefs.saveLastPhone(mPhoneCode + mPhoneNum);
                Prefs.saveCaptchaInfo(resp.getParams());
                Navigation.startCaptchaActivity(this, getAccount());
                UserLog.postCaptchaOK(mPhoneCode, mPhoneNum);
            }
        }
    }

    //entry
    private PlatformCallback mCallback1 = (resultCode, bundle) -> {
        // Result -1 is failure, 1 is success, and every other code is treated as a cancel; the
        // default label sitting before case 1 does not change which branch Java picks.
        switch (resultCode) {
            case -1://request failure
                String error = bundle.getString("error");
                dismissLoadingDialog();
                showToast(R.string.res_code_1005);
                UserLog.postError("login_error", error);
                break;
            default://cancel request
                dismissLoadingDialog();
                break;
            case 1://request success
                int registerType = bundle.getInt("type");
                String cred = bundle.getString("userId");
                // mEntryManager is null after onDestroy, so a success arriving later is dropped.
                if (mEntryManager != null) {
                    mEntryManager.loginWith(3, cred, registerType);
                }
                break;
        }
    };

    private PlatformCallback mCallback2 = (resultCode, bundle) -> {
        switch (resultCode) {
            case -1://request failure
                String error = bundle.getString("error");
                dismissLoadingDialog();
                showToast(R.string.res_code_1005);
                UserLog.postError("login_error", error);
                break;
            default://cancel request
                dismissLoadingDialog();
                break;
            case 1://request success
                // On success the platform's registration data goes straight to the birthday step,
                // without passing through the captcha screen this activity otherwise opens.
                RegisterReqData registerData = (RegisterReqData) bundle.getSerializable("data");
                Navigation.startBirthdayActivity(this, registerData);
                break;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to Platform first so its flow can finish, whatever the request
        // code.
        Platform.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.AREA_CODE && data != null) {
            String result = data.getStringExtra("result");
            if (!StringUtils.isEmpty(result) && mCodeView != null) {
                // The picked code is passed through the increase_content format before it is
                // shown.
                mCodeView.setText(StringUtils.format(R.string.increase_content, result));
            }
        }
    }

    @Override
    public void onDestroy() {
        // The manager is released and nulled here so later platform callbacks skip it.
        Platform.getInstance().onActivityDestroy();
        if (mEntryManager != null) {
            mEntryManager.onDestroy();
            mEntryManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLinkSpanClick(LinkSpan span, View widget) {
        // Both link spans open this same agreement page.
        String url = Server.getDiscUrl("AGREEMENT");
        Navigation.startBrowserActivity(this, getString(R.string.protocol_privacy), url);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes the back key, so pressing it never finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }
}
