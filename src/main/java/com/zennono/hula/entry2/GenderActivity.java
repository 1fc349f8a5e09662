/*
 * A registration step that records the user's gender in RegisterReqData and hands it on according
 * to how the user signed up. The next button stays disabled until a gender row is tapped. nextStep
 * then either opens the avatar screen (MOBILE, HUA_WEI) or, for FACEBOOK, registers at once
 * through EntryManager, first uploading a local avatar file if one is set. mTaskId carries the
 * upload result into startRegister, which writes it over the avatar field.
 */
package com.zennono.hula.entry2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zennono.hula.R;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.data.constant.AuthType;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.StringUtils;

/**
 * @Description: 注册第三步，选择性别
 */
public class GenderActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mMaleCheckView;
    private ImageView mFemaleCheckView;
    private View mNextButton;

    /**
     * 0 until a gender is picked, 1 or 2 afterwards; it is not saved in the instance state, so
     * after recreation it is 0 again and initView disables the button again.
     */
    private int mGender;
    /**
     * Task id from a successful avatar upload; it stays unset when the upload fails or never runs.
     */
    private String mTaskId;

    private RegisterReqData mRegisterInfo;
    private EntryManager mEntryManager;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.activity_entry_gender_layout);
        getBundle(saveInstance);
        initView();
    }

    private void initView() {
        mMaleCheckView = (ImageView) findView(R.id.entry_gender_male_iv);
        mFemaleCheckView = (ImageView) findView(R.id.entry_gender_female_iv);
        mNextButton = findView(R.id.entry_next_step_button);

        View maleView = findView(R.id.entry_gender_male_view);
        View femaleView = findView(R.id.entry_gender_female_view);
        View backView = findView(R.id.entry_back_button_view);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        backView.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mNextButton.setEnabled(false);
    }

    private void getBundle(Bundle bundle) {
        // Saved state wins over the intent; onSaveInstanceState stores mRegisterInfo, including
        // any sex already set, under the same key.
        if(bundle != null) {
            mRegisterInfo = (RegisterReqData)
                    bundle.getSerializable("data");
        }else {
            mRegisterInfo = (RegisterReqData)
                    getIntent().getSerializableExtra("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data",mRegisterInfo);
        super.onSaveInstanceState(outState);
    }

    // 1 男, 2 女
    private void selectGender(int type) {
        // The value is stored before the switch, so only 1 and 2 change the images, and those are
        // the only values onClick passes.
        mGender = type;
        switch (type) {
            case 1:
                mMaleCheckView.setImageResource(
                        R.drawable.gender_male_radio_selector);
                mFemaleCheckView.setImageResource(
                        R.drawable.gender_radio_image);
                break;
            case 2:
                mFemaleCheckView.setImageResource(
                        R.drawable.gender_female_radio_selector);
                mMaleCheckView.setImageResource(
                        R.drawable.gender_radio_image);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.entry_gender_male_view:
                selectGender(1);
                mNextButton.setEnabled(true);
                break;
            case R.id.entry_gender_female_view:
                selectGender(2);
                mNextButton.setEnabled(true);
                break;
            case R.id.entry_next_step_button:
                nextStep();
                break;
            case R.id.entry_back_button_view:
                smoothFinish();
                break;
        }
    }

    private void nextStep() {
        // The button is enabled only after a pick, so this toast covers the zero case; a null
        // mRegisterInfo makes the tap do nothing.
        if(mGender == 0) {
            showToast(R.string.entry_select_gender_tip);
        }else if(mRegisterInfo != null) {
            mRegisterInfo.setSex(mGender);
            // FACEBOOK registers right here, uploading a chosen avatar first; MOBILE and HUA_WEI
            // move on to the avatar step, and only MOBILE saves progress as step 3.
            switch (mRegisterInfo.getAuthType()) {
                case AuthType.FACEBOOK:
                    // The first tap with an avatar path uploads it; on success startRegister
                    // writes mTaskId over the path, so a repeat tap sees both set and registers
                    // without uploading again.
                    if(StringUtils.isEmpty(mRegisterInfo.getAvatar())) {
                        showLoadingDialog();
                        startRegister();
                    }else {
                        if(!StringUtils.isEmpty(mTaskId)) {
                            showLoadingDialog();
                            startRegister();
                        }else {
                            uploadAvatar();
                        }
                    }
                    break;

                case AuthType.MOBILE:
                    // Only this path saves the register info with step 3; the HUA_WEI path below
                    // skips the save.
                    AppData.saveRegisterInfo(mRegisterInfo,3);
                    UserLog.postRegStep(mRegisterInfo,"gender_button");
                    Navigation.startAvatarActivity(this,mRegisterInfo);
                    break;

                case AuthType.HUA_WEI:
                    UserLog.postRegStep(mRegisterInfo,"gender_button");
                    Navigation.startAvatarActivity(this,mRegisterInfo);
                    break;
            }
        }
    }

    private void uploadAvatar() {
        // Success and failure both end in startRegister, so a failed upload still registers, with
        // mTaskId still unset.
        FileUploader loader = new FileUploader(4);
        loader.setUrl(Server.getFileLoadUrl());
        loader.setFilePath(mRegisterInfo.getAvatar());
        loader.setListener(new SimpleFileLoaderListener() {
            @Override
            public void onStarted() {
                // Unlike the direct branches in nextStep, this path shows the dialog only when the
                // uploader reports that it has started.
                showLoadingDialog();
            }

            @Override
            public void onSuccess(MFile mFile) {
                mTaskId = mFile.getTaskId();
                startRegister();
            }

            @Override
            public void onFailed(int code) {
                startRegister();
            }
        });
        loader.start();
    }

    private void startRegister() {
        // A new EntryManager is made for each registration attempt and released in onDestroy.
        mEntryManager = new EntryManager(this);
        // Replaces the local file path with the upload task id, or with the unset mTaskId when no
        // upload succeeded.
        mRegisterInfo.setAvatar(mTaskId);
        mEntryManager.registerBy3(7,mRegisterInfo);
        UserLog.postRegister(mRegisterInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Consumes the back key; the on-screen back view calls smoothFinish instead.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if(mEntryManager != null) {
            mEntryManager.onDestroy();
            mEntryManager = null;
        }
        super.onDestroy();
    }
}
