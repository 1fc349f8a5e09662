/*
 * Edits the remark the signed-in user keeps for one friend. The friend's id arrives as the "uid"
 * extra and is kept across recreation in the saved state. The current remark is read from the
 * local friend database and used as the baseline, and the finish item shows only while the trimmed
 * text differs from it. Pressing it sends request 41 with the friend id and the new remark. On a
 * confirmed reply the remark is written to the local database, a UserEvent is posted for that
 * friend and the screen closes with RESULT_OK.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置用户好友备注界面
 */
public class UserRemarkSettingActivity extends BaseActivity implements HttpReceiver{

    private EditText mEditText;
    
    /**
     * 0 when neither the intent nor the saved state carries a uid.
     */
    private int mUserId;
    
    private String mRemark;//原始的好友备注
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_setting_layout);
        // Sets mUserId before initData looks up the remark for it.
        getBundle(savedInstanceState);
        initActionBar(true, R.string.remark_setting);
        createTextMenu(R.string.finish);
        initView();
        initData();
    }

    private void initView() {
        mEditText=findView(R.id.user_remark_setting_input_et);
        mEditText.addTextChangedListener(new SimpleTextChangedListener(){

            @Override
            public void afterTextChanged(Editable s) {
                String newNickname=mEditText.getText().toString().trim();
                // An empty text still differs from a non-empty baseline, so clearing the remark
                // shows the finish item.
                if (newNickname.equals(mRemark)) {
                    setMenuVisible(false);
                }else {
                    setMenuVisible(true);
                }
            }
            
        });

    }

    private void initData() {
        mRemark=FriendDBManager.getInstance().getRemark(AppData.getUid(), mUserId);
        // A friend with no stored remark starts from "", so the check above has a value to compare
        // against.
        if (mRemark == null) {
            mRemark="";
        }
        mEditText.setText(mRemark);
        mEditText.setSelection(mEditText.getText().length());
    }
    
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            this.mUserId=getIntent().getIntExtra("uid", 0);
        }else {
            this.mUserId=savedInstanceState.getInt("uid", 0);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onMenuItemClick() {
        // The request carries the trimmed text under "remark", and the friend id under "fuid".
        String newRemark= mEditText.getText().toString().trim();
        showLoadingDialog(R.string.dispose_now);
        CommonGeneralReqData data= new CommonGeneralReqData();
        data.putInt("fuid", mUserId);
        data.put("remark", newRemark);
        API.userApi(UserRemarkSettingActivity.this, (byte) 41, data);
    }

    @Override
    public void onReceiveResult(int method, BaseRespData result) {
        if (method == 41) {
            dismissLoadingDialog();
            if (result.getCode() == 1000) {
                if (((ResultRespData)result).isResult()) {
                    String newRemark= mEditText.getText().toString().trim();
                    // The local database is changed only after the server confirms, keyed by the
                    // signed-in user's id and the friend's id.
                    FriendDBManager.getInstance().updateRemark(AppData.getUid().intValue(), mUserId, newRemark);
                    UserEvent event=new UserEvent();
                    event.setId(2002);
                    event.put("userId", mUserId);
                    EventBus.getDefault().post(event);
                    setResult(RESULT_OK);
                    UserRemarkSettingActivity.this.smoothFinish();
                }else {
                    // Code 1000 with a false result flag gets a generic error toast. Other codes
                    // show the server's description.
                    showToast(R.string.default_error_tip);
                }
            }else {
                showToast(result.getDesc());
            }
        }
    }
    
}
