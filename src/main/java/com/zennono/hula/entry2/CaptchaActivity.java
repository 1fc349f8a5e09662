/*
 * Verifies a phone number by SMS code, for both login and registration. The Account comes from
 * saved state or the intent. Captcha info is a JSON string kept in Prefs with "verifyCode" and
 * "expire" (epoch seconds), and it drives both the countdown label and a local check of the typed
 * code. Tapping the label when no timer runs sends request 14 through API.authApi. The answer
 * arrives in onReceiveResult, which stores the new info and restarts the countdown. Next either
 * registers or logs in through EntryManager, depending on the stored register step. The timer and
 * manager are released in onDestroy.
 */
package com.zennono.hula.entry2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CaptchaReqData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.simple.SecondTimer;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.simple.SimpleTimerListener;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Validator;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.NetworkUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

/**
 * <p>
 * 验证码页面
 */
public class CaptchaActivity extends BaseActivity implements HttpReceiver, View.OnClickListener {

    private TextView mPhoneTipView;
    private TextView mTimeView;

    private EditText mInputView;
    private View mNextButton;

    private Account mAccount;
    private EntryManager mEntryManager;

    private SecondTimer mTimer;
    /**
     * Blocks overlapping code requests. It is set in getCaptcha and cleared only when a result
     * with code 14 arrives.
     */
    private boolean mRequesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_captcha_layout);
        getBundle(savedInstanceState);
        initView();
        initPhoneInfo();
        initEntryManager();
        // Resumes a countdown for a code sent earlier. If nothing is stored or the code has
        // expired, the label shows the resend state instead.
        startCountDown(Prefs.getCaptchaInfo());
    }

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

    private void initView() {
        final TextView changeView = findView(R.id.entry_captcha_change_phone_tv);
        changeView.setOnClickListener(this);

        mPhoneTipView = findView(R.id.entry_captcha_tip_tv);
        mInputView = findView(R.id.entry_captcha_input_et);
        mNextButton = findView(R.id.entry_next_step_button);
        mTimeView = findView(R.id.entry_captcha_time_tv);

        mNextButton.setOnClickListener(this);
        mTimeView.setOnClickListener(this);

        mInputView.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void afterTextChanged(Editable s) {
                // The next button is enabled only while at least one character is typed.
                mNextButton.setEnabled((mInputView.getText().length() > 0));
            }

        });
    }

    private void initPhoneInfo() {
        if (mAccount != null) {

            final StringBuilder builder = new StringBuilder();

            // Null parts become empty strings; otherwise StringBuilder.append would add the text
            // "null".
            final String code = (mAccount.getLoginCode() == null) ? "" : mAccount.getLoginCode();
            final String phone = (mAccount.getAccount() == null) ? "" : mAccount.getAccount();

            builder.append(code).append(phone);

            mPhoneTipView.setText(builder);
        }
    }

    private void initEntryManager() {
        mEntryManager = new EntryManager(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.entry_captcha_change_phone_tv:

                // While the countdown runs, changing the number is blocked and the remaining-time
                // text is shown as a toast.
                if (isTimerRunning()) {
                    showToast(mTimeView.getText().toString());
                } else {
                    stopCountDown();
                    smoothFinish();
                }

                break;

            case R.id.entry_captcha_time_tv:

                if (!isTimerRunning()) {
                    getCaptcha();
                }

                break;

            case R.id.entry_next_step_button:

                // A stored register step above zero means this screen is part of registration;
                // otherwise it is a login.
                if (Prefs.getUserRegisterStep() > 0) {
                    startRegister();
                } else {
                    startLogin();
                }

                break;

            default:
                break;
        }
    }

    private boolean checkNetwork() {
        if (!NetworkUtils.isConnected(this)) {
            // The dialog has an empty title and no click listener.
            showTipDialog("", getString(R.string.network_off_tip), getString(R.string.confirm), null);
            return false;
        }
        return true;
    }

    private void getCaptcha() {
        if (!checkNetwork()) {
            return;
        }
        if (mAccount == null) {
            return;
        }
        if (mRequesting) {
            return;
        }

        mRequesting = true;
        showLoadingDialog(R.string.getting);
        // Clears stored info before asking again. If the request fails, no verifyCode is stored,
        // so the local comparison is skipped.
        Prefs.saveCaptchaInfo("");

        CaptchaReqData data = new CaptchaReqData();
        data.setCode(mAccount.getLoginCode());
        data.setMobile(mAccount.getAccount());
        data.setType(1);

        // Request code 14 is the value onReceiveResult checks to recognise this reply.
        API.authApi(this, (byte) 14, data);

        UserLog.postCaptcha(data.getCode(), data.getMobile(), data.getType(), "captcha_button2");
    }

    @Override
    public void onReceiveResult(int code, final BaseRespData data) {

        // Results with any other code are ignored.
        if (code == 14) {
            mRequesting = false;
            dismissLoadingDialog();

            if (!data.isSuccess()) {
                showToast(data.getDesc());
            } else {
                // params hold verifyCode and expire
                Prefs.saveCaptchaInfo(data.getParams());
                startCountDown(data.getParams());

                if (mAccount != null) {
                    final String lastPhone = mAccount.getLoginCode() + mAccount.getAccount();
                    Prefs.saveLastPhone(lastPhone);
                    UserLog.postCaptchaOK(mAccount.getLoginCode(), mAccount.getAccount());
                }
            }
        }
    }

    /**
     * 注册流程中，点击下一步
     */
    private void startRegister() {
        if (mAccount == null) {
            return;
        }

        final String captchaInput = mInputView.getText().toString();
        if (StringUtils.isNullOrEmpty(captchaInput)) {
            showToast(R.string.captcha_empty_tip);
            return;
        }
        if (!Validator.isCaptcha(captchaInput)) {
            showToast(R.string.captcha_error_tip);
            return;
        }
        String captchaOnline = getCaptchaVerifyCode();
        // The input is compared locally only when a verifyCode is stored. With none stored, the
        // typed code is sent as is.
        if (!StringUtils.isEmpty(captchaOnline)) {
            if (!StringUtils.equals(captchaInput, captchaOnline)) {
                showTipDialog(
                        getString(R.string.res_code_1017),
                        getString(R.string.captcha_unmatched_tip),
                        getString(R.string.confirm_know),
                        null);
                return;
            }
        }

        // POST REGISTER INFO TO SERVER
        final String params = Prefs.getUserRegisterInfo();
        if (!StringUtils.isEmpty(params)) {
            if (mAccount != null) {
                RegisterReqData data = new RegisterReqData(params);
                data.setAuthCode(captchaInput);
                data.setMobile(mAccount.getAccount());
                if (mEntryManager != null) {
                    // The value 6 is passed to registerBy along with the code and mobile number.
                    mEntryManager.registerBy(6, data);
                }

                UserLog.postRegister(mAccount, data.getAuthType());
            }
        }
    }

    /**
     * 登录流程中，点击下一步
     */
    private void startLogin() {
        if (mAccount == null) {
            return;
        }

        final String captchaInput = mInputView.getText().toString();
        if (StringUtils.isNullOrEmpty(captchaInput)) {
            showToast(R.string.captcha_empty_tip);
            return;
        }
        if (!Validator.isCaptcha(captchaInput)) {
            showToast(R.string.captcha_error_tip);
            return;
        }

        final String captchaOnline = getCaptchaVerifyCode();
        // The same local check as in registration, written as a single condition.
        if (!StringUtils.isEmpty(captchaOnline) && !StringUtils.equals(captchaInput, captchaOnline)) {
            showTipDialog(
                    getString(R.string.res_code_1017),
                    getString(R.string.captcha_unmatched_tip),
                    getString(R.string.confirm_know),
                    null);
            return;
        }

        if (mEntryManager != null) {
            // The value 4 is passed to loginWith with the account and typed code.
            mEntryManager.loginWith(4, mAccount, captchaInput);
        }

        UserLog.postLogin(mAccount, "start_login");
    }

    private boolean isTimerRunning() {
        return (mTimer != null && mTimer.isRunning());
    }

    /**
     * Returns "" when nothing is stored or the JSON can't be parsed. optString also yields "" for
     * a missing key.
     */
    private String getCaptchaVerifyCode() {
        final String verifyCode;
        final String codeInfo = Prefs.getCaptchaInfo();
        if (!StringUtils.isEmpty(codeInfo)) {
            final JSONObject codeObj = JsonUtils.toJsonObj(codeInfo);
            if (codeObj != null) {
                verifyCode = codeObj.optString("verifyCode");
            } else {
                verifyCode = "";
            }
        } else {
            verifyCode = "";
        }
        return verifyCode;
    }

    /**
     * Returns 0 when nothing is stored, the JSON can't be parsed or the key is missing, because
     * optLong gives 0 there. A 0 makes the countdown go straight to resend.
     */
    private long getCaptchaExpireTime(String codeInfo) {
        final long expireSecond;
        if (!StringUtils.isEmpty(codeInfo)) {
            final JSONObject codeObj = JsonUtils.toJsonObj(codeInfo);
            if (codeObj != null) {
                expireSecond = codeObj.optLong("expire");
            } else {
                expireSecond = 0;
            }
        } else {
            expireSecond = 0;
        }
        return expireSecond;
    }

    private void startCountDown(String codeInfo) {
        final long expire = getCaptchaExpireTime(codeInfo);
        // Converts the current time to seconds before subtracting. For example, expire 5060 with
        // the clock at 5000000 ms gives 60 seconds left. An expire of 0 gives a negative value.
        final int second = (int) (expire - System.currentTimeMillis() / 1000);
        if (second <= 0) {
            setResendState();
            return;
        }

        // The dimmed colour marks the label as inactive while counting; setResendState restores
        // the clickable colour.
        mTimeView.setTextColor(ContextCompat.getColor(this, R.color.white_60));
        // Ticks every 1 unit with the remaining seconds as the total. The listener rewrites the
        // label on start and on each tick.
        mTimer = SecondTimer.run(second, 1, new SimpleTimerListener() {

            @Override
            public void onTimerStart() {
                final String content = getString(R.string.entry_captcha_count_down);
                // Shows the full remaining count before the first tick.
                mTimeView.setText(StringUtils.format(content, second));
            }

            @Override
            public void onTimerTick(long timeMillis) {
                final String content = getString(R.string.entry_captcha_count_down);
                mTimeView.setText(StringUtils.format(content, timeMillis));
            }

            @Override
            public void onTimerFinish() {
                setResendState();
            }

        });
    }

    private void setResendState() {
        mTimeView.setText(R.string.entry_captcha_resend);
        mTimeView.setTextColor(CompatUtils.getColorStateList(this, R.color.entry_light_text));
    }

    private void stopCountDown() {
        if (mTimer != null) {
            // Clearing the field makes isTimerRunning return false afterwards.
            mTimer.stop();
            mTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key is consumed. Leaving goes through the change-phone link, which
            // is allowed only when no countdown is running.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // 退出准备修改手机号时，暂停倒计时
        stopCountDown();

        if (mEntryManager != null) {
            // The manager is nulled after onDestroy so the next-step handlers skip it.
            mEntryManager.onDestroy();
            mEntryManager = null;
        }
        super.onDestroy();
    }

}
