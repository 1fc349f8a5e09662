/*
 * Shows the signed-in user's profile from AppData and saves one field per request. Each row opens
 * a sub-editor or the date dialog. When a value comes back, onActivityResult or the date listener
 * stores it in a field, sets updateType and sends request 19 with only that value filled in. On a
 * confirmed reply, onReceiveResult switches on updateType to update the label and AppData, then
 * posts a UserEvent. There is one updateType and one pending value per kind, so each reply is
 * applied as whichever update was started last.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.area.AreaManager;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdateUserInfoReqData;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.DateDialog;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑用户信息界面
 */
public class UserInfoEditorActivity extends BaseActivity implements HttpReceiver, View.OnClickListener{

    
    private ImageView mAvatarView;
    private TextView mNameView, mGenderView, mBirthView, mAddressView, mSignatureView;
    
    /**
     * Pending values held between sending an update and getting its reply. onReceiveResult reads
     * them back to refresh the labels and AppData.
     */
    private String nickname, birthday, region, signature;
    
    /**
     * updateType decides which pending value onReceiveResult applies. age is derived together with
     * birthday and is stored alongside it.
     */
    private int gender, updateType, age;
    
    /**
     * Kept so that onDestroy can dismiss a dialog that is still on screen.
     */
    private DateDialog mDialog;
    
    /**
     * Values for updateType, each marking the single field that the request in flight changes.
     */
    private final static int UPDATE_NICKNAME=1;
    private final static int UPDATE_GENDER=2;
    private final static int UPDATE_BIRTHDAY=3;
    private final static int UPDATE_SIGNATURE=4;
    private final static int UPDATE_AREA=5;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_editor_layout);
        // initView must run first, because initViewData writes into the views it looks up.
        initView();
        initViewData();
        initActionBar(true, R.string.edit_information);
    }

    private void initView() {
        mAvatarView=findView(R.id.editor_user_icon_iv);
        mNameView=findView(R.id.user_editor_nick_name_tv);
        mGenderView=findView(R.id.user_editor_gender_tv);
        mBirthView=findView(R.id.user_editor_birth_day_tv);
        mAddressView=findView(R.id.user_editor_address_tv);
        mSignatureView=findView(R.id.user_editor_signature_tv);
        
        // The listener goes on these clickable rows, not on the labels, and onClick tells the rows
        // apart by view id.
        View avatarRl=findView(R.id.editor_user_header_rl);
        View nicknameRl=findView(R.id.user_editor_nick_name_rl);
        View genderRl=findView(R.id.user_editor_gender_rl);
        View birthdayRl=findView(R.id.user_editor_birth_day_rl);
        View areaRl=findView(R.id.user_editor_address_rl);
        View signatureRl=findView(R.id.user_editor_signature_rl);
        
        avatarRl.setOnClickListener(this);
        nicknameRl.setOnClickListener(this);
        genderRl.setOnClickListener(this);
        birthdayRl.setOnClickListener(this);
        areaRl.setOnClickListener(this);
        signatureRl.setOnClickListener(this);

    }

    /**
     * Fills the labels from the cached user model. An empty avatar URL falls back to the default
     * avatar, and the region code is turned into a display name through AreaManager.
     */
    private void initViewData() {
        UserObject user= AppData.getUserModel();
        if (!StringUtils.isEmpty(user.getAvatarUrl())) {
            ImageLoader.loadNormal(this,user.getAvatarUrl(),mAvatarView);
        }else{
            ImageLoader.loadDefaultAvatar(this,mAvatarView);
        }
        mNameView.setText(user.getNickName());
        HulaTools.setGenderText(user.getSex(), mGenderView);
        mBirthView.setText(user.getBirthday());
        String areaName=AreaManager.getName(user.getRegion(), true);
        mAddressView.setText(areaName);
        HulaTools.setSignature(user.getSignature(), mSignatureView);
    }

    @Override
    public void onClick(View v) {
        // Each row starts its editor with its own request code so that onActivityResult can route
        // the result. The birthday row instead opens an in-place dialog.
        int id=v.getId();
        if (id == R.id.editor_user_header_rl) {//头像
            Navigation.startUserAvatarEditorActivity(this, RequestCode.USER_AVATAR_EDITOR);
        } else if (id == R.id.user_editor_nick_name_rl) {//昵称
            Navigation.startUserNicknameEditorActivity(this,RequestCode.USER_NICKNAME_EDITOR);
        } else if (id == R.id.user_editor_gender_rl) {//性别
            Navigation.startUserGenderEditorActivity(this, RequestCode.USER_GENDER_EDITOR);
        } else if (id == R.id.user_editor_birth_day_rl) {//生日
            showDatePicker();
        } else if (id == R.id.user_editor_address_rl) {//地区
            Navigation.startAreaSelectActivity(this, RequestCode.AREA_SELECT);
        } else if (id == R.id.user_editor_signature_rl) {//个性签名
            Navigation.startUserSignatureEditorActivity(this, RequestCode.USER_SIGNATURE_EDITOR);
        }
    }
    
    /**
     * Seeds the dialog with the stored birthday in yyyy-MM-dd form, or null when there is no user
     * model. The latest selectable date is set to the current time.
     */
    public void showDatePicker(){
        UserObject user=AppData.getUserModel();
        String initDate=user == null ? null : user.getBirthday();
        mDialog=new DateDialog(this)
    .setTitleText(R.string.birth_day)
    .setDate(initDate, "yyyy-MM-dd")
    .setMaxDate(System.currentTimeMillis())
    .setListener(birthday -> {
        // The picked date is shown and kept straight away, before the server answers. Age is
        // derived from it through TimeUtils.
        UserInfoEditorActivity.this.birthday=birthday;
        age=TimeUtils.getAge(TimeUtils.toDate(birthday, "yyyy-MM-dd"));
        mBirthView.setText(birthday);
        // Only a non-empty date sends an update. updateType is set before the request so the reply
        // is applied as a birthday change.
        if(!StringUtils.isNullOrEmpty(birthday)){
            UserInfoEditorActivity.this.updateType=UPDATE_BIRTHDAY;
            showLoadingDialog(R.string.save_now);
            UpdateUserInfoReqData data= new UpdateUserInfoReqData();
            data.setBirthday(birthday);
            API.userApi(this, (byte) 19, data);
        }
    });
    
    mDialog.show();
    }
    
    /**
     * Setting mDialog to null after dismissing it makes a second call do nothing.
     */
    private void dismissDatePicker(){
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the avatar case acts without checking resultCode, so the avatar is reloaded
        // from AppData even when the editor was cancelled.
        switch (requestCode) {
        case RequestCode.AREA_SELECT:
            if (resultCode == RESULT_OK && data != null) {
                this.region=data.getStringExtra("result");
                // An empty area result sends nothing, so the shown area stays as it was.
                if (!StringUtils.isEmpty(region)) {
                    this.updateType=UPDATE_AREA;
                    showLoadingDialog(R.string.save_now);
                    UpdateUserInfoReqData req= new UpdateUserInfoReqData();
                    req.setRegion(region);
                    API.userApi(this, (byte) 19, req);
                }
            }
            break;
        case RequestCode.USER_AVATAR_EDITOR:
            UserObject user=AppData.getUserModel();
            // The new avatar URL is read from AppData, not from the returned Intent.
            ImageLoader.loadNormal(this,user.getAvatarUrl(),mAvatarView);
            break;
        case RequestCode.USER_NICKNAME_EDITOR:
            if (resultCode == RESULT_OK && data != null) {
                // The nickname is sent as returned. The nickname editor only shows its save item
                // for a non-empty, changed name.
                this.nickname=data.getStringExtra("nickname");
                showLoadingDialog(R.string.save_now);
                this.updateType=UPDATE_NICKNAME;
                UpdateUserInfoReqData req=new UpdateUserInfoReqData();
                req.setNickName(nickname);
                API.userApi(this, (byte) 19, req);
            }
            break;
        case RequestCode.USER_GENDER_EDITOR:
            if (resultCode == RESULT_OK && data != null) {
                // A missing extra gives 0, which counts as no choice and sends nothing.
                this.gender=data.getIntExtra("gender", 0);
                if (gender > 0) {
                    this.updateType=UPDATE_GENDER;
                    showLoadingDialog(R.string.save_now);
                    UpdateUserInfoReqData req=new UpdateUserInfoReqData();
                    req.setSex(gender);
                    API.userApi(this, (byte) 19, req);
                }
            }
            break;
        // No click here starts USER_BIRTHDAY_EDITOR; if it comes back it only stores birthday and
        // age, and sends nothing.
        case RequestCode.USER_BIRTHDAY_EDITOR:
            if (resultCode == RESULT_OK && data != null) {
                this.birthday=data.getStringExtra("birthday");
                this.age=data.getIntExtra("age", 0);
            }
            break;
        case RequestCode.USER_SIGNATURE_EDITOR:
            if (resultCode == RESULT_OK && data != null) {
                this.signature=data.getStringExtra("signature");
                // Only a null signature is skipped; an empty string is still sent.
                if (signature != null) {
                    this.updateType=UPDATE_SIGNATURE;
                    showLoadingDialog(R.string.save_now);
                    UpdateUserInfoReqData req=new UpdateUserInfoReqData();
                    req.setSignature(signature);
                    API.userApi(this, (byte) 19, req);
                }
            }
            break;
        }
    }
    
    @Override
    public void onReceiveResult(int method, BaseRespData result) {
        // Only replies to request 19 are handled here, and the loading dialog is dismissed before
        // the result is checked.
        if (method == 19) {
            dismissLoadingDialog();
            // With code 1000 the reply is cast to ResultRespData, and its flag decides between
            // applying the change and a save-failed toast. Any other code shows the server's
            // description.
            if (result.getCode() == 1000) {
                if (((ResultRespData)result).isResult()) {
                    switch (updateType) {
                    case UPDATE_NICKNAME:
                        mNameView.setText(nickname);
                        AppData.updateNickname(nickname);
                        break;
                    case UPDATE_GENDER:
                        HulaTools.setGenderText(gender, mGenderView);
                        AppData.updateGender(gender);
                        break;
                    case UPDATE_BIRTHDAY:
                        mBirthView.setText(birthday);
                        AppData.updateBirthDay(birthday);
                        AppData.updateAge(age);
                        break;
                    case UPDATE_SIGNATURE:
                        HulaTools.setSignature(signature, mSignatureView);
                        AppData.updateSignature(signature);
                        break;
                    case UPDATE_AREA:
                        String areaName=AreaManager.getName(region, true);
                        mAddressView.setText(areaName);
                        AppData.updateRegion(region);
                        break;
                    }
                    // Posted after each confirmed save, whatever updateType was, carrying the
                    // signed-in user's id as userId.
                    UserEvent event=new UserEvent();
                    event.setId(2001);
                    event.put("userId", AppData.getUid().intValue());
                    EventBus.getDefault().post(event);
                }else {
                    showToast(R.string.save_failed);
                }
            } else {
                showToast(result.getDesc());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports RESULT_OK to the caller whether or not anything was saved, the same as
            // the home button.
            setResult(RESULT_OK);
            smoothFinish();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public void onHomeBtnClick() {
        setResult(RESULT_OK);
        smoothFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the date dialog if it is still open when the activity is destroyed.
        dismissDatePicker();
    }

    
    
}
