/*
 * Accepts a pending friend request from the user in the "uid" extra, letting the user set a remark
 * name and showing the request message passed as "content". Pressing the finish menu sends action
 * 42 with the remark. On code 1000 with a true result, the stored apply row is set to state 2, the
 * friend is saved with that remark, the add-friend task hook runs and an ApplyEvent 304 carrying
 * the uid is posted. The activity then closes with RESULT_OK. The remark input is filled with the
 * target's nickname on focus, or from the request message when the link text is clicked.
 */
package com.zennono.hula.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.tools.TaskTrigger;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 验证中心。
 */
public class FriendValidationActivity extends BaseActivity implements HttpReceiver, View.OnFocusChangeListener, View.OnClickListener {
    private int mUserId;
    private EditText mInputView;
    private View mRemarkView;
    private TextView mTipView;
    private String mNickname;
    /**
     * Captured when the request is sent, so the saved friend row uses the remark that was sent
     * even if the field changes before the answer.
     */
    private String mTempRemark;

    private String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_validation_layout);
        mInputView = findView(R.id.friend_validation_remark_input_et);
        mRemarkView = findView(R.id.friend_validation_remark_view);
        mTipView = findView(R.id.friend_validation_remark_tip_tv);
        TextView linkTip = findView(R.id.friend_validation_remark_link_tv);
        mInputView.setOnFocusChangeListener(this);
        linkTip.setOnClickListener(this);

        initActionBar(true, R.string.friend_validation);
        createTextMenu(R.string.finish);
        setMenuVisible(true);

        // getBundle must run before initData, which reads both mUserId and mContent.
        getBundle(savedInstanceState);
        initData();
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mUserId = getIntent().getIntExtra("uid", 0);
            mContent = getIntent().getStringExtra("content");
        } else {
            mUserId = savedInstanceState.getInt("uid", 0);
            mContent = savedInstanceState.getString("content");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        outState.putString("content", mContent);
        super.onSaveInstanceState(outState);
    }

    private void initData() {
        mNickname = Users.getNickName(mUserId);
        mInputView.setHint(mNickname);
        // The message row is shown only for non-empty content, wrapped in double quotes inside the
        // friend_validation_apply_message format.
        if (!StringUtils.isNullOrEmpty(mContent)) {
            mRemarkView.setVisibility(View.VISIBLE);
            mTipView.setText(StringUtils.format(R.string.friend_validation_apply_message, "\"" + mContent + "\""));
        } else {
            mRemarkView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceiveResult(int action, BaseRespData resultData) {
        switch (action) {
            case 42:
                dismissLoadingDialog();
                if (resultData.getCode() == 1000) {
                    ResultRespData respData = (ResultRespData) resultData;
                    if (respData.isResult()) {
                        // Local state changes only after the server confirms, and the apply row
                        // for this uid moves to state 2 before the friend row is written.
                        ApplyDBManager.getInstance().updateState(AppData.getUid(), mUserId, 2);
                        // 保存朋友
                        FriendDBManager.getInstance().insertOrReplace(AppData.getUid(), mUserId, mTempRemark);
                        // 添加朋友任务触发
                        TaskTrigger.onAddFriendOK();
                        ApplyEvent event = new ApplyEvent();
                        event.setId(304);
                        event.put("userId", mUserId);
                        EventBus.getDefault().post(event);
                        setResult(RESULT_OK);
                        smoothFinish();
                    } else {
                        showToast(R.string.default_error_tip);
                    }
                } else {
                    showToast(resultData.getDesc());
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && mInputView.length() == 0) {
            // An empty input is filled with the nickname when it gains focus.
            mInputView.setText(mNickname);
            mInputView.setHint("");
        }
    }

    @Override
    public void onClick(View view) {
        // Removes every occurrence of the introduce_start text from the message and trims the
        // rest, so a message made of introduce_start followed by a name puts just the name in the
        // input.
        if (!StringUtils.isEmpty(mContent)) {
            String start = getString(R.string.introduce_start);
            String text = mContent.replace(start, "");
            mInputView.setText(text.trim());
            mInputView.setHint("");
        }
    }

    @Override
    public void onMenuItemClick() {
        showLoadingDialog(R.string.dispose_now);
        // The remark is kept in mTempRemark so the success branch saves the same value, and a
        // blank input is sent as an empty string.
        mTempRemark = mInputView.getText().toString().trim();
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putInt("fuid", mUserId);
        data.put("remark", mTempRemark);
        API.userApi(this, (byte) 42, data);
    }
}
